/*
 * A customer's name and mobile with a single Zone, where Customer holds a list.
 */
package ae.brirafen.foodtaxi.model;

public class Customer_Info {

    private String name;
    private String mobile;
    private Zone zone;

    public Customer_Info() {
        this.name = "";
        this.mobile = "";
        // A default Zone rather than null, so getZone stays non-null until setZone(null) is
        // called.
        this.zone = new Zone();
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

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }
}
