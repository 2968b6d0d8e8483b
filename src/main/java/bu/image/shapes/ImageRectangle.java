package bu.image.shapes;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class ImageRectangle extends ImageShape {
    
    public Shape rectangle;
    public PathIterator path;
    
    // Constructor
    public ImageRectangle( int x, int y, int width, int height, double angle) {
        
        // Create the object
        rectangle = new Rectangle2D.Double(0,-height/2,width,height);
        
        //rotate the rectangle
        AffineTransform transformation = new AffineTransform();
        // The rotation happens at the origin before the move, so the rectangle turns about (x,y).
        transformation.setToRotation(angle);
        rectangle = transformation.createTransformedShape(rectangle);
        
        //translate the rectangle
        AffineTransform transformation2 = new AffineTransform();
        transformation2.translate(x,y);
        rectangle = transformation2.createTransformedShape(rectangle);
        
    } 
    
    
    public int[][] getRegion() throws Exception {
        
        // Figure out the bounds
        int left = (int)rectangle.getBounds2D().getMinX();      //left
        int upper = (int)rectangle.getBounds2D().getMinY();     //upper
        int right = (int)rectangle.getBounds2D().getMaxX();     //right
        int lower = (int)rectangle.getBounds2D().getMaxY();     //lower
        
        int pixel_count = 0;
        
        /* Save row and col indexes for all pixels contained within region.
           Use Vector structure to do this because we don't know in advance how many
           pixels will be inside */
        
        Vector pixels_int = new Vector();
        
        for(int c_y = upper; c_y <= lower; c_y++) {
            
            Vector temp = new Vector();
            
            for(int c_x = left; c_x <= right; c_x++) {
                
                // image uses 1-based inclusive bounds; it is empty until setDimensions is called.
                if( rectangle.contains(c_x,c_y) && image.contains(c_x,c_y) ) {// add index ( row, col )
                    
                    Integer[] temp2 = new Integer[2];
                    temp2[0] = c_y;     //row
                    temp2[1] = c_x;     //col
                    temp.add(temp2);
                    
                    pixel_count ++;
                }
            } // c_x
            
            if( !temp.isEmpty() )
                pixels_int.add(temp);
            
        } // c_y
        
        // Now have enough info to create region array:
        // AS ARRAY
        int region[][] = new int[pixel_count][2];
        
        // Copy values to region array
        int index = 0;
        for( int v1 = 0; v1 < pixels_int.size(); v1 ++ ) {
            
            for( int v2 = 0; v2 < ((Vector)pixels_int.get(v1)).size(); v2 ++ ) {
                
                region[index][0] = ((Integer[])((Vector)pixels_int.get(v1)).get(v2))[0];
                region[index][1] = ((Integer[])((Vector)pixels_int.get(v1)).get(v2))[1];
                index ++;
            } // v2
        } // v1
        
        return region;
        
    } // end of getRegion()
    
    /**
     * Must be called before getNextPath, which otherwise hits a null path.
     */
    public void setPathIterator() {
        path = rectangle.getPathIterator(null);
    }
    
    public double[] getNextPath() {
        
        double[] temp = new double[6];
        
        // next() runs before currentSegment, so the first call returns the second segment and
        // skips the initial move-to. The six slots follow the PathIterator contract; line segments
        // fill only the first two.
        path.next();
        path.currentSegment(temp);
        
        return temp;      
    }
    
} // class ImageRectangle
