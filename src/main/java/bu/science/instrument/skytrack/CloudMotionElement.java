/*
 * Holds one cloud-motion record: a time, a speed and a fraction and height. The speed has a mean
 * value and azimuth, plus u and v components each in m/s and in pixels per image interval.
 * toString gives one labelled line per value.
 */
package bu.science.instrument.skytrack;

import bu.util.Time;

public class CloudMotionElement {
    
    public Time time;
    public Speed speed;
    public double fraction;
    public double height;
    
    /**
     * Creates the speed and time objects so their fields can be set straight away; fraction and
     * height start at 0.0.
     */
    public CloudMotionElement() {
        this.speed = new Speed();
        this.time = new Time();
    }

    /**
     * Speed, Mean and Velocity are inner classes, so creating one outside this code needs an
     * enclosing instance, as in element.new Speed().
     */
    public class Speed {
        
        public Mean mean;
        public Velocity u;
        public Velocity v;
        
        public Speed() {
            this.mean = new Mean();
            this.u = new Velocity();
            this.v = new Velocity();
        }

        public class Mean {
            public double val;
            public double azimuth;
        }

        public class Velocity {
            public double val;      //Units of m/s
            public double pixel;    //Units of pixels/image interval
        }
    }
    
    @Override
    public String toString() {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("time                "      + this.time                         +"\n");
        sBuf.append("speed.mean.val:     "      + this.speed.mean.val               +"\n");
        sBuf.append("speed.mean.azimuth: "      + this.speed.mean.azimuth           +"\n");
        sBuf.append("speed.u.pixel       "      + this.speed.u.pixel                +"\n");
        sBuf.append("speed.u.val         "      + this.speed.u.val                  +"\n");
        sBuf.append("speed.v.pixel       "      + this.speed.v.pixel                +"\n"); 
        sBuf.append("speed.v.val         "      + this.speed.v.val                  +"\n");
        sBuf.append("fraction            "      + this.fraction                     +"\n");
        sBuf.append("height              "      + this.height                       +"\n");
        
        return sBuf.toString();
    }
}
