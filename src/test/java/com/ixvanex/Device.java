package com.ixvanex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * Test helper over the device stand-in (tests run inside stubs/device/run.sh): rewrites or removes
 * a sensor file, sets the phone's time zone, and puts every file back from stubs/device/sensors and
 * the time zone back to the machine's.
 */
public class Device {
	public static void write(String path, String value) throws IOException {
		Files.write(Paths.get(path), (value + "\n").getBytes());
	}

	public static void remove(String path) {
		new File(path).delete();
	}

	/** Moves the phone to a time zone where it is now 15:00 to 15:59. */
	public static void afternoon() {
		int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 15 - hour)));
	}

	public static void reset() throws IOException {
		TimeZone.setDefault(null);
		for (String line : Files.readAllLines(Paths.get("stubs/device/sensors"))) {
			String[] fields = line.split(" ");
			if (!line.startsWith("#") && fields.length == 2)
				write(fields[0], fields[1]);
		}
	}

	public static final String CPU_TEMP = "/sys/class/thermal/thermal_zone0/temp";
	public static final String CURRENT = "/sys/class/power_supply/battery/current_now";
}
