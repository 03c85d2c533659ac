// Stand-in for the Google-Directions-Android routing library (no registry here serves it).
package com.directions.route;

public abstract class AbstractRouting {
    public enum TravelMode {BIKING, DRIVING, WALKING, TRANSIT}

    public abstract void execute();
}
