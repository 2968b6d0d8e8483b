package bu.image.classification;

import bu.io.File_bu;
import bu.util.Parser;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

/**
 * A region in an image.
 */
public class ImageRegion {

    /**
     * Shared by every ImageRegion; turning it on makes region_rect print to both stderr and stdout
     * for all instances.
     */
    private static boolean debug = false;

    public File image = null;
    public int type = 0;

    private Point bottom_right;
    private Point top_left = new Point(0,0);

    /**
     * Read only when isCorners is true; box regions use top_left and bottom_right instead.
     */
    private Point[] corners;
    private int image_width;
    private int image_height;
    private boolean isCorners;

    /**
     * Constructor.
     */
    public ImageRegion() {

        bottom_right = new Point(0,0);

        corners = new Point[4];
        for( int i = 0; i < corners.length; i ++ )
            corners[i] = new Point(0,0);

        isCorners = false;

    }

    public static void debug_off() {
        debug = false;
    }

    public static void debug_on() {
        debug = true;
    }

    /**
     * Returns a three dimensional array containing the Row,col indexes to the image of
     * the selected region.
     *
     * @return Indexes to image region.
     * @throws Exception Invalid region.
     */
     public int[][][] region() throws Exception {
         // Corner regions and box regions return different array shapes, so callers must loop over
         // both of the first two dimensions.
         if( isCorners )
             return region_rect();

         else // region is a regular box
             return region_box();
     }


    /**
     * Returns a three dimensional array containing the rows,col indexes to the image of
     * the selected region.
     *
     * @return Indexes to image region.
     * @throws Exception Invalid region.
     */
    private int[][][] region_box() throws Exception {

        int[][][] region = null;

        int left_col = (int)top_left.getX();
        int top_row = (int)top_left.getY();
        int right_col = (int)bottom_right.getX();
        int bottom_row = (int)bottom_right.getY();

        int num_rows,num_cols;

        // Bounds are inclusive and Point x is the column. For example, top_left (2,3) and
        // bottom_right (4,5) give rows 3..5 and cols 2..4, a 3x3 region. Box regions are not
        // clipped to the image size.
        num_rows = bottom_row - top_row + 1;
        num_cols = right_col - left_col + 1;

        // An inverted box throws here, while numRows and numCols just return a count of zero or
        // less.
        if (num_rows < 1 || num_cols < 1) {
            throw new Exception("Invalid ImageRegion");
        }

        region = new int[num_rows][num_cols][2];

        for (int r=0; r<num_rows; r++) {
            for (int c=0; c<num_cols; c++) {
                // Row,col indexes.
                region[r][c][0] = top_row + r;
                region[r][c][1] = left_col + c;
            }
        }

        return region;
    }


