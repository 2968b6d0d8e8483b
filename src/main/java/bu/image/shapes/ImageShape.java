package bu.image.shapes;

/**
 * Subclasses report their pixels as [pixel][row,col], clipped by their own image.
 */
public abstract class ImageShape {
   
    public Image image = new Image();

    // Represents the size of the image.
    public class Image {       

        int width;
        int height;
        
        public void setDimensions( int width, int height ) {
            this.width = width;
            this.height = height;
        }
        
        public boolean contains( int x, int y ) {
            
            boolean ans = true;
            
            // Check for image boundaries.
            // Index of 1,1 means 1st row, 1st col, so the bounds are
            // shifted by 1 in both dimensions.
            if( x < 1 || y < 1 )
                ans = false;
            else if( x > this.width || y > this.height )
                ans = false;
            
            return ans;
        } // end contains
        
    } // Class Image
    
    
    abstract public int[][] getRegion() throws Exception;
    
} // ImageShape.java
