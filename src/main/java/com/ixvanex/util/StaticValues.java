package com.ixvanex.util;

public class StaticValues {
    /**
     * These numbers are stored in the record table's type column.
     */
    public static int APP_USING_DURATION = 1;
    public static int BATTERY_EVENT = 2;
    public static int CPU_TEMP_EVENT = 3;
    public static int BATTERY_TEMP_EVENT = 4;

    public static int CURRENT_COLOR = 0xFF666666;

    public static boolean IS_FREE = true;//this is a free version or not

}
