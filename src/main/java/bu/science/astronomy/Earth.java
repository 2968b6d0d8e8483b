package bu.science.astronomy;

import bu.util.Constant;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/* This class handles calculations involving Earth's various
 * geometric properties and effect on the solar angle and
 * constant.
 */
public class Earth extends CelestialSphere
{

    /* Initialized values for common Earth properties. */
    public static final BigDecimal MASS = new BigDecimal("5.9742E24"); // Measurement of amount of matter (kilograms).
    /**
     * Same quantity as GM, in m³/s²: 3.986004415e14 here and 3.986004418e14 there.
     */
    public static final BigDecimal GRAVITATIONAL_CONSTANT = new BigDecimal("398600.4415E9"); // Earth's gravitational constant, units: m^3/s^2.
    public static final BigDecimal GM = new BigDecimal("3986004418.0E5"); // Product of Earth's mass and gravity constant (m^3/s^2).
    public static final BigDecimal ANGULAR_VELOCITY = new BigDecimal("7292115E-11"); // Earth's rotation rate, units: radians/second
    public static final BigDecimal RADIUS_MEAN = new BigDecimal("6372795.0"); // Mean of Ellipsoid axes (meters).
    public static final BigDecimal RADIUS_EQUATORIAL = new BigDecimal("6378137.0"); // Equatorial radius, measured through center of Earth at the equator (meters).
    public static final BigDecimal RADIUS_POLAR = new BigDecimal("6356752.314245"); // Polar radius, measured through the center of Earth from pole to pole (meters).
    public static final BigDecimal PERIOD_MOON_EARTH = new BigDecimal("27.32"); // Time for moon to complete 1 orbit around Earth (earth days).
    public static final BigDecimal PERIOD_EARTH_SUN = new BigDecimal("365.2568983"); // Time for Earth to complete 1 solar orbit around sun (earth days).
    public static final BigDecimal AXIS_SEMI_MAJOR = new BigDecimal("149597887500.0");  // Half of the major axis of Earth's orbit (meters).
    public static final BigDecimal AXIS_SEMI_MINOR = new BigDecimal("149576999826.0");  // Half of the minor axis of Earth's orbit (meters).
    /**
     * c = √(a² − b²), computed in units of 10⁹ m and then scaled back. With a = 149.5978875 and b
     * = 149.576999826 this is about 2.4998 × 10⁹ m. new BigDecimal(double) keeps the exact binary
     * value of the double.
     */
    public static final BigDecimal FOCUS_DISTANCE = new BigDecimal(Math.sqrt(Math.pow(AXIS_SEMI_MAJOR.doubleValue()/1e9,2) - Math.pow(AXIS_SEMI_MINOR.doubleValue()/1e9,2)) * 1e9); // Distance between the center and focal point of Elliptical Orbit.
    /**
     * e = c / a ≈ 0.01671.
     */
    public static final BigDecimal ECCENTRICITY = new BigDecimal(FOCUS_DISTANCE.doubleValue() / AXIS_SEMI_MAJOR.doubleValue()); // Shape metric for Elliptical Orbit (e).
    /**
     * Differs from AXIS_SEMI_MAJOR by 16,809 m. Distances are normalized by this value.
     */
    public static final BigDecimal ASTRONOMICAL_UNIT = new BigDecimal("149597870691.0");  // The semi_major axis of Earth's orbit
    public static final BigDecimal SOLAR_CONSTANT = new BigDecimal("1366.1"); // Amount of solar energy received by Earth (Watts/m^2).

/* Declared constants */
    private static final double TWO_PI = 2 * Math.PI;

/* Members */
    private Calendar firstDayOfYear = new GregorianCalendar(TimeZone.getTimeZone("UTC")); // The time of day of the first day of the year.
    /**
     * Must stay a GregorianCalendar, because solarDeclinationAngle casts it.
     */
    private Calendar currentDay = new GregorianCalendar(TimeZone.getTimeZone("UTC")); // The time of the current day.
    private double solarDeclination_rad; // Solar declination angle for the current day.
    private double dailyRadialTime_rad; // Amount of angular rotation of the Earth.
    private double yearlyRadialTime_rad; // Amount of angular rotation of the Earth's orbit.



