package bu.util;

/**
 * This class contains various constants that are used throughout the utility library.
 * 
 * 
 */
public class Constant {

    /**
     * Contains constants that are useful for working with time.
     * 
     * 
     */
    public static class Time {
        /**
         * Milliseconds in a second.
         */
        public static final long MILLIS_PER_SECOND = 1000L;
        /**
         * Milliseconds in a minute.
         */
        public static final long MILLIS_PER_MINUTE = 60000L;
        /**
         * Milliseconds in an hour.
         */
        public static final long MILLIS_PER_HOUR = 3600000L;
        /**
         * Milliseconds in a day.
         */
        public static final long MILLIS_PER_DAY = 86400000L;
    }

    /**
     * Contains commonly used length conversions.
     * 
     * 
     */
    public static class Length {
        /**
         * Multiply by this value to convert meters to feet.
         */
        public static final double FEET_PER_METER = 3.2808399;
        /**
         * Multiply by this value to convert feet to meters.
         */
        public static final double METER_PER_FOOT = 0.3048;
    }

    /**
     * Contains commonly used trigonometric conversions.
     * 
     * 
     */
    public static class Trigonometry {
        /**
         * Radians to Degrees Conversion
         * 
         * @see #RAD_PER_DEG
         */
        public static final double DEG_PER_RAD = 180 / Math.PI;
        /**
         * Degree to Radians Conversion
         * 
         * @see #DEG_PER_RAD
         */
        public static final double RAD_PER_DEG = Math.PI / 180;
        /**
         * The number of degrees in a full turn/circle.
         */
        public static final double FULL_DEGREES = 360;
        /**
         * The number of degrees in half a turn/circle.
         */
        public static final double HALF_DEGREES = 180;
        /**
         * The number of degrees in a quarter turn/circle;
         */
        public static final double QUARTER_DEGREES = 90;
        /**
         * The number of radians in a full turn/circle.
         */
        public static final double FULL_RADIANS = 2 * Math.PI;
        /**
         * The number of radians in half a turn/circle.
         */
        public static final double HALF_RADIANS = Math.PI;
        /**
         * The number of radians in a quarter turn/circle.
         */
        public static final double QUARTER_RADIANS = Math.PI / 2;
    }
}
