/*
 * Models one delivery order. It has string ids, lifecycle timestamps, nested restaurant, customer
 * and driver info, billing fields, an integer status, food-ready and cancelled flags with a
 * reason, month and day query key strings, an attachment string and a city. The constructor gives
 * every field a non-null default: empty strings, zeros, false and fresh nested objects. OrderSort
 * reads order_creation_date to put the newest orders first. The class enforces nothing between its
 * fields; setting a flag does not set the matching timestamp, and the reverse is also true.
 */
package ae.brirafen.foodtaxi.model;

public class Order {

    private String order_id;
    private String order_key;
    /**
     * OrderSort wraps this value in java.util.Date, which treats it as milliseconds since the
     * epoch.
     */
    private long order_creation_date;
    /**
     * The picked, accepted, delivered, cancelled and food-ready times all start at 0 and change
     * only through their setters.
     */
    private long picked_date;
    private long accepted_date;
    private long delivered_date;
    private long cancelled_date;
    private long food_ready_date;
    private Restaurant_Info restaurant_info;
    private Customer_Info customer_info;
    private Driver_Info driver_info;
    private int bill_no;
    /**
     * Bill cost is a float, so amounts are held in binary floating point rather than as exact
     * decimals.
     */
    private float bill_cost;
    private String payment_method;
    /**
     * The status is a bare int; this class attaches no meaning to particular values.
     */
    private int order_status;
    private boolean food_ready;
    /**
     * This flag is independent of cancelled_date and cancel_reason; callers must set each one.
     */
    private boolean cancelled;
    private String cancel_reason;
    private PaymentDetails payment_details;
    /**
     * The month and day query keys are stored as given. Nothing here derives them from the
     * creation date.
     */
    private String month_query_key;
    private String day_query_key;
    private String attachment;
    private City city;


    /**
     * Because nested objects are built here, getters on a new order never return null. Setters can
     * still store null.
     */
    public Order() {
        this.order_id = "";
        this.order_key = "";
        this.order_creation_date = 0;
        this.picked_date = 0;
        this.accepted_date = 0;
        this.delivered_date = 0;
        this.cancelled_date = 0;
        this.food_ready_date = 0;
        this.restaurant_info = new Restaurant_Info();
        this.customer_info = new Customer_Info();
        this.driver_info = new Driver_Info();
        this.bill_no = 0;
        this.bill_cost = 0;
        this.payment_method = "";
        this.order_status = 0;
        this.food_ready = false;
        this.cancelled = false;
        this.cancel_reason = "";
        // A new PaymentDetails starts with invoice "0", an empty method list and verified false.
        this.payment_details = new PaymentDetails();
        this.month_query_key = "";
        this.day_query_key = "";
        this.attachment = "";
        this.city = new City();
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_key() {
        return order_key;
    }

    public void setOrder_key(String order_key) {
        this.order_key = order_key;
    }

    /**
     * OrderSort's comparator reads this getter for both orders it compares.
     */
    public long getOrder_creation_date() {
        return order_creation_date;
    }

    public void setOrder_creation_date(long order_creation_date) {
        this.order_creation_date = order_creation_date;
    }

    public long getPicked_date() {
        return picked_date;
    }

    public void setPicked_date(long picked_date) {
        this.picked_date = picked_date;
    }

    public long getAccepted_date() {
        return accepted_date;
    }

    public void setAccepted_date(long accepted_date) {
        this.accepted_date = accepted_date;
    }

    public long getDelivered_date() {
        return delivered_date;
    }

    public void setDelivered_date(long delivered_date) {
        this.delivered_date = delivered_date;
    }

    public long getCancelled_date() {
        return cancelled_date;
    }

    public void setCancelled_date(long cancelled_date) {
        this.cancelled_date = cancelled_date;
    }

    public long getFood_ready_date() {
        return food_ready_date;
    }

    public void setFood_ready_date(long food_ready_date) {
        this.food_ready_date = food_ready_date;
    }

    public Restaurant_Info getRestaurant_info() {
        return restaurant_info;
    }

    /**
     * The nested setters store the reference passed in, so the caller and the order share the same
     * object.
     */
    public void setRestaurant_info(Restaurant_Info restaurant_info) {
        this.restaurant_info = restaurant_info;
    }

    public Customer_Info getCustomer_info() {
        return customer_info;
    }

    public void setCustomer_info(Customer_Info customer_info) {
        this.customer_info = customer_info;
    }

    public Driver_Info getDriver_info() {
        return driver_info;
    }

    public void setDriver_info(Driver_Info driver_info) {
        this.driver_info = driver_info;
    }

    public int getBill_no() {
        return bill_no;
    }

    public void setBill_no(int bill_no) {
        this.bill_no = bill_no;
    }

    public float getBill_cost() {
        return bill_cost;
    }

    public void setBill_cost(float bill_cost) {
        this.bill_cost = bill_cost;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public boolean isFood_ready() {
        return food_ready;
    }

    public void setFood_ready(boolean food_ready) {
        this.food_ready = food_ready;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public PaymentDetails getPayment_details() {
        return payment_details;
    }

    public void setPayment_details(PaymentDetails payment_details) {
        this.payment_details = payment_details;
    }

    public String getMonth_query_key() {
        return month_query_key;
    }

    public void setMonth_query_key(String month_query_key) {
        this.month_query_key = month_query_key;
    }

    public String getDay_query_key() {
        return day_query_key;
    }

    public void setDay_query_key(String day_query_key) {
        this.day_query_key = day_query_key;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
