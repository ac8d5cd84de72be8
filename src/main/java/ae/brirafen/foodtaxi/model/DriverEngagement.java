/*
 * A uid, a name and a url with an order count; the strings start empty and the count starts at
 * zero.
 */
package ae.brirafen.foodtaxi.model;

public class DriverEngagement {

    private String uid;
    private String name;
    private String url;
    private int orderCount;

    public DriverEngagement() {
        this.uid = "";
        this.name = "";
        this.url = "";
        this.orderCount = 0;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrderCount() {
        return orderCount;
    }

    /**
     * Stores any value, negative ones included, and nothing here checks it.
     */
    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}
