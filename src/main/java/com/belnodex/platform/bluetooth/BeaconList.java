/*
 * Serializable wrapper that carries a list of beacon detections as one object; the list starts
 * empty rather than null.
 */
package com.belnodex.platform.bluetooth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeaconList implements Serializable {
    private List<BeaconInfo> beacons = new ArrayList<>();

    public List<BeaconInfo> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<BeaconInfo> beacons) {
        this.beacons = beacons;
    }
}
