package bu.science.astronomy;

import java.io.Serializable;
import java.math.BigDecimal;

/* A body shaped as an ellipsoid of revolution, given by its equatorial
 * and polar radii.
 */
public class CelestialSphere implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected BigDecimal equatorialRadius; // Radius at the equator (meters).
    protected BigDecimal polarRadius;      // Radius at the poles (meters).

    public CelestialSphere ( BigDecimal equatorialRadius, BigDecimal polarRadius )
    {
        this.equatorialRadius = equatorialRadius;
        this.polarRadius = polarRadius;
    }

    /**************************************************************************
     * Distance from the centre to the surface at a latitude, in meters.      *
     **************************************************************************/
    public double radius ( double latitudeDegrees )
    {
        double phi = Math.toRadians(latitudeDegrees);
        double a = equatorialRadius.doubleValue();
        double b = polarRadius.doubleValue();
        double c = Math.pow(a * a * Math.cos(phi), 2) + Math.pow(b * b * Math.sin(phi), 2);
        double d = Math.pow(a * Math.cos(phi), 2) + Math.pow(b * Math.sin(phi), 2);
        return Math.sqrt(c / d);
    }
}
