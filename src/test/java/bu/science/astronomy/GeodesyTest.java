/*
 * Checks geodesy and astronomy against known constants, each within a tolerance. Covered are
 * ellipsoid sizes, look vectors between two positions and back, and Earth-centred conversion. Also
 * covered are rays meeting a meridian, a raised ellipsoid and a latitude, and sun angles from an
 * Earth set to a UTC Calendar. The rest covers satellite period and drift, space geometry angles
 * and parsing a ground control point file.
 */
package bu.science.astronomy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import bu.math.coordinate.Cartesian;
import bu.math.coordinate.Curvilinear;
import bu.science.geography.EarthCoordinate;
import bu.science.geography.Geoid;
import bu.science.geography.LookVector;
import bu.science.geography.Position;
import bu.util.Time;

class GeodesyTest
{
	@Test
	void ellipsoidAndLookVectors()
	{
		// At the equator one degree of longitude is 6378137 * pi / 180 = 111319 m; one degree of
		// latitude is 110574 m.
		assertEquals(110574, Earth.lengthOfDegreeLatitude_d(0), 1);
		assertEquals(111319, Earth.lengthOfDegreeLongitude_d(0), 1);
		Earth earth = new Earth();
		// radius takes degrees, while radiusFromLatitude takes radians; at latitude 0 the result
		// is the equatorial radius 6378137.
		assertEquals(Earth.radiusFromLatitude(Math.toRadians(45)), earth.radius(45), 1e-6);
		assertEquals(6378137, earth.radius(0), 1e-6);

		Geoid geoid = new Geoid();
		// A copy made by Clone.get answers with the same radius as the original.
		assertEquals(geoid.radius(10), bu.util.Clone.get(geoid, Geoid.class).radius(10));
		Position a = new Position(-117, 32, 100);
		Position b = new Position(-116.9, 32.05, 2000);
		// From a to b the range is about 11.1 km, at azimuth 59.4 and zenith 80.3 degrees;
		// following that vector back from a restores b.
		LookVector look = geoid.get(a, b);
		assertEquals(11109, look.range, 5);
		assertEquals(59.4, look.azimuth, 0.1);
		assertEquals(80.3, look.zenith, 0.1);
		Position back = geoid.get(a, look);
		assertEquals(-116.9, back.longitude, 1e-6);
		assertEquals(32.05, back.latitude, 1e-6);
		assertEquals(2000, back.altitude, 1e-3);

		// Longitude 90 on the equator lies wholly along component 1, at the equatorial radius,
		// with component 0 zero.
		Curvilinear ecef = EarthCoordinate.toEarthCoordinate(new Position(90, 0, 0));
		assertEquals(6378137, ecef.get(1), 1e-6);
		assertEquals(0, ecef.get(0), 1e-6);
	}

	@Test
	void rayIntersections()
	{
		Geoid geoid = new Geoid();
		Position start = new Position(0, 0, 0);
		Curvilinear c = EarthCoordinate.toEarthCoordinate(start);
		// due east, level
		Cartesian east = new Cartesian(0, 1, 0);
		Position meridian = geoid.longitude_intersect(start, new LookVector(90, 90, 1), c, east, 1.0);
		assertEquals(1.0, meridian.longitude, 1e-6);
		assertEquals(111331, geoid.get(start, meridian).range, 5);
		// straight up meets the ellipsoid raised by 1000 m after 1000 m
		Cartesian up = new Cartesian(1, 0, 0);
		// At longitude 0 and latitude 0, up is the x axis, so the ray meets the ellipsoid raised
		// by 1000 m at an altitude of 1000.
		Position top = geoid.ellipsoid_intersect(start, new LookVector(0, 0, 1), c, up, 1000);
		assertEquals(1000, top.altitude, 1e-3);
		// north and up at 45 degrees meets the plane of z at latitude 0.01
		double s = Math.sqrt(0.5);
		// (s, 0, s) lies halfway between up (x) and north (z).
		Position north = geoid.latitude_intersect(start, new LookVector(0, 45, 1), c, new Cartesian(s, 0, s), 0.01);
		assertNotNull(north);
		assertTrue(north.latitude > 0);
	}

