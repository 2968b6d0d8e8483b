package bu.science.solar;

import bu.data.DataHandler;
import bu.image.Image;
import bu.image.PersistentImage;
import bu.io.Writable;
import bu.science.astronomy.Earth;
import bu.science.atmospheric.CloudMap;
import bu.science.geography.GroundMap;
import bu.science.geography.LookVector;
import bu.science.geography.Position;
import bu.util.Print;
import bu.util.Time;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one cloud-shadow grid per cloud time step, plus the sun look vector used for each step.
 * Shadow cells are sampled from the cloud extinction grid along the line toward the sun.
 */
public class ShadowMap implements Writable {
	
	private static final long serialVersionUID = 1L;

	private static final String EXTENSION = "dat";
	
	private String directory;
	private String name;
	
	public Position skyImagerLocation;
	
	public DataHandler shadows;
	
	public ConcurrentHashMap<Time, LookVector> sun;
	
	public double min;
	public double max;
	
	public Intersections iSectDebug;
	
	/**
	 * Creates a shadow map stored in the given directory.
	 * @param name
	 * @param directory
	 */
	public ShadowMap(String name, String directory) {
		// The shadow handler and the serialized file info share the same name and directory.
		// read() rebuilds the handler from them.
		this.shadows = new DataHandler(name, directory);
		this.sun = new ConcurrentHashMap<Time, LookVector>();
		
		this.skyImagerLocation = new Position();
		
		this.name = name;
		this.directory = directory;
		
	}
	
	/**
	 * Creates a shadow map stored at the path of the given file.
	 * @param name
	 * @param file
	 */
	public ShadowMap(String name, File file) {
		this.shadows = new DataHandler(name, file.getPath());
		this.sun = new ConcurrentHashMap<Time, LookVector>();
		
		this.skyImagerLocation = new Position();
		
		this.name = name;
		// The file path is kept as the directory, so setImg places images under that path.
		this.directory = file.getPath();
		
	}
	
	/**
	 * Sets the image source for the current time step.
	 * @param img
	 * @param name
	 * @param t
	 */
	private void setImg(Image img, String name, Time t) {
		
		((PersistentImage) img).setFile(directory, name + "_" + t.toStringI(), EXTENSION);
		
	}
	
	/**
	 * Pre-computes the solar zenith and azimuth angles for all image time stamps.
	 * @param clouds
	 */
	private void computeSolarAngles(CloudMap clouds) {
	
		// GET TIME STAMPS
		Time[] TTimes = clouds.getTimes();
			
		// SETUP SOLAR POSITION OBJECT
		SolarPosition sp = new SolarPosition();
			// Site parameters are set once. Only sp.time changes inside the loop.
			sp.delta_t     = Time.getUTCOffset();
			sp.longitude   = skyImagerLocation.longitude;
			sp.latitude    = skyImagerLocation.latitude;
			sp.elevation   = skyImagerLocation.altitude;
			
		// GET Solar Look Vectors
		Print.loadbar("Computing solar angles.", TTimes.length, 30);
		for(Time t : TTimes) {
			
			// Vectors already in the map are kept and not recomputed, so calling this again for
			// the same times costs nothing.
			if(sun.get(t) == null) {
				// UPDATE T
				sp.time = t;
				// COMPUTE SOLAR POSITION
				SolarPositionAlgorithm.spa_calculate(sp);
				// Azimuth and zenith are stored in degrees and read back that way in
				// computeIntersections. The third component is fixed at 1.0.
				sun.put(t, new LookVector(sp.azimuth(), sp.zenith(), 1.0));
	
				// UPDATE PROGRESS BAR
				Print.loadbar(sun.size(), TTimes.length, 30);
				
			}
						
		}
		Print.loadbar();
		
	}
	