    /**
     * Returns a three dimensional array containing the rows,col indexes to the image of
     * the selected region -- for rectangular regions.
     *
     * @return Indexes to image region.
     * @throws Exception Invalid region.
     */
    private int[][][] region_rect() throws Exception {

        int[][][] region = null;

        // Only the lengths of edges 0→1 and 1→2 are used. Which side of edge 0→1 corner 2 lies on
        // is ignored, and corners[3] is never read.
        double width = corners[0].distance(corners[1]);
        double height = corners[1].distance(corners[2]);

        Shape r = new Rectangle2D.Double(0,0,width,height);

        if( debug )
            System.err.println("\n\n Theta: " + Math.atan2(corners[1].getY() - corners[0].getY(), corners[1].getX() - corners[0].getX()) + "\n");

        double delta_y = corners[1].getY() - corners[0].getY();
        double delta_x = corners[1].getX() - corners[0].getX();
        double angle = Math.atan2(delta_y,delta_x);

        //rotate the rectangle
        AffineTransform transformation = new AffineTransform();
        // The rectangle is rotated while it still sits at the origin, so it turns about corner 0's
        // future position. Translating first would swing it around the image origin. Local +y
        // becomes the edge direction turned +90°, so the height always falls on that side of edge
        // 0→1.
        transformation.setToRotation(angle);
        r = transformation.createTransformedShape(r);

        //translate the rectangle to the first corner
        AffineTransform transformation2 = new AffineTransform();
        transformation2.translate(corners[0].getX(),corners[0].getY());
        r = transformation2.createTransformedShape(r);

        if( debug ) {
            System.out.println("Frame Corner 1: ("+r.getBounds2D().getMinX()+","+r.getBounds2D().getMinY()+")");
            System.out.println("Frame Corner 2: ("+r.getBounds2D().getMaxX()+","+r.getBounds2D().getMaxY()+")");
            System.out.println("Corner: ("+r.getBounds2D().getX()+","+r.getBounds2D().getY()+")");
        }

        //figure out the new bounds
        int left = (int)r.getBounds2D().getMinX();
        int upper = (int)r.getBounds2D().getMinY();
        int right = (int)r.getBounds2D().getMaxX();
        int lower = (int)r.getBounds2D().getMaxY();

        int pixel_count = 0;

        /* save row and col indexes for all pixels contained within region
           Use Vector structure to do this because we don't know in advance how many
           pixels will be inside */
        Vector pixels_int = new Vector();

        for(int c_y = upper; c_y <= lower; c_y++){

            Vector temp = new Vector();

            for(int c_x = left; c_x <= right; c_x++){

                // Shape.contains tests the integer point itself. Java2D counts a point on the
                // right or bottom edge as outside, so an upright w-wide rectangle yields w
                // columns, not w+1. If setImageSize was never called, image_width and image_height
                // are 0 and no pixel passes.
                if( r.contains(c_x,c_y) && imageContains(c_x,c_y) ) { // add index ( row, column )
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

        if( debug )
            System.out.println("Pixel Count:" + pixel_count );

        // now have enough info to create region array.
        region = new int[pixel_count][1][2];

        // copy values to region array.
        int index = 0;
        for( int vec1 = 0; vec1 < pixels_int.size(); vec1 ++ ) {

            for( int vec2 = 0; vec2 < ((Vector)pixels_int.get(vec1)).size(); vec2 ++ ) {

                region[index][0][0] = ((Integer[])((Vector)pixels_int.get(vec1)).get(vec2))[0];
                region[index][0][1] = ((Integer[])((Vector)pixels_int.get(vec1)).get(vec2))[1];
                index ++;

            } // vec2
        } // vec1

        return region;

    } // end region_rect()


    public int numRows() throws Exception {
        
        int num_rows = -1;
        
        // Row counts only make sense for box regions; corner regions throw.
        if( isCorners )
           throw new Exception("Invalid ImageRegion for numRows()");
        
        else {
            int top_row = (int)top_left.getY();
            int bottom_row = (int)bottom_right.getY();
            num_rows = bottom_row - top_row + 1;
        }
        
        return num_rows;

    } 


    /**
     * Returns the number of columns in this region.
     *
     * @return Number of columns in region.
     */
    public int numCols() throws Exception {

        int num_cols = -1;

        // Same rule as numRows: corner regions throw.
        if( isCorners )
           throw new Exception("Invalid ImageRegion for numCols()");

        else {
            int left_col = (int)top_left.getX();
            int right_col = (int)bottom_right.getX();
            num_cols = right_col - left_col + 1;
        }

        return num_cols;

    } 


    /**
     * 1-based index. Corner regions accept 1..4 and throw outside that range. Box regions map 1 to
     * top_left and 2 to bottom_right and return null otherwise. The stored Point itself is
     * returned, so changing it changes the region.
     */
    public Point getPoint( int which_point ) {

        Point ans = null;

        if( isCorners )
           ans = corners[which_point-1];

        else { // use top_left and bottom_right
            if( which_point == 1 )
                ans = this.top_left;

            else if( which_point == 2 )
                ans = this.bottom_right;
        }

        return ans;
    }


    public void setImageSize( int width, int height ) {
        image_width = width;
        image_height = height;
    }


    /**
     * 0-based bounds: x in [0,width) and y in [0,height). ImageShape.Image uses 1-based bounds
     * instead.
     */
    public boolean imageContains( int x, int y ) {
        boolean ans = true;

        // check for image boundaries
        if( x < 0 || y < 0)
            ans = false;

        else if( x >= image_width || y >= image_height )
            ans = false;

        return ans;
    }


    /**
     * Reads the indicated file and returns the image regions in that file.  All file
     * paths are relative to the indicated directory.
     *
     * @param dir      Directory in which the file resides and all paths are relative to.
     * @param filename The filename.
     * @return An array of the ImageRegions in the file.
     * @throws Exception Problem with the file.
     */
    public static ImageRegion[] readFile(String dir, String filename) throws Exception {

        File df = new File(dir);
        // Both the directory and the file, and each image named inside it, are resolved relative
        // to dir.
        if (!df.exists()) {
            throw new Exception("Incoming directory does not exist");
        }

        // Given the directory and the filename, find the file.
        String full_path = File_bu.findFileInDirectory(filename,dir);
        if (full_path == null) {
            String message="";
            message += "Could not find specified file:   "+filename+"\n";
            message += "In directory:"+"   "+dir+"\n";
            throw new Exception(message);
        }

        File f = new File(full_path);
        if (!f.exists()) {
            throw new Exception("File of ImageRegions does not exist");
        }

        Vector temp = new Vector();
        String line;
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {

            // Blank lines and lines starting with '#' after trimming are skipped. Every other line
            // must split on commas into at least 6 non-empty tokens.
            while ((line = br.readLine()) != null ) {

                line = line.trim();
                if (line.length() == 0) {
                    continue;  // Empty.
                }
                if (line.charAt(0) == '#') {
                    continue;  // Comment.
                }

                line = Parser.removeExcessSpaces(line);
                String[] st = Parser.removeEmptyElements(line.split(","));

                if (st.length < 6) {
                    throw new Exception("Not enough tokens on line (ImageRegion.readFile)");
                }

                ImageRegion ob = new ImageRegion();

                ob.image = new File(File_bu.findFileInDirectory(st[0],dir));
                if (!ob.image.exists()) {
                    throw new Exception("Image file does not exist (ImageRegion.readFile)");
                }

                // Non-numeric type or coordinate tokens throw NumberFormatException.
                ob.type = Integer.valueOf(st[1]);

                if( st.length == 6 ) {
                    // ob should be of form: Image,Type,col1,row1,col2,row2
                    ob.top_left = new Point(Integer.valueOf(st[2]),Integer.valueOf(st[3]));
                    ob.bottom_right = new Point(Integer.valueOf(st[4]),Integer.valueOf(st[5]));
                }

                else if( st.length == 10 ) {
                    // ob should be of form: Image,Type,x1,y1,x2,y2,x3,y3,x4,y4
                    for( int count = 0; count < ob.corners.length; count ++ )
                        ob.corners[count] = new Point( Integer.valueOf(st[2*count+2]), Integer.valueOf(st[2*count+3]) );
                    ob.isCorners = true;
                }

                // setImageSize is not called here, so corner regions stay empty until the caller sets
                // the image size.
                temp.add(ob);
            }
        }
        ImageRegion[] irs = (ImageRegion[])temp.toArray(new ImageRegion[0]);

        return irs;
    }


    /**
     * Returns true if this region is given by its four corners rather than by a box.
     *
     * @return boolean
     */
    public boolean isShape() {

        boolean ans = false;

        if( isCorners )
           ans = true;

        else
           ans = false;

        return ans;

    } 


    /**
     * Reads back a pixel list that write wrote: one pixel a line, its values separated by commas.
     */
    public static int[][] read(Reader r) {

        Vector<int[]> pixels = new Vector<int[]>();
        BufferedReader br = new BufferedReader(r);
        try {
            String line;
            while ((line = br.readLine()) != null) {
                String[] st = Parser.removeEmptyElements(line.trim().split(","));
                if (st.length == 0) {
                    continue;  // Empty.
                }
                int[] pixel = new int[st.length];
                for (int i = 0; i < st.length; i++) {
                    pixel[i] = Integer.parseInt(st[i].trim());
                }
                pixels.add(pixel);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return pixels.toArray(new int[0][]);
    }

    /**
     * Writes a pixel list, such as the row,col pairs of a region: one pixel a line, its values
     * separated by commas.
     */
    public static void write(int[][] data, Writer w) {

        java.io.PrintWriter out = new java.io.PrintWriter(w);
        for (int[] pixel : data) {
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < pixel.length; i++) {
                line.append(i == 0 ? "" : ",").append(pixel[i]);
            }
            out.println(line);
        }
        out.flush();
    }

    @Override
    public String toString() {
        // Only the box corners are printed; for corner regions these stay at (0,0).
        String str = image + "\n";
        str += "\tType:" + type + "\n\t";
        str += "(" + (int)top_left.getX() + "," + (int)top_left.getY() + ") to ";
        str += "(" + (int)bottom_right.getX() + "," +(int)bottom_right.getY() + ")";
        return str;
    }
}
