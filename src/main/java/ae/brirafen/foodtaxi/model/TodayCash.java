/*
 * Mutable holder for one named entry's daily summary: picture URL, online and cash order counts,
 * and online, cash and credit card amounts.
 */
package ae.brirafen.foodtaxi.model;

public class TodayCash {

    /**
     * No field is initialized, so name and pictureUrl are null and the counts and amounts are 0
     * until set; no total across payment types is kept.
     */
    private String name;
    private String pictureUrl;
    private int onLineOrders;
    private int cashOrders;
    private float onLineAmount;
    private float cashAmount;
    private float creditCard;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getOnLineOrders() {
        return onLineOrders;
    }

    public void setOnLineOrders(int onLineOrders) {
        this.onLineOrders = onLineOrders;
    }

    public int getCashOrders() {
        return cashOrders;
    }

    public void setCashOrders(int cashOrders) {
        this.cashOrders = cashOrders;
    }

    public float getOnLineAmount() {
        return onLineAmount;
    }

    public void setOnLineAmount(float onLineAmount) {
        this.onLineAmount = onLineAmount;
    }

    public float getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(float cashAmount) {
        this.cashAmount = cashAmount;
    }

    public float getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(float creditCard) {
        this.creditCard = creditCard;
    }
}
