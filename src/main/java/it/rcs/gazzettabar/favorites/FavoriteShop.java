/*
 * Describes a favorite shop as a serializable set of address fields, an integer id, an optional
 * FavoritePoi position and a list of beacons, so whole instances can be persisted and compared by
 * value. FavoritesManager keys its map by getId and matches shops against coordinates through
 * getPoi. equals and hashCode let stored copies be compared field by field.
 */
package it.rcs.gazzettabar.favorites;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteShop implements Serializable {

    /**
     * Serves as the map key in FavoritesManager; a shop with a null id is stored under the
     * HashMap's null key.
     */
    private Integer id;
    private String address;
    private String banner;
    private String city;
    private String region;
    private String province;
    private String country;
    private Integer zipCode;

    private FavoritePoi poi;
    /**
     * Typed as a list of Object, so beacons take part in equals and hashCode only through their
     * own equals and hashCode, and each element must be serializable for the shop to be
     * serialized.
     */
    private ArrayList<Object> shopBeacons;

    public FavoritePoi getPoi() {
        return poi;
    }

    public void setPoi(FavoritePoi poi) {
        this.poi = poi;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "FavoriteShop{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", banner='" + banner + '\'' +
                ", city='" + city + '\'' +
                ", region='" + region + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", zipCode=" + zipCode +
                ", poi=" + poi +
                ", shopBeacons=" + shopBeacons +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteShop that = (FavoriteShop) o;

        // Compares all ten fields null-safely, the id included; the poi is compared through
        // FavoritePoi.equals, so identical coordinates count as equal positions.
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (banner != null ? !banner.equals(that.banner) : that.banner != null) return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (country != null ? !country.equals(that.country) : that.country != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (poi != null ? !poi.equals(that.poi) : that.poi != null) return false;
        if (province != null ? !province.equals(that.province) : that.province != null) return false;
        if (region != null ? !region.equals(that.region) : that.region != null) return false;
        if (shopBeacons != null ? !shopBeacons.equals(that.shopBeacons) : that.shopBeacons != null)
            return false;
        if (zipCode != null ? !zipCode.equals(that.zipCode) : that.zipCode != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field into the result with the 31 multiplier, nulls counting as 0; it covers
        // the same ten fields as equals, so equal shops hash alike even though the order differs.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (banner != null ? banner.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (region != null ? region.hashCode() : 0);
        result = 31 * result + (province != null ? province.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (zipCode != null ? zipCode.hashCode() : 0);
        result = 31 * result + (poi != null ? poi.hashCode() : 0);
        result = 31 * result + (shopBeacons != null ? shopBeacons.hashCode() : 0);
        return result;
    }


}
