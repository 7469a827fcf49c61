/*
 * Tests BackUpDB.logDataServer, which copies a named file from the app's data directory into a
 * folder on the sdcard and returns "OK" on success or a message for each failure. The @After hook
 * deletes both copies so each test starts without them.
 */
package com.ixvanex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvanex.Device;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackUpDBTest {
	static final String DATA = "/data/data/com.ixvanex.cputemp/";
	static final String BACKUP = "/sdcard/CpuTempRecordData/";

	@After
	public void reset() {
		Device.remove(DATA + "record.db");
		Device.remove(BACKUP + "record.db");
	}

	@Test
	public void copiesTheFileToTheSdcard() throws Exception {
		// A 2500-byte repeating 0..255 pattern, so a copy with a wrong offset or length fails the
		// comparison.
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Files.write(Paths.get(DATA + "record.db"), data);
		// a backup that fails does not mark the next one
		Files.createDirectories(Paths.get(BACKUP + "record.db/old"));
		assertTrue(BackUpDB.logDataServer("record.db").startsWith("备份失败!"));
		Device.remove(BACKUP + "record.db/old");
		Device.remove(BACKUP + "record.db");
		// The existing 4000-byte target is longer than the source, so the comparison shows it is
		// fully replaced rather than overwritten only at the start.
		Files.write(Paths.get(BACKUP + "record.db"), new byte[4000]);
		assertEquals("OK", BackUpDB.logDataServer("record.db"));
		assertArrayEquals(data, Files.readAllBytes(Paths.get(BACKUP + "record.db")));
	}

	@Test
	public void saysWhatIsWrongWithTheSource() {
		assertEquals("原文件路径不存在", BackUpDB.logDataServer("missing.db"));
		// An empty name gives a different message from a name that does not exist.
		assertEquals("原文件不是文件", BackUpDB.logDataServer(""));
	}
}
