/*
 * Holds cancellation, customer, payment and attachment fields with no accessors. All of them start
 * null or false.
 */
package ae.brirafen.foodtaxi.model;

public class OrderDetailsModel {

    private boolean cancelled;
    private String cancel_reason;
    private Customer_Info customer_info;
    private PaymentDetails payment_details;
    private String attachment;


    public OrderDetailsModel() {
    }

}