    /****************************************************************
     * Defaulting Constructor, sets Earth's Properties to defaults.*
     ***************************************************************/
    public Earth (
                 ) {
        // Leaves the cached angles at 0 and both calendars at the creation time. Call set before
        // getLocationAngles.
        super(RADIUS_EQUATORIAL, RADIUS_POLAR);
}

    /******************************************************************
     * Full Constructor.  Sets the current time and derived angles.  *
     *****************************************************************
     * @param currentTime In UTC
     ****************************************************************/
    public Earth ( Calendar currentTime)
    {
        super(RADIUS_EQUATORIAL, RADIUS_POLAR);
        // Calendar.getTime() forces any pending field changes to resolve before fields are read.
        currentTime.getTime();
        // The caller's calendar is shared. Later edits to it change what the public methods read,
        // but not the three cached angles until set is called.
        currentDay = currentTime;
        currentDay.getTime();
        firstDayOfYear.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));
        // Setting DAY_OF_YEAR after YEAR makes the calendar resolve the date from year plus day of
        // year, not month plus day of month.
        firstDayOfYear.set(Calendar.DAY_OF_YEAR, 1);
        // The year starts at midnight.
        firstDayOfYear.set(Calendar.HOUR_OF_DAY, 0);
        firstDayOfYear.set(Calendar.MINUTE, 0);
        firstDayOfYear.set(Calendar.SECOND, 0);
        firstDayOfYear.set(Calendar.MILLISECOND, 0);
        // Must follow the calendar setup, because all three cached angles read currentDay and
        // firstDayOfYear.
        setForProcessing();
    }

    /**************************************************************
     * Sets time properties and calls method to set solar angles.*
     **************************************************************
     * @param time  In UTC
     *************************************************************/
    public void set (
                      Calendar time
                    )
    {
        // Stores the caller's calendar itself, not a copy. The year starts at midnight on January 1
        // of the time's year, as in the full constructor.
        this.currentDay = time;
        firstDayOfYear.clear();
        firstDayOfYear.set(time.get(Calendar.YEAR), Calendar.JANUARY, 1);
        setForProcessing();
    }

    /************************************************************************
     * Calculates time-dependent properties for processing geometry angles.*
     ************************************************************************/
    private void setForProcessing (
    )
    {
        // Millis into the day over 86,400,000; for example, 21,600,000 ms (six hours) gives π/2.
        dailyRadialTime_rad = (TWO_PI * this.getUTCTime()) / getDailyMillis();
        yearlyRadialTime_rad = (TWO_PI * this.getJulianMillis()) / this.getTotalJulianMillis();
        solarDeclination_rad = solarDeclinationAngle();
    }

    /**************************************************************************
     * Returns the radius of vertical cross-sections of Earth (ellipsoid). *
     **************************************************************************/
    public static double radiusFromLatitude (
                                             double latitude_rad
                                            )
    {
        // √((a⁴cos²φ + b⁴sin²φ)/(a²cos²φ + b²sin²φ)): latitude 0 gives a, and ±π/2 gives b.
        double a = RADIUS_EQUATORIAL.doubleValue();
        double b = RADIUS_POLAR.doubleValue();
        double c = Math.pow(Math.pow(a, 2) * Math.cos(latitude_rad) , 2);
        double d = Math.pow(Math.pow(b, 2) * Math.sin(latitude_rad), 2);
        double e = Math.pow(a * Math.cos(latitude_rad), 2) + Math.pow(b * Math.sin(latitude_rad), 2);

        return Math.sqrt((c + d)/e);
    }

    /**************************************************************************
     * Meridional radius of curvature at given latitude.
     **************************************************************************/
    public static double meridional (
                                         double latitude_rad)
    {
        double a = RADIUS_EQUATORIAL.doubleValue();
        double b = RADIUS_POLAR.doubleValue();

        // About 6,335,439 m at the equator (b²/a) and 6,399,594 m at the poles (a²/b).
        return Math.pow(a * b, 2) / Math.pow(
                Math.pow(a * Math.cos(latitude_rad), 2) + Math.pow(b * Math.sin(latitude_rad), 2), 1.5);
    }

    /**************************************************************************
     * Radius of curvature in the prime vertical at given latitude.
     **************************************************************************/
    public static double normal (
                                     double latitude_rad)
    {
        double a = RADIUS_EQUATORIAL.doubleValue();
        double b = RADIUS_POLAR.doubleValue();

        // Gives a at the equator and a²/b ≈ 6,399,594 m at the poles.
        return Math.pow(a, 2) / Math.sqrt(
                Math.pow(a * Math.cos(latitude_rad), 2) + Math.pow(b * Math.sin(latitude_rad), 2));
    }

    /**************************************************************************
     * Length of one degree of longitude, at given latitude.
     **************************************************************************/
    public static double lengthOfDegreeLongitude (
                                                      double latitude_rad)
    {
        // About 111,319 m at the equator, falling to 0 at the poles.
        return TWO_PI / 360 * Math.cos(latitude_rad) * normal(latitude_rad);
    }

    /**************************************************************************
     * Length of one degree of latitude, at a given latitude.
     **************************************************************************/
    public static double lengthOfDegreeLatitude (
                                                     double latitude_rad)
    {
        // About 110,574 m at the equator.
        return  TWO_PI / 360 * meridional(latitude_rad);
    }

    /**************************************************************************
     * Length of one degree of longitude, at a given latitude in degrees.
     **************************************************************************/
    public static double lengthOfDegreeLongitude_d (
            double latitude_d)
    {
        // TWO_PI/360 converts degrees to radians.
        return TWO_PI / 360 * Math.cos(latitude_d * (TWO_PI/360)) * normal(latitude_d * (TWO_PI/360));
    }

    /**************************************************************************
     * Length of one degree of latitude, at a given latitude in degrees.
     **************************************************************************/
    public static double lengthOfDegreeLatitude_d (
            double latitude_d)
    {
        return TWO_PI / 360 * meridional(latitude_d * (TWO_PI/360));
    }

    /**************************************************************************
     * Calculates Earth's mean anomaly, i.e. angular position measured
     * from its closest approach to the sun in the current year.
     **************************************************************************/
    public double meanAnomaly (
                                )
    {
        long timeMillis = this.getJulianMillis();
        long period = this.getTotalJulianMillis();
        long perihelion = this.perihelionTime();
        if (timeMillis < perihelion)  {
            timeMillis += period;
        }
        // Times are millis after firstDayOfYear. A moment before perihelion is moved forward one
        // orbital period, so a time just before perihelion gives just under 2π.
        return (TWO_PI * (timeMillis - perihelion)) / period;
    }

    /****************************************************************
     * Calculates Earth's true anomaly, the angular position measured
     * from its closest approach to the sun.  Its offset from mean
     * anomaly is given by the eccentricity of the ellipse.
     ****************************************************************/
    public double trueAnomaly (
                                  )
    {
        double meanA = this.meanAnomaly();
        // Equation-of-centre series in radians. The coefficients are close to 2e, 5e²/4 and
        // 13e³/12 for e ≈ 0.01671; for example, 2e ≈ 0.03342.
        return meanA + 0.0333988 * Math.sin(meanA) + 0.0003486 * Math.sin(2 * meanA)
                + 5e-06 * Math.sin(3 * meanA);
    }

    /************************************************************************
     * Returns Earth's mean distance from the Sun.
     ************************************************************************/
    public double solarDistanceMean (
                                        )
    {
        return ASTRONOMICAL_UNIT.doubleValue();
    }

    /******************************************************************************
     * Calculates the distance to the sun from the elliptical orbit and the
     * true anomaly.
     ******************************************************************************/
    public double solarDistBC (
                              )
    {
        double a = AXIS_SEMI_MAJOR.doubleValue();
        double e = ECCENTRICITY.doubleValue();
        double v = this.trueAnomaly();
        // r = a(1 − e²)/(1 + e cos v). v = 0 gives a(1 − e) ≈ 1.4710e11 m, and v = π gives a(1 +
        // e) ≈ 1.5210e11 m.
        return a * (1 - Math.pow(e,2)) / (1 + e * Math.cos(v));
    }


    /******************************************************************************
     * Calculates the distance to the sun in astronomical units.
     ******************************************************************************/
    public double normalizedSolarDistance(
                                         )
    {
        // Runs from about 0.9833 at perihelion to 1.0167 at aphelion.
        return this.solarDistBC()/ASTRONOMICAL_UNIT.doubleValue();
    }

    /***********************************************************************************
     * Calculates Solar Constant for Earth's orbit point, perihelion vs. aphelion, etc..
     ***********************************************************************************/
    public double solarConstant (
                                    )
    {
        double solarDistance = this.normalizedSolarDistance();
        // Falls off with the square of the distance in AU.
        return (SOLAR_CONSTANT.doubleValue() / (solarDistance * solarDistance));
    }

    /************************************************************************
     * Calculates solar declination angle, the angle between the Earth's axis
     * of rotation relative to the sun.
     ************************************************************************/
    public double solarDeclinationAngle (
                                            )
    {
        double delta_rad;
        double[] a =
                {
                        0.006918,
                        -0.399912,
                        0.070257,
                        -0.006758,
                        0.000907,
                        -0.002697,
                        0.00148
                };
        // The leap-year test below casts currentDay, so any Calendar other than a
        // GregorianCalendar throws ClassCastException.
        double radial_rad = 0;
        // Fraction of the year elapsed, as an angle; divisor is the year length in millis.
        if ( ((GregorianCalendar)currentDay).isLeapYear(currentDay.get(Calendar.YEAR)) )  {
            // 31,622,400,000 ms is 366 × 86,400,000. This angle uses the civil year, while
            // yearlyRadialTime_rad uses 365.2568983 days.
            radial_rad = (TWO_PI * this.getJulianMillis()) / 31622400000L;
        }
        else
        {
            // 31,536,000,000 ms is 365 × 86,400,000.
            radial_rad = (TWO_PI * this.getJulianMillis()) / 31536000000L;
        }

        // Coefficients and result are in radians. At angle 0 the sum is 0.006918 − 0.399912 −
        // 0.006758 − 0.002697 = −0.402449 rad, about −23.06°.
        delta_rad = a[0] + a[1] * Math.cos(radial_rad) + a[2] * Math.sin(radial_rad) + a[3] * Math.cos(2*radial_rad)
                + a[4] * Math.sin(2*radial_rad) + a[5] * Math.cos(3*radial_rad) + a[6] * Math.sin(3*radial_rad);

        return delta_rad;
    }

    /***********************************************************************************
     * Calculates parameters of solar rays perpendicular to flat surfaces at given locations.
     ***********************************************************************************/
    public LocationAngles getLocationAngles(
                                      double longitude_d, double latitude_d)
    {
        boolean UTC_Pre_LocalDate;

        LocationAngles result = new LocationAngles();
        // The flag comes from the signed longitude. The second argument is π minus the daily angle, in degrees: a daily angle of π gives 0°,
        // 3π/2 gives −90° and 0 gives 180°.
        UTC_Pre_LocalDate = result.azimuthCorrection(longitude_d, ( Math.PI - dailyRadialTime_rad) * (360/TWO_PI) );

        double longitude_rad = longitude_d * (TWO_PI/360);
        double latitude_rad = latitude_d * (TWO_PI/360);

        // Longitude is east positive. When the daily angle plus the longitude equals π (local solar
        // noon), the cosine is −1 and this reduces to 90° − |latitude − declination|. Latitude 0
        // with declination 0 gives 90°.
        result.elevation = Math.asin(Math.sin(latitude_rad) * Math.sin(solarDeclination_rad) -
                Math.cos(latitude_rad) * Math.cos(solarDeclination_rad) * Math.cos(dailyRadialTime_rad + longitude_rad));

        result.zenith = (TWO_PI/4) - result.elevation;
        // Math.acos returns only 0 to π, so this covers half the compass and the flag below
        // mirrors it. Near latitude ±90°, or with the sun overhead, the divisor nears zero and
        // rounding can push the argument outside [−1, 1], which makes acos return NaN.
        result.azimuth = Math.acos((Math.sin(solarDeclination_rad) - Math.sin(latitude_rad) * Math.cos(result.zenith)) /
                (Math.cos(latitude_rad) * Math.sin(result.zenith)));
        result.azimuth = result.azimuth * (360/TWO_PI);
        result.elevation = result.elevation * (360/TWO_PI);
        result.zenith = result.zenith * (360/TWO_PI);
        if (UTC_Pre_LocalDate) { result.azimuth = 360 - result.azimuth; }
        // Below the horizon all three angles are reported as 0.
        if (result.elevation < 0) { result.elevation = result.azimuth = result.zenith = 0; }
        return result;
    }
    /**
     * Inner, non-static class, so outside Earth an instance needs an Earth, as in earth.new
     * LocationAngles(). All values are in degrees once getLocationAngles returns.
     */
    public class LocationAngles
    {
        public double azimuth, elevation, zenith;

        public LocationAngles()
        {
            this.azimuth = 0;
            this.elevation = 0;
            this.zenith = 0;
        }
        /**
         * Both arguments are in degrees: longitude in [−180, 180], and the second value normally
         * in (−180, 180] as passed by getLocationAngles. True means the azimuth is mirrored to 360
         * − azimuth, in the afternoon: the second value lies in (longitude − 180, longitude), wrapped
         * into (−180, 180]; for example, longitude 90 with 45 gives true.
         */
        public boolean azimuthCorrection(double longitude_d, double dailyRadialTime_d)
        {
            if (longitude_d < 0)
            { // negative longitude
                if ( (dailyRadialTime_d > 0) )
                {  // positive time
                    if ( (longitude_d - 180 < dailyRadialTime_d - 360) && (dailyRadialTime_d - 360 < longitude_d) )
                    {
                        return true;
                    }
                }
                else
                { // negative time
                    if (dailyRadialTime_d < longitude_d)
                    {
                        return true;
                    }
                }
            }
            else
            {  // positive longitude
                if (dailyRadialTime_d > 0)
                {
                    if ( (dailyRadialTime_d < longitude_d) )
                    {
                        return true;
                    }
                }
                else
                {
                    if ( (longitude_d - 180 < dailyRadialTime_d) )
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    public enum Set
    {
        TIME     ("TIME"    ),
        LONGITUDE("LONGITUDE"),
        LATITUDE("LATITUDE");

        private final String set;

        Set(String enumArg)
        {
            set = enumArg;
        }

        public static Set get(String enumString)
        {
            for(Set set : Set.values()) {
                // Exact, case-sensitive match. Returns null when nothing matches, and a null
                // argument throws NullPointerException.
                if(enumString.equals(set.set)) {return set;}
            }
            return null;
        }
    }


    /**
     * Perihelion day and hour in UTC for 2007–2020. For any other year only the year and month are
     * set, so the day, hour and smaller fields keep the values from when this calendar was
     * created. Returns millis after firstDayOfYear.
     */
    private long perihelionTime()
    {
        Calendar perihel = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        perihel.set(Calendar.YEAR, currentDay.get(Calendar.YEAR));
        perihel.set(Calendar.MONTH, Calendar.JANUARY);
        switch (currentDay.get(Calendar.YEAR))  {
            case 2007: perihel.set(Calendar.DAY_OF_MONTH, 3); perihel.set(Calendar.HOUR_OF_DAY, 20); break;
            case 2008: perihel.set(Calendar.DAY_OF_MONTH, 3); perihel.set(Calendar.HOUR_OF_DAY, 0); break;
            case 2009: perihel.set(Calendar.DAY_OF_MONTH, 4); perihel.set(Calendar.HOUR_OF_DAY, 15); break;
            case 2010: perihel.set(Calendar.DAY_OF_MONTH, 3); perihel.set(Calendar.HOUR_OF_DAY, 0); break;
            case 2011: perihel.set(Calendar.DAY_OF_MONTH, 3); perihel.set(Calendar.HOUR_OF_DAY, 19); break;
            case 2012: perihel.set(Calendar.DAY_OF_MONTH, 5); perihel.set(Calendar.HOUR_OF_DAY, 0); break;
            case 2013: perihel.set(Calendar.DAY_OF_MONTH, 2); perihel.set(Calendar.HOUR_OF_DAY, 5); break;
            case 2014: perihel.set(Calendar.DAY_OF_MONTH, 4); perihel.set(Calendar.HOUR_OF_DAY, 15); break;
            case 2015: perihel.set(Calendar.DAY_OF_MONTH, 4); perihel.set(Calendar.HOUR_OF_DAY, 7); break;
            case 2016: perihel.set(Calendar.DAY_OF_MONTH, 2); perihel.set(Calendar.HOUR_OF_DAY, 23); break;
            case 2017: perihel.set(Calendar.DAY_OF_MONTH, 4); perihel.set(Calendar.HOUR_OF_DAY, 14); break;
            case 2018: perihel.set(Calendar.DAY_OF_MONTH, 3); perihel.set(Calendar.HOUR_OF_DAY, 6); break;
            case 2019: perihel.set(Calendar.DAY_OF_MONTH, 3); perihel.set(Calendar.HOUR_OF_DAY, 5); break;
            case 2020: perihel.set(Calendar.DAY_OF_MONTH, 5); perihel.set(Calendar.HOUR_OF_DAY, 8); break;
            default: break;
        }
        return perihel.getTimeInMillis() - firstDayOfYear.getTimeInMillis();
    }
    /**
     * Same layout as perihelionTime, with July dates.
     */
    private long aphelionTime()
    {
        Calendar aphelionDate = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        aphelionDate.set(Calendar.YEAR, currentDay.get(Calendar.YEAR));
        aphelionDate.set(Calendar.MONTH, Calendar.JULY);
        switch (currentDay.get(Calendar.YEAR))  {
            case 2007: aphelionDate.set(Calendar.DAY_OF_MONTH, 7); aphelionDate.set(Calendar.HOUR_OF_DAY, 0); break;
            case 2008: aphelionDate.set(Calendar.DAY_OF_MONTH, 4); aphelionDate.set(Calendar.HOUR_OF_DAY, 8); break;
            case 2009: aphelionDate.set(Calendar.DAY_OF_MONTH, 4); aphelionDate.set(Calendar.HOUR_OF_DAY, 2); break;
            case 2010: aphelionDate.set(Calendar.DAY_OF_MONTH, 6); aphelionDate.set(Calendar.HOUR_OF_DAY, 11); break;
            case 2011: aphelionDate.set(Calendar.DAY_OF_MONTH, 4); aphelionDate.set(Calendar.HOUR_OF_DAY, 15); break;
            case 2012: aphelionDate.set(Calendar.DAY_OF_MONTH, 5); aphelionDate.set(Calendar.HOUR_OF_DAY, 3); break;
            case 2013: aphelionDate.set(Calendar.DAY_OF_MONTH, 5); aphelionDate.set(Calendar.HOUR_OF_DAY, 15); break;
            case 2014: aphelionDate.set(Calendar.DAY_OF_MONTH, 4); aphelionDate.set(Calendar.HOUR_OF_DAY, 0); break;
            case 2015: aphelionDate.set(Calendar.DAY_OF_MONTH, 6); aphelionDate.set(Calendar.HOUR_OF_DAY, 19); break;
            case 2016: aphelionDate.set(Calendar.DAY_OF_MONTH, 4); aphelionDate.set(Calendar.HOUR_OF_DAY, 16); break;
            case 2017: aphelionDate.set(Calendar.DAY_OF_MONTH, 3); aphelionDate.set(Calendar.HOUR_OF_DAY, 20); break;
            case 2018: aphelionDate.set(Calendar.DAY_OF_MONTH, 6); aphelionDate.set(Calendar.HOUR_OF_DAY, 17); break;
            case 2019: aphelionDate.set(Calendar.DAY_OF_MONTH, 4); aphelionDate.set(Calendar.HOUR_OF_DAY, 22); break;
            case 2020: aphelionDate.set(Calendar.DAY_OF_MONTH, 4); aphelionDate.set(Calendar.HOUR_OF_DAY, 12); break;
            default: break;
        }
        return aphelionDate.getTimeInMillis() - firstDayOfYear.getTimeInMillis();
    }

    private long getJulianMillis(
                         )
    {
        // Negative when currentDay falls before firstDayOfYear, for example after set with a time
        // in an earlier year.
        return currentDay.getTimeInMillis() - firstDayOfYear.getTimeInMillis() + 10;
    }

    private long getDailyMillis()
    {
        return Constant.Time.MILLIS_PER_DAY;
    }

    private long getTotalJulianMillis()
    {
        // 365.2568983 × 86,400,000 = 31,558,196,013.12, which the cast truncates to
        // 31,558,196,013.
        return (long) (PERIOD_EARTH_SUN.doubleValue() * 24 * 3600 * 1000);
    }

    private long getUTCTime ()
    {
        Calendar utcNoon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utcNoon.set(Calendar.YEAR, currentDay.get(Calendar.YEAR));
        // Year and day are read in currentDay's own zone, so a calendar not in UTC shifts the
        // offset by the zone difference.
        utcNoon.set(Calendar.DAY_OF_YEAR, currentDay.get(Calendar.DAY_OF_YEAR));
        // The day starts at midnight.
        utcNoon.set(Calendar.HOUR_OF_DAY, 0);
        utcNoon.set(Calendar.MINUTE, 0);
        utcNoon.set(Calendar.SECOND, 0);
        utcNoon.set(Calendar.MILLISECOND, 0);

        return (currentDay.getTimeInMillis() - utcNoon.getTimeInMillis());
    }

    /*************************************************************************************************
     * Formats output text of earth properties and solar angles.                                     *
     ************************************************************************************************/
    @Override
    public String toString (
    )
    {
        StringBuffer sb = new StringBuffer();
        sb.append ( "\n" );
        sb.append ( "Mass                    : " + MASS.doubleValue() + "\n" );
        sb.append ( "Radius                  : " + radiusFromLatitude(0) + "\n" );
        sb.append ( "Perihelion              : " + perihelionTime() + "\n" );
        sb.append ( "Aphelion                : " + aphelionTime() + "\n" );
        sb.append ( "Mean Anomaly            : " + meanAnomaly() + "\n" );
        sb.append ( "True Anomaly            : " + trueAnomaly() + "\n" );
        sb.append ( "Earth-Sun distance      : " + solarDistBC() + "\n" );
        // Recomputes the declination instead of reading the cached field. Angles print in degrees,
        // and perihelion and aphelion print as millis after firstDayOfYear.
        sb.append ( "Solar Declination Angle : " + (360/TWO_PI) * solarDeclinationAngle() + "\n" );
        sb.append ( "Daily  Radial Time      : " + 360/TWO_PI * dailyRadialTime_rad + "\n" );
        sb.append ( "Yearly Radial Time      : " + 360/TWO_PI * yearlyRadialTime_rad + "\n" );
        return sb.toString();
    }
}
