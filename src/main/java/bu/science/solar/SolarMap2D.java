package bu.science.solar;

import bu.data.DataHandler;
import bu.data.PersistentObjectHandler;
import bu.io.Writable;
import bu.science.astronomy.Earth;
import bu.science.atmospheric.Atmosphere;
import bu.science.atmospheric.CloudMap;
import bu.science.geography.GeoMap;
import bu.science.geography.LookVector;
import bu.util.Print;
import bu.util.Time;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ground irradiance grid over the GeoMap cells. The cloud map and Linke turbidity are transient
 * and must be set again after construction or read().
 */
public class SolarMap2D extends GeoMap implements Writable {

	private static final long serialVersionUID = 1L;
	
	private static final String HANDLER_INTERSECTION_NAME = "sun_isect";
	private static final String HANDLER_CIRCUMSOLAR_NAME  = "circumSolar";
	
	/**
	 * Smallest accepted circumsolar grid width. setNumCircumSolarPix ignores smaller values.
	 */
	private static final int NUM_CIRCUMSOLAR_PIX = 3;
	
	private String name;
	
	private String directory;
	
	/* Associated Cloud Map */
	public transient CloudMap cloud;
	/* Associated Linke Turbidity */
	public transient Atmosphere.LinkeTurbidity linke;

    /* MAP GRID */
    public DataHandler map;
    public DataHandler sun_iSect;
    public PersistentObjectHandler circumSolarGrid;
	
    /* CIRCUMSOLAR GRID SIZE (NUMBER OF X-Y PIXELS) */
    public transient int numCircumSolarPix;
    
    /* DEBUG QUANTITIES */
    public transient SolarIntersections debug_iSect;
    public transient CircumSolarDisk    debug_csd;
    public transient ConcurrentHashMap<Time, LookVector> debug_sun;
    
    
	/**
	 * Primary constructor for the SolarMap2D.
	 * @param name, associated with object
	 * @param directory, output directory
	 * @param cmc, configuration name
	 */
	public SolarMap2D(String name, String directory, String cmc) {
		
		// configure is an empty hook, so only name, directory and instantiate() set up state.
		super();

		this.configure(cmc);
		
		this.name       = name;
		this.directory  = directory;
		
		this.instantiate();
		
	}
	
	/**
	 * Configuration hook; currently does nothing.
	 * @param configName
	 */
	private void configure(String configName) {
		
	}
	
	/**
	 * Rebuilds all handlers and resets the transients. Any cloud map, Linke object or circumsolar
	 * size set earlier is dropped.
	 */
	private void instantiate() {

		this.cloud = null;
		this.linke = null;

		// MAP GRID
		this.map = new DataHandler(name, directory);
		this.sun_iSect = new DataHandler(name + "_" + HANDLER_INTERSECTION_NAME, directory);
		try {
		
			// If construction fails, the error is printed and circumSolarGrid stays null. Later
			// put/read/write calls on it then fail.
			this.circumSolarGrid = new PersistentObjectHandler<CircumSolarDisk>(name + "_" + HANDLER_CIRCUMSOLAR_NAME, directory, CircumSolarDisk.class);
		
		} catch (PersistentObjectHandler.PersistentObjectHandlerInstantiationException e) {

			Print.println(e, System.err);
			e.printStackTrace();
			
		}
		
        this.numCircumSolarPix = NUM_CIRCUMSOLAR_PIX;
        
	}
	
