/*
 * A restaurant reduced to its uid and a logo string, both empty by default.
 */
package ae.brirafen.foodtaxi.model;

public class Restaurant {

    private String uid;
    private String logo;

    public Restaurant() {
        this.uid = "";
        this.logo = "";
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
