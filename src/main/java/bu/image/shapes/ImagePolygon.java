package bu.image.shapes;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Vector;

/**
 * Returns the pixels inside a polygon clipped to the image, as [pixel][row,col].
 */
public class ImagePolygon extends ImageShape {
    
    Shape polygon;
    
    // Constructor that just gets a shape.  
    public ImagePolygon( int xpoints[], int ypoints[], int npoints ) {
        // No centring or rotation; the vertices are used exactly as given.
        polygon = new Polygon(xpoints,ypoints,npoints);
    }
    
    
    // Constructor
    // The midpoint of the first two points is moved to the specified new origin (x,y),
    // after rotating the polygon by angle.
    public ImagePolygon( int x, int y, int[] xpoints, int[] ypoints, int npoints, double angle ) {
        
        // Create the object
        polygon = new Polygon( xpoints, ypoints, npoints );
        
        //center the polygon on the midpoint of the first two points.
        int deltax = (xpoints[0]+xpoints[1])/2;
        int deltay = (ypoints[0]+ypoints[1])/2;
        ((Polygon)polygon).translate(-deltax,-deltay);
        
        //rotate the polygon
        AffineTransform transformation = new AffineTransform();
        // The rotation is about the origin, which now holds the midpoint, so the polygon turns
        // about that midpoint. It is moved to (x,y) only afterwards; reversing the order would
        // rotate it about the image origin.
        transformation.setToRotation(angle);
        polygon = transformation.createTransformedShape(polygon);
        
        //translate the polygon
        AffineTransform transformation2 = new AffineTransform();
        transformation2.translate(x,y);
        polygon = transformation2.createTransformedShape(polygon);
        
    } 
    
    
    public int[][] getRegion() throws Exception {
        
        // Figure out the bounds
        int left = (int)polygon.getBounds2D().getMinX();      //left
        int upper = (int)polygon.getBounds2D().getMinY();     //upper
        int right = (int)polygon.getBounds2D().getMaxX();     //right
        int lower = (int)polygon.getBounds2D().getMaxY();     //lower
        
        int pixel_count = 0;
        
        /* Save row and col indexes for all pixels contained within region.
           Use Vector structure to do this because we don't know in advance how many
           pixels will be inside */
        Vector pixels_int = new Vector();
        
        for(int c_y = upper; c_y <= lower; c_y++) {
            
            Vector temp = new Vector();
            
            for(int c_x = left; c_x <= right; c_x++) {
                
                // Same 1-based image bounds as ImageShape.Image; with dimensions unset, nothing
                // passes.
                if( image.contains(c_x,c_y) && polygon.contains(c_x,c_y) ) {
                    // add index ( row, col )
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
        for( int v1 = 0; v1 < pixels_int.size(); v1++ ) {
            
            for( int v2 = 0; v2 < ((Vector)pixels_int.get(v1)).size(); v2++ ) {
                
                region[index][0] = ((Integer[])((Vector)pixels_int.get(v1)).get(v2))[0];
                region[index][1] = ((Integer[])((Vector)pixels_int.get(v1)).get(v2))[1];
                index ++;
            } // v2
        } // v1
        
        return region;
        
    } // end of getRegion()
    
} // class ImagePolygon
