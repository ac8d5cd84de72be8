/*
 * Describes a driver record: a personal number, check-in and check-out times, visa and passport
 * expiry times, nested MotorBike and SimCard objects, and a supervisor flag. The no-argument
 * constructor fills every field with a non-null default, so a fresh instance returns an empty
 * string and real nested objects rather than null. Setters store whatever they are given,
 * including null.
 */
package ae.brirafen.foodtaxi.model;

public class DriverDetailsModel {

    private String personalNumber;
    /**
     * All four time fields are longs. A fresh instance holds 0 in each until a setter or a mapper
     * fills them.
     */
    private long checkInTime;
    private long checkOutTime;
    private long visaExpiryDate;
    private long passportExpiryDate;
    private MotorBike motorBike;
    private SimCard simCard;
    private boolean supervisor;

    public DriverDetailsModel() {
        this.personalNumber = "";
        this.checkInTime = 0;
        this.checkOutTime = 0;
        this.visaExpiryDate = 0;
        this.passportExpiryDate = 0;
        // The nested objects are created eagerly, so callers can read through getMotorBike or
        // getSimCard on a new instance without a null check.
        this.motorBike = new MotorBike();
        this.simCard = new SimCard();
        this.supervisor = false;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }

    public long getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(long checkInTime) {
        this.checkInTime = checkInTime;
    }

    public long getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(long checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public long getVisaExpiryDate() {
        return visaExpiryDate;
    }

    public void setVisaExpiryDate(long visaExpiryDate) {
        this.visaExpiryDate = visaExpiryDate;
    }

    public long getPassportExpiryDate() {
        return passportExpiryDate;
    }

    public void setPassportExpiryDate(long passportExpiryDate) {
        this.passportExpiryDate = passportExpiryDate;
    }

    public MotorBike getMotorBike() {
        return motorBike;
    }

    /**
     * Stores the reference passed in; later changes to that object show through this one.
     */
    public void setMotorBike(MotorBike motorBike) {
        this.motorBike = motorBike;
    }

    public SimCard getSimCard() {
        return simCard;
    }

    public void setSimCard(SimCard simCard) {
        this.simCard = simCard;
    }

    public boolean isSupervisor() {
        return supervisor;
    }

    public void setSupervisor(boolean supervisor) {
        this.supervisor = supervisor;
    }
}