	/**
	 * Computes the surface grid intersections with a straight line toward the sun.
	 * @param t
	 * @param solar
	 * @return
	 */
	private SolarIntersections computeIntersections(Time t, LookVector solar) {
		
		// COMPUTE GROUND GRID x, Y
		int groundY = this.longitude.length;
		// Same projection as ShadowMap.computeIntersections, but centered on this map's position
		// and using a given sun vector.
		int groundX = this.longitude[0].length;
		
		// CONVERSION FACTORS AND UNIT VECTOR TO SUN
		double M_deg2km_Lon = Earth.lengthOfDegreeLongitude_d(this.position.latitude ) * cloud.resolutionLongitude(t);
		double M_deg2km_Lat = Earth.lengthOfDegreeLatitude_d (this.position.latitude ) * cloud.resolutionLatitude (t);
		double S_y = Math.sin(Math.PI / 180. * solar.azimuth) * Math.tan(Math.PI / 180. * solar.zenith);
		double S_x = Math.cos(Math.PI / 180. * solar.azimuth) * Math.tan(Math.PI / 180. * solar.zenith);
		double M_xy_per_z = S_y / M_deg2km_Lon;
		// Negated so that the northward component moves toward smaller row indices.
		double M_yx_per_z = -S_x / M_deg2km_Lat;
		
		// REVERSE CONVERSION FROM KM TO DEGREES Lon AND Lat
		double inv_resLon = 1. / cloud.resolutionLongitude(t);
		double inv_resLat = 1. / cloud.resolutionLatitude(t);
		
		// INTERSECTION STORAGE
		int[][] ix = new int[groundY][groundX];
		int[][] iy = new int[groundY][groundX];

		// INTERSECTION COMPUTATION
		double D_km_z;
		double D_km_x;
		double D_km_y;
		double Iz_x;
		double Iz_y;
		for(int i = 0; i < groundY; i++) {
			
			for(int j = 0; j < groundX; j++) {
				
				// GET DISTANCE FROM GROUND TO CLOUD
				D_km_z = this.cloud.altitude.get(t) - this.altitude[i][j];
				D_km_x = this.longitude[i][j] - this.position.longitude;
				D_km_y = this.latitude[i][j] - this.position.latitude;
					
				// INTERSECTION
				Iz_x = M_xy_per_z * D_km_z + inv_resLon * D_km_x;
				Iz_y = M_yx_per_z * D_km_z - inv_resLat * D_km_y ;

				// INTERSECTION CASTED TO INTEGER, x: column, y: row
				ix[i][j] = (int) Math.floor(Iz_x);
				// floor so negative offsets round toward smaller indices. -0.5 gives -1.
				iy[i][j] = (int) Math.floor(Iz_y);
				
			}
				
		}
		
		// RETURN INTERSECTIONS
		SolarIntersections iSect = new SolarIntersections();
			iSect.x = ix;
			iSect.y = iy;
			
		return iSect;
		
	}
	
	/**
	 * Returns a circumsolar layer for each map grid pixel.
	 * @param extinction, cloud extinction map
	 * @param iSect, cloud-to-ground intersections
	 * @param numCSgridPix, circumsolar grid size (made odd if even)
	 * @return 4D array of map grid pix, circumsolar layer at each map grid pix
	 */
	private CircumSolarDisk getCircumSolarGrid(double[][] extinction, SolarIntersections iSect, int numCSgridPix) {
		
		// COMPUTE GROUND GRID x, Y
		int groundY = this.longitude.length;
		int groundX = this.longitude[0].length;

		// CHARACTERIZE CLOUD GRID
		int cloudY = extinction.length;
		int cloudX = extinction[0].length;
		// Integer division runs before ceil. 5 columns give a center of 2.
		int centerX = (int) Math.ceil(cloudX / 2);
		int centerY = (int) Math.ceil(cloudY / 2);
		
		// CIRCUMSOLAR GRID SIZE
		if(numCSgridPix % 2 == 0)
			numCSgridPix = numCSgridPix + 1;
		// An even size is raised to the next odd value so the kernel has a center cell. For
		// example, 4 becomes 5 with corner 2, and 3 keeps corner 1.
		int corner = (int) Math.floor(numCSgridPix / 2);

		// INITIALIZE CIRCUMSOLAR GRID STORAGE
		CircumSolarDisk csd = new CircumSolarDisk();
		// Memory grows as groundY*groundX*n*n doubles. A 100x100 ground grid with n = 3 holds
		// 90,000 values per time step.
		csd.grid = new double[groundY][groundX][numCSgridPix][numCSgridPix];
		
		// COMPUTE CIRCUMSOLAR GRIDS
		int x, y, // center of circumsolar grid
			xMin, xMax, // bounds for circumsolar grid in cloud grid
			yMin, yMax, kMin, kMax;

		// PROGRESS BAR
		Print.loadbar("Progress:", groundY, 30);
		for(int i = 0; i < groundY; i++) {
			
			for(int j = 0; j < groundX; j++) {
				
				// ADJUST FOR pixel coordinates
				x = iSect.x[i][j] + centerX;
				y = iSect.y[i][j] + centerY;

				// COMBINED LOOP FOR kernel AND cloud grid
				if(x >= 0 && x < cloudX && y >= 0 && y < cloudY) {
					
					// GET CIRCUMSOLAR LAYER BOUNDS
					// kernel cells outside the cloud grid are NaN
					xMin = Math.max(0, x - corner);
					yMin = Math.max(0, y - corner);
					xMax = Math.min(cloudX - 1, x + corner);
					yMax = Math.min(cloudY - 1, y + corner);
					
					for(int k = 0; k < numCSgridPix; k++) {
						
						// kMin and kMax are the cloud row and column under kernel cell (k, l).
						// Cell (corner, corner) sits on the intersection itself.
						kMin = k - corner + y;

						for(int l = 0; l < numCSgridPix; l++) {
							
							kMax = l - corner + x;
								
							// Kernel cells past the cloud-grid edge get NaN. With corner 1 and x =
							// 0, column l = 0 maps to -1 and is NaN.
							if(kMin >= yMin && kMin <= yMax && kMax >= xMin && kMax <= xMax)
								csd.grid[i][j][k][l] = extinction[kMin][kMax];
							else
								csd.grid[i][j][k][l] = Double.NaN;
							
						}
						
					}
					
				}
				else { // GRID POINT OUTSIDE CLOUD MAP
					
					// When the center is off the grid, the whole kernel is NaN, even if some of
					// its cells would fall inside.
					for(int k = 0; k < numCSgridPix; k++) {
						
						for(int l = 0; l < numCSgridPix; l++) {
							
							csd.grid[i][j][k][l] = Double.NaN;
							
						}
						
					}
					
				}
				
			}
			
			// UPDATE PROGRESS BAR
			Print.loadbar(i, groundY, 30);
			
		}
		Print.loadbar();
		
		return( csd );
		
	}
	
