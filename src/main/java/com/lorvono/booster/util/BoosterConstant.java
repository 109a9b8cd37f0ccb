/*
 * Holds shared constants: a brightness ceiling, the edit and add modes, default battery-schedule
 * ids and times, and the intent extra keys that screens use to pass battery-mode data.
 */
package com.lorvono.booster.util;

public class BoosterConstant {
	/**
	 * 255 is the top of the system screen-brightness range. This field is not final, so other code
	 * can change it.
	 */
	public static int maxBrightnessLevel = 255;

	/**
	 * Tells a screen whether it is editing an existing entry or creating a new one.
	 */
	public static class AddMode {
		public static final int EDIT_MODE = 1;
		public static final int ADD_MODE = 2;
	}

	public static class BATTERY_SCHEDULE {
		public static final int BATTERY_MODE_IN_ID_DEFAULT = 1;
		public static final int BATTERY_MODE_OUT_ID_DEFAULT = 2;
		public static final int BATTERY_TIME_IN_DEFAULT = 0;
		public static final int BATTERY_TIME_OUT_DEFAULT = 800;
	}

    /**
     * Keys for intent extras. Sender and receiver must use the same constant for a value to be
     * found.
     */
    public static class IntentExtra {
        public static final String ADD_MODE = "INTENT_EXTRA_ADD_MODE";
        public static final String BATTERY_FULL = "INTENT_EXTRA_BATTERY_FULL";
        public static final String BATTERY_MODE = "INTENT_EXTRA_BATTERY_MODE";
        public static final String BATTERY_MODE_ID = "INTENT_EXTRA_BATTERY_MODE_ID";
        public static final String BATTERY_MODE_LIST = "INTENT_EXTRA_MODE_LIST";
        public static final String BATTERY_MODE_START = "INTENT_EXTRA_BATTERY_MODE_START";
        public static final String BATTERY_MODE_STOP = "INTENT_EXTRA_BATTERY_MODE_STOP";
        public static final String BATTERY_MODE_TIME_START = "INTENT_EXTRA_BATTERY_MODE_TIME_START";
        public static final String BATTERY_MODE_TIME_STOP = "INTENT_EXTRA_BATTERY_MODE_TIME_STOP";
        public static final String BATTERY_PERCENT = "INTENT_EXTRA_BATTERY_PERCENT";
    }

}
