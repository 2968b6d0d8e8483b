/*
 * Records, for one image, its file, a time value and six flags telling which processing operations
 * have been applied, and moves that record to and from streams. The Operation enum selects a flag:
 * get and set switch on it, so adding an operation means adding a field, a case in both switches
 * and a slot in every read and write method. Two encodings share one field order (version long,
 * time, file, six booleans). writeObject/readObject serve Java object streams and carry the file
 * as an object, while write/read serve Writable data streams and carry it as its path string. Each
 * reader must consume fields in exactly the order its writer emits them.
 */
package bu.sra.irradiancemodel;

import bu.io.Writable;
import bu.util.Time;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/***********************************************
 * Image status
 * 
 ***********************************************/

public class ImageStatus implements Writable
    {
    /**
     * Written as the leading long by both writeObject and write, but both readers read it back and
     * discard it without comparing, so changing this value alone does not make older streams
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
        /**
         * Each constant's string equals its own name, so toString and getSource round-trip with
         * the same spelling that name() uses.
         */
        public enum Operation
            { 
            /**
             * NONE has no flag of its own: get returns false for it and set ignores it.
             */
            NONE("NONE"),
            CALIBRATION("CALIBRATION"),
            PRIMARY_NORMALIZATION("PRIMARY_NORMALIZATION"), 
            SECONDARY_NORMALIZATION("SECONDARY_NORMALIZATION"), 
            CLOUD_INDEX("CLOUD_INDEX"),
            IRRADIANCE_CLEAR_SKY("IRRADIANCE_CLEAR_SKY"),
            IRRADIANCE_GLOBAL_HORIZONTAL("IRRADIANCE_GLOBAL_HORIZONTAL");
            
            private final String operation;
            
            private Operation(String operation)
                {
                this.operation = operation;
                }
            
            /**
             * Linear search comparing source with each constant's toString. It returns null rather
             * than throwing when nothing matches: getSource("CLOUD") gives null, while
             * getSource("CLOUD_INDEX") gives CLOUD_INDEX. A null source throws
             * NullPointerException at the equals call.
             */
            public static Operation getSource(String source)
                {
                for (Operation operation : Operation.values())
                    {
                    if (source.equals(operation.toString()))
                        return operation;
                    }
                
                return null;
                }

            @Override
            public String toString()
                {
                return operation;
                }
            }
    
        /**
         * Null after the no-argument constructor; write and toString call getPath on it, so it
         * must be set before either is used.
         */
        private File dataFile;
        /**
         * Stays 0 until setTime or a read supplies a value; ImageTracker keeps statuses ordered by
         * this value and finds them by exact match on it.
         */
        private long time;
        
        /**
         * One flag per Operation other than NONE, each false until set marks that operation done.
         */
        private boolean isImageCalibrated;
        private boolean isImagePrimaryNormalized;
        private boolean isImageSecondaryNormalized;
        private boolean isImageCloudIndex;
        private boolean isImageClearSkyGlobalIrradiance;
        private boolean isImageGlobalHorizontalIrradiance;
        
    
        public ImageStatus()
            {
            this.dataFile = null;
            this.time = 0;
            
            this.isImageCalibrated = false;
            this.isImagePrimaryNormalized = false;
            this.isImageSecondaryNormalized = false;
            this.isImageCloudIndex = false;
            this.isImageClearSkyGlobalIrradiance = false;
            this.isImageGlobalHorizontalIrradiance = false;
            }
        
        public ImageStatus(String dataFilePath)
            {
            this.dataFile = new File(dataFilePath);
            this.time = 0;
            
            this.isImageCalibrated = false;
            this.isImagePrimaryNormalized = false;
            this.isImageSecondaryNormalized = false;
            this.isImageCloudIndex = false;
            this.isImageClearSkyGlobalIrradiance = false;
            this.isImageGlobalHorizontalIrradiance = false;
            }
        
        /**
         * Copies every field; the File reference is shared, which is harmless because File objects
         * are immutable.
         */
        public ImageStatus(ImageStatus imageStatus)
            {
            this.dataFile = imageStatus.dataFile;
            this.time = imageStatus.time;
            
            this.isImageCalibrated = imageStatus.isImageCalibrated;
            this.isImagePrimaryNormalized = imageStatus.isImagePrimaryNormalized;
            this.isImageSecondaryNormalized = imageStatus.isImageSecondaryNormalized;
            this.isImageCloudIndex = imageStatus.isImageCloudIndex;
            this.isImageClearSkyGlobalIrradiance = imageStatus.isImageClearSkyGlobalIrradiance;
            this.isImageGlobalHorizontalIrradiance = imageStatus.isImageGlobalHorizontalIrradiance;
            }
        
        /**
         * Invoked by Java object serialization in place of default field writing; the order here
         * is the contract readObject depends on.
         */
        private void writeObject(ObjectOutputStream out) throws IOException
            {
            out.writeLong(ImageStatus.serialVersionUID);
            out.writeLong(time);

            // Written as an object, so a null file survives a round trip here, unlike in write.
            out.writeObject(dataFile);
            
            out.writeBoolean(isImageCalibrated);
            out.writeBoolean(isImagePrimaryNormalized);
            out.writeBoolean(isImageSecondaryNormalized);
            out.writeBoolean(isImageCloudIndex);
            out.writeBoolean(isImageClearSkyGlobalIrradiance);
            out.writeBoolean(isImageGlobalHorizontalIrradiance);
            }
        
        /**
         * Must read fields in exactly writeObject's order; reading the booleans in any other order
         * would silently assign flags to the wrong operations.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
            {
            // Skips the version long without checking it.
            in.readLong();
            time = in.readLong();
            
            dataFile = (File) in.readObject();
            
            isImageCalibrated = in.readBoolean();
            isImagePrimaryNormalized = in.readBoolean();
            isImageSecondaryNormalized = in.readBoolean();
            isImageCloudIndex = in.readBoolean();
            isImageClearSkyGlobalIrradiance = in.readBoolean();
            isImageGlobalHorizontalIrradiance = in.readBoolean();

            }
    
        /**
         * Get the value for an operation command
         * @param operation
         * @return true -> operation is complete
         *         false -> operation has not been run
         */
        public boolean get(Operation operation)
            {
            // Maps the operation to its flag; NONE reaches the default and reports false. A null
            // operation throws NullPointerException at the switch.
            switch (operation)
                {
                case CALIBRATION:
                    return isImageCalibrated;
    
                case PRIMARY_NORMALIZATION:
                    return isImagePrimaryNormalized;
                    
                case SECONDARY_NORMALIZATION:
                    return isImageSecondaryNormalized;
                    
                case CLOUD_INDEX:
                    return isImageCloudIndex;
                    
                case IRRADIANCE_CLEAR_SKY:
                    return isImageClearSkyGlobalIrradiance;
                    
                case IRRADIANCE_GLOBAL_HORIZONTAL:
                    return isImageGlobalHorizontalIrradiance;
    
                default:
                    return false;
                }
            }
        
        /**
         * Get image file
         */
        public File getFile()
            {
            return dataFile;
            }
        
        /**
         * Get the time for the image
         */
        public long getTime()
            {
            return time;
            }
        
        /**
         * Set the status for an operation command
         * @param operation
         */
        public void set(Operation operation, boolean value)
            {
            // Uses the same mapping as get, with NONE ignored, so set(NONE, true) changes nothing
            // and get(NONE) still returns false.
            switch (operation)
                {
                case CALIBRATION:
                    isImageCalibrated = value;
                    break;
    
                case PRIMARY_NORMALIZATION:
                    isImagePrimaryNormalized = value;
                    break;
                    
                case SECONDARY_NORMALIZATION:
                    isImageSecondaryNormalized = value;
                    break;
                    
                case CLOUD_INDEX:
                    isImageCloudIndex = value;
                    break;
                    
                case IRRADIANCE_CLEAR_SKY:
                    isImageClearSkyGlobalIrradiance = value;
                    break;
                    
                case IRRADIANCE_GLOBAL_HORIZONTAL:
                    isImageGlobalHorizontalIrradiance = value;
                    break;
    
                default:
                break;
                }
            }
    
        /**
         * Set image file
         * @param newDataFile
         */
        public void setFile(File newDataFile)
            {
            dataFile = newDataFile;
            }
    
        /**
         * Set the time
         * @param newTime
         */
        public void setTime(long newTime)
            {
            time = newTime;
            }
        
        /**
         * Read image status from disk
         */
        public void read(DataInputStream in) throws IOException
            {
            // Consumes the version long written by write and ignores its value.
            in.readLong();
            time = in.readLong();

            // Rebuilds the File from the UTF path string that write emitted; only the path string
            // is carried across.
            dataFile = new File(in.readUTF());
            
            isImageCalibrated = in.readBoolean();
            isImagePrimaryNormalized = in.readBoolean();
            isImageSecondaryNormalized = in.readBoolean();
            isImageCloudIndex = in.readBoolean();
            isImageClearSkyGlobalIrradiance = in.readBoolean();
            isImageGlobalHorizontalIrradiance = in.readBoolean();
            }
        
        /**
         * Write image status to disk
         */
        public void write(DataOutputStream out) throws IOException
            {
            // Layout: version long, time long, UTF path, then six one-byte booleans, and read
            // consumes the same sequence. For a path "a.dat" the record is 8 + 8 + (2 length bytes
            // + 5) + 6 = 29 bytes.
            out.writeLong(ImageStatus.serialVersionUID);
            out.writeLong(time);
            
            // Throws NullPointerException if no file was set, for example after the no-argument
            // constructor followed only by setTime.
            out.writeUTF(dataFile.getPath());

            out.writeBoolean(isImageCalibrated);
            out.writeBoolean(isImagePrimaryNormalized);
            out.writeBoolean(isImageSecondaryNormalized);
            out.writeBoolean(isImageCloudIndex);
            out.writeBoolean(isImageClearSkyGlobalIrradiance);
            out.writeBoolean(isImageGlobalHorizontalIrradiance);
            }
        
        public String toString()
            {
            StringBuffer data = new StringBuffer();
            
            // Formats the time through Time; dataFile must be non-null here as well, or getPath on
            // the next line throws.
            data.append("Image time:              " + new Time(time));
            data.append("File:                    " + dataFile.getPath());
            data.append("Calibration:             " + isImageCalibrated);
            data.append("Primary Normalization:   " + isImagePrimaryNormalized);
            data.append("Secondary Normalization: " + isImageSecondaryNormalized);
            data.append("Cloud Index:             " + isImageCloudIndex);
            data.append("Clear Sky GHI:           " + isImageClearSkyGlobalIrradiance);
            data.append("Global Horizontal:       " + isImageGlobalHorizontalIrradiance);
    
            return data.toString();
            }
        }
