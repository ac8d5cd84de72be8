/*
 * A payment method name and amount, with a flag for whether it was changed and a reason text.
 */
package ae.brirafen.foodtaxi.model;

public class PaymentMethod {

    private String method;
    /**
     * A float, so an amount such as 0.1 is kept only approximately.
     */
    private float amount;
    /**
     * changed and whyChanged are set independently, and nothing ties a reason to changed being
     * true.
     */
    private boolean changed;
    private String whyChanged;

    public PaymentMethod() {
        this.method = "";
        this.amount = 0;
        this.changed = false;
        this.whyChanged = "";
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getWhyChanged() {
        return whyChanged;
    }

    public void setWhyChanged(String whyChanged) {
        this.whyChanged = whyChanged;
    }
}