	@Test
	void earthOrbitAndSunAngles()
	{
		Calendar t = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		t.clear();
		t.set(2021, Calendar.MARCH, 20, 10, 0, 0);
		Earth earth = new Earth(t);
		// Near the equinox at 10:00 UTC, longitude 30 has local solar noon, so the sun stands near
		// overhead. At longitude -30 it is 08:00, a 60 degree hour angle, which gives about 30
		// degrees of elevation.
		assertEquals(88, earth.getLocationAngles(30, 0).elevation, 2);
		assertEquals(30, earth.getLocationAngles(-30, 0).elevation, 2);
		// an Earth set after the default constructor counts from January 1
		Earth later = new Earth();
		later.set(t);
		assertEquals(earth.getLocationAngles(-30, 10).elevation, later.getLocationAngles(-30, 10).elevation, 1e-9);
		double r = earth.normalizedSolarDistance();
		// The distance in March is just under 1, and the solar constant scales by 1/r².
		assertEquals(Earth.SOLAR_CONSTANT.doubleValue() / (r * r), earth.solarConstant(), 1e-3);
		assertTrue(r > 0.99 && r < 1.0);
		// an eastern afternoon: the sun stands west of north
		t.set(2021, Calendar.JUNE, 21, 13, 0, 0);
		// In June the sun is north of the equator, and past noon it has moved west, which gives an
		// azimuth of about 330.
		assertEquals(329.9, new Earth(t).getLocationAngles(0, 0).azimuth, 2);
	}

	@Test
	void satelliteOrbitAndDrift()
	{
		// At the geostationary radius of 42164137 m the period is one sidereal day, 86164 s.
		assertEquals(86164, Satellite.orbitalPeriod(42164137), 1);
		SpaceGeometry geometry = new SpaceGeometry();
		geometry.longitude = -135;
		geometry.longitude_drift_rate = 0.5;
		Satellite sat = new Satellite(new Satellite.OrbitalElements(), geometry);
		// 0.5 degrees a day over 2 * 86400 seconds moves the satellite from -135 to -134.
		sat.updateOrbitalDrift(new Time(2 * 86400L));
		assertEquals(-134, sat.getPosition().longitude, 1e-9);
		geometry.altitude = 35786000;
		geometry.latitude = 0;
		geometry.computeSpaceGeometryParameters(-117, 32);
		assertTrue(geometry.satellite_elevation_angle > 0);
		assertTrue(geometry.isValid());
		// targets mirrored east and west of the sub-satellite point (radians) mirror their azimuths
		double east = SpaceGeometry.azimuth(0, 0, 0.2, 0.3), west = SpaceGeometry.azimuth(0, 0, -0.2, 0.3);
		assertEquals(2 * Math.PI, east + west, 1e-9);
		assertTrue(east > Math.PI);
	}

	@Test
	void groundControlPointFile()
	{
		String file = "GOES-11\n# x1,y1,x2,y2,row,col,lon,lat,ox,oy\n"
				+ "goes11.2009.123.144500.BAND_01.nc,1,2,30,40,10,12,-117.2,32.9,1,-2\n"
				+ "goes11.2009.123.151500.BAND_01.nc,3,4,50,60,20,22,-118.0,33.5,0,3\n";
		// The first line is the satellite name and the # line is skipped. Each other line is a
		// ground control point, with longitude before latitude and the last two values as the
		// registration offset.
		SatelliteNavigation nav = new SatelliteNavigation(new ByteArrayInputStream(file.getBytes()), "nav.txt");
		assertEquals("GOES-11", nav.satellite_name);
		assertEquals(2, nav.gcp.size());
		SatelliteNavigation.GroundControlPoint p = nav.gcp.get(1);
		assertEquals(-118.0, p.latLon[0]);
		assertArrayEquals(new int[] { 0, 3 }, p.offsetRegistration);
	}
}
