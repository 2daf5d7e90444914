/*
 * Holds one shop's map position and postal details as filled by ShopMapManager.parseMerchants,
 * which sets every field except resourceIcon. All fields are boxed types and stay null until set.
 */
package it.rcs.gazzettabar.maps;

public class Poi {

    /**
     * Boxed, so an unset value is null; ShopMapManager unboxes these into a LatLng, which throws
     * NullPointerException on null. The same two values, joined as text, form its marker key, e.g.
     * 45.46 and 9.19 give "45.46_9.19".
     */
    private Double latitude;
    private Double longitude;
    private Integer resourceIcon;
    private String banner;
    private String address;
    private String city;
    private Integer id;
    private String region;
    private String zipCode;

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getProvince() {
        return province;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    private String country;
    private String province;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitudine) {
        this.latitude = latitudine;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Prints only the position, icon, banner, address, city and id; region, province, zip code and
     * country are left out of the text.
     */
    @Override
    public String toString() {
        return "Poi{" +
                "latitudine=" + latitude +
                ", longitude=" + longitude +
                ", resourceIcon=" + resourceIcon +
                ", banner='" + banner + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", id=" + id +
                '}';
    }
}
