/*
 * An address text with its coordinates and a picture url, as a mutable bean whose no-argument
 * constructor sets empty strings and zero coordinates.
 */
package ae.brirafen.foodtaxi.model;

public class Address {

    private String address;
    private double latitude;
    private double longitude;
    private String frontPictureUrl;

    public Address() {
        this.address = "";
        // 0, 0 is the unset default, so the object cannot tell a real point at zero latitude and
        // longitude from no point at all.
        this.latitude = 0;
        this.longitude = 0;
        this.frontPictureUrl = "";
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getFrontPictureUrl() {
        return frontPictureUrl;
    }

    public void setFrontPictureUrl(String frontPictureUrl) {
        this.frontPictureUrl = frontPictureUrl;
    }
}
