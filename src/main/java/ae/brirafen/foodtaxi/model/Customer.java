/*
 * A customer's name and mobile with a list of zones, all starting empty.
 */
package ae.brirafen.foodtaxi.model;

import java.util.ArrayList;
import java.util.List;

public class Customer {

    private String name;
    private String mobile;
    private List<Zone> zone;

    public Customer() {
        this.name = "";
        this.mobile = "";
        // Starts as an empty list, so getZone is non-null unless setZone is given null; the list
        // itself is returned, so adding to it changes this customer.
        this.zone = new ArrayList<>();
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

    public List<Zone> getZone() {
        return zone;
    }

    public void setZone(List<Zone> zone) {
        this.zone = zone;
    }
}
