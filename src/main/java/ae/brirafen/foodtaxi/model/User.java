/*
 * A user reduced to a uid and a picture url, both empty by default, where UserModel holds the full
 * profile.
 */
package ae.brirafen.foodtaxi.model;

public class User {

    private String uid;
    private String pictureUrl;

    public User() {
        this.uid = "";
        this.pictureUrl = "";
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
