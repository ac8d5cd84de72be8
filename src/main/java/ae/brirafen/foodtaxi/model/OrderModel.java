/*
 * Holds a subset of the order fields: ids, some timestamps, restaurant and driver info, status and
 * the food-ready flag. It has no accessors, and its empty constructor leaves Java defaults.
 */
package ae.brirafen.foodtaxi.model;

public class OrderModel {

    private String order_id;
    private String order_key;
    private long order_creation_date;
    private long picked_date;
    private long accepted_date;
    private long food_ready_date;
    private Restaurant_Info restaurant_info;
    private Driver_Info driver_info;
    private int order_status;
    private boolean food_ready;

    public OrderModel() {
    }

}
