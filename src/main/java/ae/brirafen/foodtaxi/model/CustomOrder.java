/*
 * Mutable holder for a name, an image URL, an integer order status and two integer totals, each
 * with a getter and setter. A new instance has null strings and zero numbers. Field names start
 * with a capital letter, while the accessors use the usual get and set prefixes.
 */
package ae.brirafen.foodtaxi.model;

public class CustomOrder {
    private String Name;
    private int Total;
    private String ImageUrl;
    private int OrderStatus;
    private int TotalOfAll;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public int getTotalOfAll() {
        return TotalOfAll;
    }

    public void setTotalOfAll(int totalOfAll) {
        TotalOfAll = totalOfAll;
    }
}
