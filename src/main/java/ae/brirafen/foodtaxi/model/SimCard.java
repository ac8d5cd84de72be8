/*
 * A SIM card's number and who it is assigned to, both empty strings by default, in the same shape
 * as MotorBike.
 */
package ae.brirafen.foodtaxi.model;

public class SimCard {

    private String number;
    private String assignedTo;

    public SimCard() {
        this.number = "";
        this.assignedTo = "";
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }
}
