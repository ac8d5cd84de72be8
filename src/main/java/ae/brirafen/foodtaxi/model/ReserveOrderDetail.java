/*
 * Groups a list of Order objects under one uid, a name and a url, with a total count kept beside
 * them.
 */
package ae.brirafen.foodtaxi.model;

import java.util.ArrayList;
import java.util.List;

public class ReserveOrderDetail {

    private String UUID;
    private String name;
    private String url;
    /**
     * Stored separately and not derived from list.size(), so the two can differ unless the caller
     * keeps them in step.
     */
    private int totalOrders;
    private List<Order> list;

    public ReserveOrderDetail() {
        this.UUID = "";
        this.name = "";
        this.url = "";
        this.totalOrders = 0;
        // Starts as an empty list; getList returns the list itself, so callers can add to it in
        // place.
        this.list = new ArrayList<>();
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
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

    public int getTotalOrders() {
        return totalOrders;
    }

    public void setTotalOrders(int totalOrders) {
        this.totalOrders = totalOrders;
    }

    public List<Order> getList() {
        return list;
    }

    public void setList(List<Order> list) {
        this.list = list;
    }
}