	/**
	 * Computes the surface grid intersections with a straight line toward the sun.
	 * @param clouds
	 * @param groundMap
	 * @param t
	 * @return
	 */
	private Intersections computeIntersections(CloudMap clouds, GroundMap groundMap, Time t) {
		
		// COMPUTE GROUND GRID x, Y
		int groundY = groundMap.longitude.length;
		// Assumes a rectangular, non-empty ground grid, because the column count is taken from row
		// 0.
		int groundX = groundMap.longitude[0].length;
		
		// CONVERSION FACTORS AND UNIT VECTOR TO SUN
		double M_deg2km_Lon = Earth.lengthOfDegreeLongitude_d(skyImagerLocation.latitude) * clouds.resolutionLongitude(t);
		// Uses the imager latitude for every ground cell. The result is the length of one
		// cloud-grid step in the units of the degree length.
		double M_deg2km_Lat = Earth.lengthOfDegreeLatitude_d (skyImagerLocation.latitude) * clouds.resolutionLatitude (t);
		LookVector solar = sun.get(t);
		// Horizontal offset per unit height toward the sun. For zenith 45° and azimuth 90°, tan
		// gives 1 and sin gives 1, so S_y is 1 and S_x is close to 0.
		double S_y = Math.sin(Math.PI / 180. * solar.azimuth) * Math.tan(Math.PI / 180. * solar.zenith);
		double S_x = Math.cos(Math.PI / 180. * solar.azimuth) * Math.tan(Math.PI / 180. * solar.zenith);
		double M_xy_per_z = S_y / M_deg2km_Lon;
		// Negated so that the northward component moves toward smaller row indices. This matches
		// the minus sign on the latitude term below.
		double M_yx_per_z = -S_x / M_deg2km_Lat;
		
		// REVERSE CONVERSION FROM KM TO DEGREES Lon AND Lat
		double inv_resLon = 1. / clouds.resolutionLongitude(t);
		double inv_resLat = 1. / clouds.resolutionLatitude(t);
		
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
				D_km_z = clouds.altitude.get(t) - groundMap.altitude[i][j];
				// D_km_x and D_km_y are longitude and latitude differences from the imager.
				// inv_resLon and inv_resLat turn them into cloud-grid steps.
				D_km_x = groundMap.longitude[i][j] - skyImagerLocation.longitude;
				D_km_y = groundMap.latitude[i][j] - skyImagerLocation.latitude;
					
				// INTERSECTION
				Iz_x = M_xy_per_z * D_km_z + inv_resLon * D_km_x;
				// Offsets are relative to the cloud-grid center, which is added by the caller.
				Iz_y = M_yx_per_z * D_km_z - inv_resLat * D_km_y ;

				// INTERSECTION CASTED TO INTEGER, x: column, y: row
				ix[i][j] = (int) Math.floor(Iz_x);
				// floor, not a cast, so negative offsets round down. For example, -0.5 becomes -1,
				// not 0.
				iy[i][j] = (int) Math.floor(Iz_y);
				
			}
				
		}
		
		// RETURN INTERSECTIONS
		Intersections iSect = new Intersections();
			iSect.x = ix;
			iSect.y = iy;
			
		return iSect;
		
	}

	/**
	 * Returns the shadow map associated with the time provided.
	 * @param t, timestamp for shadow map
	 * @return shadow map associated with t
	 */
	public double[][] get(Time t) {
		
		// Returns only the first array stored for t.
		return( shadows.get(t).get(0) );
		
	}
	
	public Time[] getTimes() {
		return shadows.getTimes();
	}
	
	/**
	 * Returns the number of shadow maps in this object.
	 * @return shadow map count
	 */
	public int size() {
		
		return( shadows.size() );
		
	}

	/**
	 * Computes the cloud shadows.
	 * @param clouds
	 * @param groundMap
	 */
	public void computeShadows(CloudMap clouds, GroundMap groundMap) {
			
		// COMPUTE SOLAR ANGLES
		this.computeSolarAngles(clouds);
		
		// CHARACTERIZE GROUND MAP GRID
		int groundY = groundMap.longitude.length;
		int groundX = groundMap.longitude[0].length;
		
		// INTERSECTION STORAGE
		double[][] shadow_t;
		double[][] ext_t;
		
		// COMPUTE CLOUD SHADOWS FOR EACH TIMESTEP
		Time[] cTimes = clouds.getTimes();
		Print.loadbar("Computing cloud shadows.", cTimes.length, 30);
		clouds.extinction.getQueue();
		// Steps must run in cTimes order, because each step after the first uses the map queued
		// during the step before it.
		for(int t = 0; t < cTimes.length; t++) {
	
			// GET CLOUD EXTINCTION IMAGE CHARACTERISTICS
			int height = clouds.longitude.get(cTimes[t]).numRows();  // image height
    		int width  = clouds.longitude.get(cTimes[t]).numCols();  // image width
    		// Integer division runs before ceil. A width of 5 gives centerX 2, and 640 gives 320.
    		int centerX = (int) Math.ceil(width  / 2);
    		int centerY = (int) Math.ceil(height / 2);
			
    		// COMPUTE SOLAR INTERSECTIONS
			Intersections iSect = computeIntersections(clouds, groundMap, cTimes[t]);
			
			// GET THE CLOUD EXTINCTION MAP FOR THIS TIME STEP
			if( t == 0 ) {
				ext_t  = clouds.extinction.get(cTimes[t]).get(0);
			}
			else {
				// For t > 0, the map comes from the queue filled with cTimes[t] in the previous
				// iteration. This must happen before setQueue below replaces it.
				ext_t  = clouds.extinction.getQueue();
			}
			
			// QUEUE THE NEXT EXTINCTION MAP
			if( t < cTimes.length -1 ) {
				clouds.extinction.setQueue(cTimes[t+1]);
			}
			
			// COMPUTE SHADOW FOR TIME t
			shadow_t = new double[groundY][groundX];
			for(int i = 0; i < groundY; i++) {
				for(int j = 0; j < groundX; j++) {
					
					// INTERSECTIONS OUTSIDE THE CLOUD MAP ARE MARKED AS NaN
					int x = iSect.x[i][j] + centerX;
					int y = iSect.y[i][j] + centerY;
					
					// Ground cells whose sun line meets the cloud layer outside the cloud grid
					// stay NaN. Downstream code relies on that value.
					if(x < 0 || x >= width || y < 0 || y >= height) {
							
						shadow_t[i][j] = Double.NaN;
							
					}
					else { // INSIDE NOT A NAN REGION
					
						// The extinction grid is indexed [row][column], so y comes first.
						shadow_t[i][j] = ext_t[y][x];
									
					}
					
				}

			}
			
			// ADD INTERSECTIONS TO DATA HANDLER
			shadows.add(cTimes[t], shadow_t);

			// UPDATE PROGRESS BAR
			Print.loadbar(shadows.size(), cTimes.length, 30);
	
		}
		Print.loadbar();

	}

	/**
	 * A simple container class for ground intersections.
	 */
	public class Intersections {
		
		public int[][] x;
		public int[][] y;
		
	}

    private void writeObject(ObjectOutputStream out) throws IOException {
        
    	DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out));
        // The byte layout is whatever write() produces, and readObject must mirror it.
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
    	
	    // READ STORED TIMES
	    int size = dis.readInt();
	    Time[] times = new Time[size];
	    for(int i = 0; i < times.length; i++) {
	    
	    	times[i] = new Time();
	    	times[i].read(dis);
	    
	    }
	    
	    // READ FILE INFO
        this.directory = dis.readUTF();
        this.name      = dis.readUTF();

        // READ SKY IMAGER POSITION
        this.skyImagerLocation = new Position();
        this.skyImagerLocation.read(dis);
        
	    // READ SUN's LOOK VECTORS
	    this.sun = new ConcurrentHashMap<Time, LookVector>();
	    // Sun vectors are matched to times purely by position. This relies on write() emitting
	    // them in the same order as the time list.
	    for(Time time : times) {
	    
	    	LookVector look = new LookVector();
	    	look.read(dis);
	    	this.sun.put(time, look);
		    
	    }
	    
	    // READ SHADOW MAPS
	    this.shadows = new DataHandler(name, directory);
        this.shadows.read(dis);
	    
    }

    /**
     * Writes this object to the provided output stream.
     * @param dos
     * @throws IOException
     */
    public void write(DataOutputStream dos) throws IOException {
    	
	    // REMEMBER PIXEL TIME STAMPS
	    Time[] times = this.getTimes();
	    // Order on the stream: time count, times, directory, name, imager position, one look
	    // vector per time, then the shadow handler.
	    dos.writeInt(times.length);
	    for(Time time : times) {
	    
	    	time.write(dos);
	    
	    }
    	
	    // WRITE FILE INFO
        dos.writeUTF(this.directory);
        dos.writeUTF(this.name);
        
        // WRITE SKY IMAGER POSITION
        skyImagerLocation.write(dos);
        
	    // WRITE SUN's LOOK VECTORS
	    for(Time time : times) {
	    
		    // Every shadow time must have an entry in sun. Otherwise look is null and write throws
		    // NullPointerException.
		    LookVector look = this.sun.get(time);
		    look.write(dos);
		    
	    }
	    dos.flush();
        
	    // WRITE SHADOW MAPS
        this.shadows.write(dos);
        dos.flush();
	    
    }
    
}