	/**
	 * Computes a 2D Solar Map from the provided shadow map and the associated Linke turbidity.
	 * @param smap, shadow maps
	 */
	public void computeBinarySolarMap2D(ShadowMap smap) {
		
		Time[] t = smap.getTimes();
		ClearSkyModel csm = new ClearSkyModel(this.linke);
		
		for(int time_step = 0; time_step < t.length; time_step++) {
			
			Print.loadbar("Computing GHI map " + (time_step + 1) + ".", this.longitude.length, 30);

			// retrieve the shadow map and queue the next
			double[][] shadow;
			// The first shadow map is read directly. Later ones come from the queue set in the
			// previous iteration, so steps must follow smap's time order.
			if(time_step == 0)
				shadow = smap.shadows.get(t[time_step]).get(0);
			else
				shadow = smap.shadows.getQueue();
			
			// ensure the end of the time series is not exceeded
			if(time_step < t.length - 1)
				smap.shadows.setQueue(t[time_step + 1]);
			
			// compute the solar map 2D
			double[][] ghi = new double[shadow.length][shadow[0].length];
			csm.getGlobalClearSkyIrradiance(this.position.longitude, this.position.latitude, this.position.altitude, t[time_step], true);
			for(int i = 0; i < shadow.length; i++) {
			
				for(int j = 0; j < shadow[0].length; j++) {

					if(shadow[i][j] == Double.NaN)
						ghi[i][j] =  Double.NaN;
					else {
						
						// Only exact values 0.0 (clear, global irradiance) and 1.0 (shaded,
						// diffuse irradiance) produce a value. Fractional or NaN shadow values end
						// in the final NaN branch.
						if(shadow[i][j] == 0.0)
							ghi[i][j] = csm.getGlobalClearSkyIrradiance(this.longitude[i][j], this.latitude[i][j], this.altitude[i][j], t[time_step], false);
						else if (shadow[i][j] == 1.0)
							ghi[i][j] = csm.getDiffuseClearSkyIrradiance(this.longitude[i][j], this.latitude[i][j], this.altitude[i][j], t[time_step], false);
						else
							ghi[i][j] = Double.NaN;
						
					}
					
				}
				
				Print.loadbar(i, this.longitude.length, 30);
				
			}
			Print.loadbar();
			this.map.add(t[time_step], ghi);
			
		}
		
	}
	
