// Stand-in for android-maps-extensions' ClusteringSettings (not served): kept by the map; markers are
// not drawn, so none is grouped.
package com.androidmapsextensions;

public class ClusteringSettings {

    private double clusterSize;
    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        this.clusterOptionsProvider = provider;
        return this;
    }
}
