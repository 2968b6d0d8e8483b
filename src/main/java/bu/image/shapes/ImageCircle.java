package bu.image.shapes;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.Vector;

/**
 * Returns the pixels of a circle clipped to the image, as [pixel][row,col].
 */
public class ImageCircle extends ImageShape {

    Shape circle;

    private int x;
    private int y;
    private double radius;
    
    // Constructor
    public ImageCircle( int x, int y, double radius ) {
    
        this.x = x;
        this.y = y;
        this.radius = radius;
    
        // Create the object
        circle = new Ellipse2D.Double( x, y, radius*2, radius*2 );
    } 
    
    public int[][] getRegion() throws Exception {
        
        // Figure out the bounds
        int left = (int)circle.getBounds2D().getMinX();      //left
        int upper = (int)circle.getBounds2D().getMinY();     //upper
        int right = (int)circle.getBounds2D().getMaxX();     //right
        int lower = (int)circle.getBounds2D().getMaxY();     //lower
        
        int pixel_count = 0;
        
        /* Save row and col indexes for all pixels contained within region.
           Use Vector structure to do this because we don't know in advance how many
           pixels will be inside */
        Vector pixels_int = new Vector();
        
        for(int c_y = upper; c_y <= lower; c_y++){
            
            Vector temp = new Vector();
            
            for(int c_x = left; c_x <= right; c_x++){
                
                // image uses 1-based inclusive bounds and has size 0 until setDimensions is
                // called, in which case the result is empty.
                if( circle.contains(c_x,c_y) && image.contains(c_x,c_y) ) { 
                    // add index ( row, col )
                    Integer[] temp2 = new Integer[2];
                    temp2[0] = c_y;     //row
                    temp2[1] = c_x;     //col
                    temp.add(temp2);
                    
                    pixel_count ++;
                }
                
            } // c_x
            
            if(!temp.isEmpty())
                pixels_int.add(temp);
            
        } // c_y
        
        // Now have enough info to create region array:
        // AS ARRAY
        int region[][] = new int[pixel_count][2];
        
        // Copy values to region array
        int index = 0;
        for( int v1 = 0; v1 < pixels_int.size(); v1++ ) {
            
            for( int v2 = 0; v2 < ((Vector)pixels_int.get(v1)).size(); v2++ ) {
                
                region[index][0] = ((Integer[])((Vector)pixels_int.get(v1)).get(v2))[0];
                region[index][1] = ((Integer[])((Vector)pixels_int.get(v1)).get(v2))[1];
                index ++;
            } // v2
        } // v1
        
        return region;
        
    } // end of getRegion()
    
} // class ImageCircle