	/**
	 * Computes a 4D array in which each surface voxel (i, j) has an associated
	 * circumsolar grid in (k, l). This grid will be small compared to the
	 * cloud map, but will be large enough to describe the probable spatial extent
	 * of a cloud.
	 */
	public void computeCircumSolarMap2D() {
		
		if(this.cloud == null)
			throw new SolarMap2DNullCloudMapException("call setCloudMap() with valid CloudMap object");
		
		if(this.linke == null)
			throw new SolarMap2DNullLinkeTurbidityException("call setLinkeObj() with valid LinkeTurbidity object");
		
		// GET TIME STAMPS
		Time[] t = this.cloud.getTimes();
			
		// COMPUTE SOLAR ANGLES
		ConcurrentHashMap<Time, LookVector> sun = SolarPosition.computeSolarAngles(t, this.position);
		debug_sun = sun;
		
		// GET CLOUD MAP EXTINCTION COEFFICIENT GRIDS
		double[][] extinction = this.cloud.extinction.getQueue();
		
		SolarIntersections iSect;
		CircumSolarDisk csd;
		
		// COMPUTE GRID PER TIME STAMP
		for(int time_step = 0; time_step < t.length; time_step++) {
			
			// REPORT PROGRESS
			System.out.println(""); // blank line
			System.out.println("Computing the Solar Map for image " + (time_step + 1) + " of " + t.length + ".");
			System.out.print("Retrieving cloud map and queueing the next...");
			
			// GET CLOUD MAP EXTINCTION GRID FOR CURRENT TIME STEP
			if(time_step == 0)
				extinction = this.cloud.extinction.get(t[time_step]).get(0);
			else
				extinction = this.cloud.extinction.getQueue();
			
			// QUEUE EXTINCTION GRID (and other files) FOR NEXT TIME STEP
			// ENSURE END OF SERIES IS NOT EXCEEDED
			if(time_step < t.length-1)
				this.cloud.extinction.setQueue(t[time_step + 1]);
			
			// SANITY CHECK
			if(extinction == null)
				System.err.println("Cloud Grid is NULL!!!");
			
			// REPORT PROGRESS
			System.out.println("complete");
			
			// COMPUTE CLOUD-TO-GROUND INTERSECTIONS
			System.out.print("Computing solar vector intersections with cloud map...");
			iSect = this.computeIntersections(t[time_step], sun.get(t[time_step]));
			debug_iSect = iSect;
			// Stored under keys "x" and "y" for each time, alongside the map handler.
			this.sun_iSect.add(t[time_step], "x", iSect.x);
			this.sun_iSect.add(t[time_step], "y", iSect.y);
			
			// REPORT PROGRESS
			System.out.println("complete");
			
			// COMPUTE CIRCUMSOLAR GRIDS
			System.out.println("Computing circumsolar grid for each intersection.");
			csd = this.getCircumSolarGrid(extinction, iSect, this.numCircumSolarPix);
			debug_csd = csd;
			
			// WRITE CIRCUMSOLAR GRIDS
			System.out.print("Writing data...");
			// One CircumSolarDisk is written per time step. Its size comes from numCircumSolarPix
			// as it stood when this step ran.
			this.circumSolarGrid.put(t[time_step], csd);
			
			// REPORT PROGRESS
			System.out.println("complete");
			
		}
		
	}
	
	/**
	 * Like computeBinarySolarMap2D, but shaded cells get kt times the global clear-sky value. For
	 * example, kt 0.4 and 800 give 320.
	 */
	public void computeConstKtSolarMap2D(ShadowMap smap, double kt) {
		
		Time[] t = smap.getTimes();
		ClearSkyModel csm = new ClearSkyModel(this.linke);
		
		for(int time_step = 0; time_step < t.length; time_step++) {
			
			Print.loadbar("Computing GHI map " + (time_step + 1) + ".", this.longitude.length, 30);

			// retrieve the shadow map and queue the next
			double[][] shadow;
			if(time_step == 0)
				shadow = smap.shadows.get(t[time_step]).get(0);
			else
				shadow = smap.shadows.getQueue();
			
			// ensure the end of the time series is not exceeded
			if(time_step < t.length - 1)
				smap.shadows.setQueue(t[time_step + 1]);
			
			// compute the solar map 2D
			double[][] ghi = new double[shadow.length][shadow[0].length];
			csm.getGlobalClearSkyIrradiance(this.position.longitude, this.position.latitude, this.position.altitude, t[time_step], true);
			for(int i = 0; i < shadow.length; i++) {
			
				for(int j = 0; j < shadow[0].length; j++) {

					if(shadow[i][j] == Double.NaN)
						ghi[i][j] =  Double.NaN;
					else {
						
						// Only exact 0.0 and 1.0 produce a value. Other values, including NaN, end
						// in the final NaN branch.
						if(shadow[i][j] == 0.0)
							ghi[i][j] = csm.getGlobalClearSkyIrradiance(this.longitude[i][j], this.latitude[i][j], this.altitude[i][j], t[time_step], false);
						else if (shadow[i][j] == 1.0)
							ghi[i][j] = kt * csm.getGlobalClearSkyIrradiance(this.longitude[i][j], this.latitude[i][j], this.altitude[i][j], t[time_step], false);
						else
							ghi[i][j] = Double.NaN;
						
					}
					
				}
				
				Print.loadbar(i, this.longitude.length, 30);
				
			}
			Print.loadbar();
			this.map.add(t[time_step], ghi);
			
		}
		
	}
	
