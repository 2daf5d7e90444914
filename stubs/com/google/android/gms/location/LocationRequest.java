// Stand-in for Google Play services' LocationRequest (not served): how fixes are asked for.
package com.google.android.gms.location;

public class LocationRequest {

    /** 100 asks for high accuracy; the default, 102, for balanced power and accuracy. */
    int priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
