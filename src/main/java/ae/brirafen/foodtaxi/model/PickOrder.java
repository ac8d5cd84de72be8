/*
 * Mutable holder for one order's details: identifiers, order number and zone, assigned employee,
 * customer contact, restaurant name and logo, status and three timestamps. Each field starts at a
 * non-null default (empty string, zero or false), so an object read before it is filled gives
 * blanks instead of nulls. Accessors only store and return values, and no setter checks its
 * argument, so passing null replaces the default.
 */
package ae.brirafen.foodtaxi.model;

public class PickOrder {

    /**
     * String identifiers default to empty rather than null, so calls such as equals or isEmpty
     * work on them before any setter runs.
     */
    private String OrderID = "";
    private String RestaurantID = "";
    private String EmployeeID = "";
    /**
     * Order number and zone stay 0 until set, so a 0 here cannot be told apart from a real zero
     * value.
     */
    private long OrderNumber = 0;
    private long OrderZone = 0;
    private String EmployeeName = "";
    private String EmployeePicture = "";
    /**
     * The three timestamps are plain long values with 0 until set; nothing here ties PickedDate or
     * DeliveredDate to OrderCreated or checks their order.
     */
    private long OrderCreated = 0;
    private long DeliveredDate = 0;
    private long PickedDate = 0;
    private String CustomerName = "";
    private String CustomerPhone = "";
    private boolean OldLocation = false;
    private String RestaurantName = "";
    private String RestaurantLogo = "";
    /**
     * Status is a bare int with no range check; any value passed to setOrderStatus is stored as
     * given.
     */
    private int OrderStatus = 0;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getRestaurantID() {
        return RestaurantID;
    }

    public void setRestaurantID(String restaurantID) {
        RestaurantID = restaurantID;
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(String employeeID) {
        EmployeeID = employeeID;
    }

    public long getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(long orderNumber) {
        OrderNumber = orderNumber;
    }

    public long getOrderZone() {
        return OrderZone;
    }

    public void setOrderZone(long orderZone) {
        OrderZone = orderZone;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public void setEmployeeName(String employeeName) {
        EmployeeName = employeeName;
    }

    public String getEmployeePicture() {
        return EmployeePicture;
    }

    public void setEmployeePicture(String employeePicture) {
        EmployeePicture = employeePicture;
    }

    public long getOrderCreated() {
        return OrderCreated;
    }

    public void setOrderCreated(long orderCreated) {
        OrderCreated = orderCreated;
    }

    public long getDeliveredDate() {
        return DeliveredDate;
    }

    public void setDeliveredDate(long deliveredDate) {
        DeliveredDate = deliveredDate;
    }

    public long getPickedDate() {
        return PickedDate;
    }

    public void setPickedDate(long pickedDate) {
        PickedDate = pickedDate;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        CustomerPhone = customerPhone;
    }

    /**
     * The boolean accessor uses the is prefix, so JavaBeans-style tools see the property as
     * oldLocation.
     */
    public boolean isOldLocation() {
        return OldLocation;
    }

    public void setOldLocation(boolean oldLocation) {
        OldLocation = oldLocation;
    }

    public String getRestaurantName() {
        return RestaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        RestaurantName = restaurantName;
    }

    public String getRestaurantLogo() {
        return RestaurantLogo;
    }

    public void setRestaurantLogo(String restaurantLogo) {
        RestaurantLogo = restaurantLogo;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }
}
