/*
 * Reads the beacons array of a JSON object into BeaconInfo entries, each with a uuid, a major and
 * a minor.
 */
package it.rcs.gazzettabar.util;

import com.belnodex.platform.bluetooth.BeaconInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconParser {

    public static ArrayList<BeaconInfo> parseBeacons(JSONObject json) {
        ArrayList<BeaconInfo> list = new ArrayList<BeaconInfo>();
        try {
            JSONArray array = json.getJSONArray("beacons");
            for (int i=0; i<array.length(); i++) {
                BeaconInfo beaconInfo = new BeaconInfo();
                JSONObject arrayObj = array.getJSONObject(i);
                beaconInfo.setUiid(arrayObj.getString("uuid"));
                beaconInfo.setMajor(arrayObj.getInt("major"));
                beaconInfo.setMinor(arrayObj.getInt("minor"));
                list.add(beaconInfo);
            }
        } catch (JSONException ex) { }

        return list;
    }
}
