/*
 * Computes the slope and aspect of the ground at a longitude and latitude from gridded elevations
 * read through GLOBE. set stores the position and centre altitude, samples the four neighbouring
 * cells, builds north and east surface vectors from their height differences and derives both
 * values from those vectors. getSlope and getAspect only return values after set has succeeded.
 */
package bu.science.geography.dem;

import bu.math.calculus.VectorCalculus;
import bu.math.coordinate.Cartesian;
import bu.math.coordinate.Curvilinear;
import bu.math.geometry.Triangle;
import bu.science.astronomy.Earth;
import bu.science.geography.Position;

import java.io.File;
import java.io.FileNotFoundException;

public class Terrain {

	private Position position;
	private GLOBE elObj;
	private double slope, aspect;
	boolean hasPosition;

	public Terrain(File rnGlobe) throws FileNotFoundException {
		if (!rnGlobe.isFile()) throw new FileNotFoundException();
		this.elObj	= new GLOBE(rnGlobe.getPath());
		this.position 		= new Position();
		this.hasPosition 	= false;
	}

	public void set(double longitude, double latitude) {

		this.position.longitude	= longitude;
		this.position.latitude	= latitude;
		this.position.altitude	= elObj.altitude(longitude,latitude).altitude;
		this.hasPosition		= true;

		Curvilinear north, east;
		Curvilinear norm;
		Triangle tri;
		double nAlt, sAlt, eAlt, wAlt;

		// Placeholder heights; if any neighbour read throws, the vector and slope work below is
		// skipped entirely.
		nAlt = sAlt = eAlt = wAlt = -999;

		try {
			// Each reading step is followed by a non-reading step the opposite way, returning to
			// the centre before the next neighbour; the final East step restores the starting
			// cell.
			nAlt	= elObj.move("North",true);

			elObj.move("South",false);
			sAlt	= elObj.move("South",true);

			elObj.move("North",false);
			eAlt	= elObj.move("East",true);

			elObj.move("West",false);
			wAlt	= elObj.move("West",true);

			elObj.move("East",false);

			north	= new Cartesian();
			east	= new Cartesian();

			// The mean circumference is split into 43200 cells, so one cell spans 30 arc-seconds;
			// this is a cell's north–south length in the radius's units.
			double digitalElevationSpacing = Earth.RADIUS_MEAN.doubleValue()*2*Math.PI/(86400/2);

			double DEM_Lat_Spacing = digitalElevationSpacing;
			// Cells narrow east–west with the cosine of latitude; at 60° a cell is half as wide as
			// it is tall.
			double DEM_Lon_Spacing = digitalElevationSpacing*Math.cos(latitude*(Math.PI/180));


			north.set("x", 0.0);
			north.set("y", DEM_Lat_Spacing);
			// The north and south samples, like the east and west ones, are two cells apart, so
			// halving gives the rise over one cell.
			north.set("z", (nAlt-sAlt)/2);

			east.set("x", DEM_Lon_Spacing);
			east.set("y", 0.0);
			east.set("z", (eAlt-wAlt)/2);

			// East crossed with north gives the upward surface normal; on flat ground both z parts
			// are zero and the normal points straight up.
			norm = VectorCalculus.cross(east, north);

			aspect = VectorCalculus.toSpherical(norm).get("theta");
			if (aspect < 0) aspect += 2.0*Math.PI;

			tri = new Triangle();

			// Folds the aspect into the first quadrant: 120° and 300° both become 60°, and 200°
			// becomes 20°.
			double angleOne = aspect;
			if (aspect > 0.5*Math.PI && aspect <= Math.PI)
				angleOne = Math.PI-aspect;
			if (aspect > Math.PI && aspect <= 1.5*Math.PI)
				angleOne = aspect-Math.PI;
			if (aspect > 1.5*Math.PI)
				angleOne = 2.0*Math.PI-aspect;
			double angleTwo = Math.atan2(DEM_Lat_Spacing, DEM_Lon_Spacing);
			if (angleTwo < 0) angleTwo += 2.0*Math.PI;
			tri.setASA(angleOne, DEM_Lon_Spacing, angleTwo);

			double rZ = tri.getSide(1);
			double X = Math.sqrt(Math.pow(DEM_Lat_Spacing,2)+Math.pow(DEM_Lon_Spacing,2));

			double alongDiagonal = tri.getSide(0);
			// The rises are folded into the first quadrant with the aspect, so their sizes are used.
			double zZ = Math.abs(north.get("z"))-Math.abs(east.get("z"));
			slope = Math.abs((Math.abs(east.get("z"))+zZ*alongDiagonal/X)/rZ );

			// (450 − a) mod 360 turns a counterclockwise-from-east angle into a
			// clockwise-from-north bearing: 0 (east) gives 90, 90 (north) gives 0, 180 gives 270.
			aspect *= (180.0/Math.PI);
			aspect = (360-aspect+90)%360;


		}
		catch (GLOBE.AltitudeNotReadYetException existsToPreventJavaMakingMeOnlyCatchExceptionsThatCanBeThrown) {
			// Slope and aspect from an earlier call stay in the fields but can no longer be read.
			hasPosition = false;
			existsToPreventJavaMakingMeOnlyCatchExceptionsThatCanBeThrown.printStackTrace();
		}
	}


	public double getSlope() throws TerrainPositionNotSetException {
		if (!hasPosition) throw new TerrainPositionNotSetException("You must set the terrain position first!");
		return slope;
	}

	public double getAspect() throws TerrainPositionNotSetException {
		if (!hasPosition) throw new TerrainPositionNotSetException("You must set the terrain position first!");
		return aspect;
	}

	public static class TerrainPositionNotSetException extends Exception {
		private static final long serialVersionUID = 1L;

		public TerrainPositionNotSetException() {}
		public TerrainPositionNotSetException(String reason) {
			super(reason);
		}
	}

}
