/*
 * Combines three elevation models, located through a configuration file, into one lookup that
 * falls back from SRTM1 to SRTM3 to GLOBE. configure builds each model from a path resolved
 * against the meta file's drive. Each altitude method then asks the models in turn and returns the
 * first valid value, and the GLOBE value is returned whether or not it is valid. The point lookup
 * records in lastUsedDEM which model answered, and the grid lookup goes through it, but the area
 * lookup does not touch that field.
 */
package bu.science.geography.dem;

import bu.io.File_bu;
import bu.util.config.Configuration;

import java.io.File;
import java.io.Serializable;

public class Elevation implements Serializable
  {
    private DEM srtm1;
    private DEM srtm3;
    private DEM globe;
    private String lastUsedDEM;

    public Elevation(File metaFile)
      {
        configure(metaFile);
      }

    public Elevation(String metaFile)
      {
        configure(new File(metaFile));
      }

    /**
     * Prints the stack trace and then throws IllegalArgumentException, with the cause attached, if
     * the configuration cannot be loaded.
     */
    private void configure(File metaFile)
      {
        Configuration config = null;
        
        try
          {
            config = new Configuration(metaFile.getPath());
          }
        catch(Exception e)
          {
            e.printStackTrace();
            throw new IllegalArgumentException("Elevation meta file: " + metaFile, e);
          }

        // Each configured path becomes a child of the value File_bu.getDrive returns for the meta
        // file's absolute path.
        File drive = new File(File_bu.getDrive(metaFile.getAbsolutePath()));

        // getVal takes no key, so it reads the entry chosen by the get call just before it; each
        // get must stay ahead of its getVal.
        config.get("SRTM1");
        this.srtm1 = new SRTM(new File(drive,config.getVal()));

        config.get("SRTM3");
        this.srtm3 = new SRTM(new File(drive,config.getVal()));

        config.get("GLOBE");
        this.globe = new GLOBE(new File(drive,config.getVal()).getPath());
        
        this.lastUsedDEM = "";
      }

    /**
     * lastUsedDEM is set before each validity check, so after a full fallback it reads GLOBE even
     * when that result is invalid.
     */
    public double altitude(double longitude,double latitude)
      {
        DEM.Altitude result;

        result = this.srtm1.altitude(longitude,latitude);

        this.lastUsedDEM = "SRTM1";

        if(result.isValid)
          {
            return result.altitude;
          }

        result = this.srtm3.altitude(longitude,latitude);

        this.lastUsedDEM = "SRTM3";
        
        if(result.isValid)
          {
            return result.altitude;
          }

        // This is the last resort, and its value is returned without checking isValid.
        result = this.globe.altitude(longitude,latitude);

        this.lastUsedDEM = "GLOBE";
        
        return result.altitude;
      }

    /**
     * Uses the same fallback order as the point lookup but leaves lastUsedDEM unchanged.
     */
    public double altitude(double longitude,double latitude,double area)
      {
        DEM.Altitude result;

        result = this.srtm1.altitude(longitude,latitude,area);

        if(result.isValid)
          {
            return result.altitude;
          }

        result = this.srtm3.altitude(longitude,latitude,area);

        if(result.isValid)
          {
            return result.altitude;
          }

        return this.globe.altitude(longitude,latitude,area).altitude;
      }

    /**
     * The shapes are compared using the outer lengths and row 0 only, so every row is taken to be
     * as long as row 0. Each cell goes through the point lookup, so lastUsedDEM ends up describing
     * the last cell.
     */
    public double[][] altitude(double[][] longitude,double[][] latitude)
      {
        if(longitude.length!=latitude.length ||
                longitude[0].length!=latitude[0].length)
          {
            throw new ElevationDimensionsInconsistentException();
          }

        double[][] result = new double[longitude.length][longitude[0].length];

        for(int i=0;i<longitude.length;i++)
          {
            for(int j=0;j<longitude[0].length;j++)
              {
                result[i][j] = this.altitude(longitude[i][j],latitude[i][j]);
              }
          }

        return result;
      }

    /**
     * Closes all three models even if an earlier close fails, and returns false if any of them
     * reported failure.
     */
    public boolean close()
      {
        boolean result = true;

        if(!this.srtm1.close())
          {
            result = false;
          }

        if(!this.srtm3.close())
          {
            result = false;
          }

        if(!this.globe.close())
          {
            result = false;
          }

        return result;
      }

    public String toString()
      {
        return "["+this.srtm1+","+this.srtm3+","+this.globe+"]";
      }

    public String lastUsedDEM()
      {
        return this.lastUsedDEM;
      }

    private static class ElevationDimensionsInconsistentException
      extends RuntimeException
      {
	private static final long serialVersionUID = 1L;

	public ElevationDimensionsInconsistentException() {}
        public ElevationDimensionsInconsistentException(String message)
          {
            super(message);
          }
      }
  }
