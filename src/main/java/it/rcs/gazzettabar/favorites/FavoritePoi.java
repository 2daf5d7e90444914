/*
 * Holds a shop's coordinate pair as nullable boxed doubles. It is serializable so it can be stored
 * inside a FavoriteShop, and it has value-based equals and hashCode so two instances with the same
 * coordinates compare equal.
 */
package it.rcs.gazzettabar.favorites;

import java.io.Serializable;

public class FavoritePoi   implements Serializable {

    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "FavoritePoi{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavoritePoi that = (FavoritePoi) o;

        // Each coordinate matches when both are null or both are equal by Double.equals, so a null
        // latitude matches only another null latitude.
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) return false;
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 * hash(latitude) + hash(longitude), with null counting as
        // 0, which keeps it consistent with equals.
        int result = latitude != null ? latitude.hashCode() : 0;
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }
}
