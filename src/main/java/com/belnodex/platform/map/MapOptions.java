/*
 * Holds map settings: icon, cluster size, anchorX, text colour, title, snippet and start
 * coordinates. The nested builder fills one instance through chained calls, and build hands back
 * that same instance. ClusterMapFragment reads the icon, anchorX and coordinates from it.
 */
package com.belnodex.platform.map;

import android.graphics.drawable.Drawable;

public class MapOptions {
    /**
     * ClusterIconProvider casts this to BitmapDrawable, so an icon meant for clustering must be
     * one.
     */
    private Drawable icon;
    private int clusterSize;
    /**
     * ClusterMapFragment uses this as the start zoom level of the camera.
     */
    private float anchorX;
    private int textColor;
    private String title;
    private String snippet;
    /**
     * Together with longitude, this gives the start target of the camera.
     */
    private double latitude;
    private double longitude;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getClusterSize() {
        return clusterSize;
    }

    public void setClusterSize(int clusterSize) {
        this.clusterSize = clusterSize;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Each with method sets one field on the wrapped instance and returns this, so calls can be
     * chained.
     */
    public static class MapOptionsBuilder {

        private MapOptions options;

        public MapOptionsBuilder() {
            options = new MapOptions();
        }

        /**
         * This returns the wrapped object itself, not a copy. Builder calls made after build still
         * change it, and calling build again returns the same instance.
         */
        public MapOptions build() {
            return options;
        }

        public MapOptionsBuilder withClusterSize(int clusterSize) {
            options.setClusterSize(clusterSize);
            return this;
        }


        public MapOptionsBuilder withTextColor(int color) {
            options.setTextColor(color);
            return this;
        }

        public MapOptionsBuilder withAnchorX(float anchorX) {
            options.setAnchorX(anchorX);
            return this;
        }

        public MapOptionsBuilder withLatitude(double latitude) {
            options.setLatitude(latitude);
            return this;
        }

        public MapOptionsBuilder withLongitude(double longitude) {
            options.setLongitude(longitude);
            return this;
        }

        public MapOptionsBuilder withIcon(Drawable icon) {
            options.setIcon(icon);
            return this;
        }

        public MapOptionsBuilder withTitle(String title) {
            options.setTitle(title);
            return this;
        }

        public MapOptionsBuilder withSnippet(String snippet) {
            options.setSnippet(snippet);
            return this;
        }
    }
}
