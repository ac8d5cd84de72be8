/*
 * A driver's uid, name, mobile and picture url, all empty strings by default. The field and
 * accessor names keep their underscore, so the key picture_url stays as written when the object is
 * mapped by its fields or getters.
 */
package ae.brirafen.foodtaxi.model;

public class Driver_Info {

    private String uid;
    private String name;
    private String mobile;
    private String picture_url;

    public Driver_Info() {
        this.uid = "";
        this.name = "";
        this.mobile = "";
        this.picture_url = "";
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }
}
