/*
 * A restaurant's uid, name, phone and picture url, plus its role details as a
 * RestaurantDetailsModel, the class LoginSession uses for the "Restaurant" role.
 */
package ae.brirafen.foodtaxi.model;

public class Restaurant_Info {

    private String uid;
    private String name;
    private String phone;
    private String picture_url;
    private RestaurantDetailsModel other_details;

    public Restaurant_Info() {
        this.uid = "";
        this.name = "";
        this.phone = "";
        this.picture_url = "";
        // A fresh details object rather than null, so getOther_details() can be read without a
        // null check until setOther_details(null) is called.
        this.other_details = new RestaurantDetailsModel();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public RestaurantDetailsModel getOther_details() {
        return other_details;
    }

    public void setOther_details(RestaurantDetailsModel other_details) {
        this.other_details = other_details;
    }
}