	/**
	 * Returns the solar map associated with the time provided.
	 * @param t, timestamp for solar map
	 * @return solar map associated with t
	 */
	public double[][] get(Time t) {
		
		return( this.map.get(t).get(0) );
		
	}
	
	/**
	 * Returns time stamps for retrieval of solar maps.
	 * @return time stamps for solar map retrieval
	 */
	public Time[] getTimes() {
		
		return( this.map.getTimes() );
		
	}
	
	/**
	 * Associates a cloud map with this solar map.
	 * @param cloud
	 */
	public void setCloudMap(CloudMap cloud) {
		this.cloud = cloud;
	}
	
	/**
	 * Associates a linke turbidity object with this solar map.
	 * @param linke
	 */
	public void setLinkeObj(Atmosphere.LinkeTurbidity linke) {
		this.linke = linke;
	}

	public void setNumCircumSolarPix(int numCircumSolarPix) {
		
		// SANITY CHECK
		if(numCircumSolarPix < NUM_CIRCUMSOLAR_PIX)
			return;
		
		this.numCircumSolarPix = numCircumSolarPix;
		
	}
	
	public int size() {
		
		return( this.map.size() );
		
	}
	
    private void writeObject(ObjectOutputStream out) throws IOException {
        
    	DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out));
        write(dos);
        dos.flush();  // not closed: the caller's stream goes on with other objects
        
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        
    	DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
        read(dis);
        
    }
	
    /**
     * Reads this object from the provided input stream.
     * @param dis
     * @throws IOException
     */
    public void read(DataInputStream dis) throws IOException {
    	
	    // READ SERIAL ID
	    dis.readLong();
	    
	    // READ SUPER CLASS
	    super.read(dis);

	    // INSTANTIATE TRANSIENTS
	    this.instantiate();
	    
	    // READ FILE INFO
	    this.name       = dis.readUTF();
	    this.directory  = dis.readUTF();
	    
	    // READ DATA HANDLERS
	    this.map.read(dis);
	    this.sun_iSect.read(dis);
	    // Must read in the same order as write(): serial ID, GeoMap fields, name, directory, map,
	    // sun_iSect, circumSolarGrid.
	    this.circumSolarGrid.read(dis);
	    
    }
    
    /**
     * Writes this object to the provided output stream.
     * @param dos
     * @throws IOException
     */
    public void write(DataOutputStream dos) throws IOException {
    	
	    // WRITE SERIAL ID
	    dos.writeLong(serialVersionUID);
	    
	    // WRITE SUPER CLASS
	    super.write(dos);
	    
	    // WRITE FILE INFO
	    dos.writeUTF(this.name);
	    dos.writeUTF(this.directory);
	    
	    // WRITE DATA HANDLERS
	    this.map.write(dos);
	    this.sun_iSect.write(dos);
	    this.circumSolarGrid.write(dos);
	    
    }
	
    /* THIS STATIC CLASS STORES SUN-TO-SURFACE GRID INTERSECTIONS */
    public static class SolarIntersections implements Writable {
        
		private static final long serialVersionUID = 1L;
		
		public double zenith;  // zenith
        public double azimuth; // azimuth
    	public int[][] x;  // x intersections
        public int[][] y;  // y intersections
        
	    private void writeObject(ObjectOutputStream out) throws IOException {
	        
	    	DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out));
	        write(dos);
	        dos.flush();  // not closed: the caller's stream goes on with other objects
	        
	    }
	    
	    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	        
	    	DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
	        read(dis);
	        
	    }
		
	    /**
	     * Reads this object from the provided input stream.
	     * @param dis
	     * @throws IOException
	     */
	    public void read(DataInputStream dis) throws IOException {
	    	
		    // READ SERIAL ID
		    dis.readLong();
		    
		    // READ GRID DIMENSIONS
		    int y = dis.readInt();
		    int x = dis.readInt();
		    
		    // READ LOOKVECTOR
		    this.zenith   = dis.readDouble();
		    this.azimuth  = dis.readDouble();
		    
		    // INSTANTIATE INTERSECTION GRID
		    this.x = new int[y][x];
		    this.y = new int[y][x];
		    
		    // READ INTERSECTION GRID
		    for(int i = 0; i < y; i++)
		    	for(int j = 0; j < x; j++) {
		    		
		    		// x and y values are interleaved for each cell, matching write().
		    		this.x[i][j] = dis.readInt();
		    		this.y[i][j] = dis.readInt();
		    		
		    	}
		    
	    }
	    
	    /**
	     * Writes this object to the provided output stream.
	     * @param dos
	     * @throws IOException
	     */
	    public void write(DataOutputStream dos) throws IOException {
	    	
		    // WRITE SERIAL ID
		    dos.writeLong(serialVersionUID);
		    
		    // WRITE GRID DIMENSIONS
		    dos.writeInt(this.x.length);    // y dim
		    // Needs at least one row, because the column count is taken from row 0.
		    dos.writeInt(this.x[0].length); // x dim
		    
		    // WRITE GRID LOOK VECTOR
		    dos.writeDouble(this.zenith);
		    dos.writeDouble(this.azimuth);
		    
		    // WRITE INTERSECTION GRID
		    for(int i = 0; i < this.x.length; i++)
		    	for(int j = 0; j < this.x[0].length; j++) {
		    		
		    		dos.writeInt(this.x[i][j]);
		    		dos.writeInt(this.y[i][j]);
		    		
		    	}
		    dos.flush();
		    
	    }
	    
    }
    
    /* THIS CLASS REPRESENTS A CIRCUMSOLAR GRID FOR EACH MAP GRID PIXEL */
    public static class CircumSolarDisk implements Writable {

		private static final long serialVersionUID = 1L;
		
		public double[][][][] grid;

		
	    /**
	     * Reads this object from the provided input stream.
	     * @param dis
	     * @throws IOException
	     */
	    public void read(DataInputStream dis) throws IOException {
	    	
		    // READ SERIAL ID
		    dis.readLong();
		    
		    // READ GRID DIMENSIONS
		    int i = dis.readInt();
		    int j = dis.readInt();
		    int k = dis.readInt();
		    // The grid must be rectangular in all four dimensions, because write() records only
		    // the sizes taken at index 0.
		    int l = dis.readInt();
		    
		    // INSTANTIATE MAP GRID
		    this.grid = new double[i][j][k][l];
		    
		    // READ VOLUME GRID
		    for(int a = 0; a < i; a++)
		    	for(int b = 0; b < j; b++)
		    		for(int c = 0; c < k; c++)
		    			for(int d = 0; d < l; d++)
		    				this.grid[a][b][c][d] = dis.readDouble();
		    
	    }
	    
	    /**
	     * Writes this object to the provided output stream.
	     * @param dos
	     * @throws IOException
	     */
	    public void write(DataOutputStream dos) throws IOException {
	    	
		    // WRITE SERIAL ID
		    dos.writeLong(serialVersionUID);
		    
		    // WRITE GRID DIMENSIONS
		    dos.writeInt(this.grid.length);
		    // Fails on an empty grid, because the inner sizes are taken from index 0.
		    dos.writeInt(this.grid[0].length);
		    dos.writeInt(this.grid[0][0].length);
		    dos.writeInt(this.grid[0][0][0].length);
		    
		    // WRITE VOLUME GRID
		    for(int i = 0; i < this.grid.length; i++)
		    	for(int j = 0; j < this.grid[0].length; j++)
		    		for(int k = 0; k < this.grid[0][0].length; k++)
		    			for(int l = 0; l < this.grid[0][0][0].length; l++)
		    				dos.writeDouble(this.grid[i][j][k][l]);
    		
	    }
	    
    }
    
	/**
	 * Runtime exception thrown by SolarMap2D class.
	 */
	public static class SolarMap2DNullCloudMapException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public SolarMap2DNullCloudMapException() { }
		public SolarMap2DNullCloudMapException(String msg) { super(msg); }
		
	}
	
	/**
	 * Runtime exception thrown by SolarMap2D class.
	 */
	public static class SolarMap2DNullLinkeTurbidityException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public SolarMap2DNullLinkeTurbidityException() { }
		public SolarMap2DNullLinkeTurbidityException(String msg) { super(msg); }
		
	}
	
}
