/*
 * A motorbike's number and who it is assigned to, both empty strings by default.
 */
package ae.brirafen.foodtaxi.model;

public class MotorBike {

    private String bikeNumber;
    private String assignedTo;

    public MotorBike() {
        this.bikeNumber = "";
        // An empty assignedTo is the default, the same value a bike with no assignee would carry.
        this.assignedTo = "";
    }

    public String getBikeNumber() {
        return bikeNumber;
    }

    public void setBikeNumber(String bikeNumber) {
        this.bikeNumber = bikeNumber;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }
}
