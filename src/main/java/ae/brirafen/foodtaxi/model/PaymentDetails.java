/*
 * Holds payment details for an order: an invoice number string, a list of PaymentMethod entries
 * and a verified flag. The constructor starts with invoice "0", an empty ArrayList and false.
 */
package ae.brirafen.foodtaxi.model;

import java.util.ArrayList;
import java.util.List;

public class PaymentDetails {

    private String invoice_no;
    private List<PaymentMethod> payment_methods;
    private boolean verified;

    public PaymentDetails() {
        // The invoice number is the string "0", not a number and not an empty string.
        this.invoice_no = "0";
        this.payment_methods = new ArrayList<>();
        this.verified = false;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    /**
     * Returns the live list, so adding or removing entries changes this object.
     */
    public List<PaymentMethod> getPayment_methods() {
        return payment_methods;
    }

    /**
     * Keeps the caller's list reference, including null.
     */
    public void setPayment_methods(List<PaymentMethod> payment_methods) {
        this.payment_methods = payment_methods;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
