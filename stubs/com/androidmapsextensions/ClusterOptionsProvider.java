// Stand-in for android-maps-extensions' ClusterOptionsProvider (not served).
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {

    ClusterOptions getClusterOptions(List<Marker> markers);
}
