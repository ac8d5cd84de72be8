/*
 * Mutable holder for a restaurant's license and TRN numbers, landline, discount, one rate for each
 * of five zones, an origin point and an address. Strings start empty, floats at 0, and originPoint
 * and address at fresh default objects, so none is null until a setter is given null.
 */
package ae.brirafen.foodtaxi.model;

/**
 * Model to store restaurant details
 */

public class RestaurantDetailsModel {
    private String licenseNo = "";
    private String trnNo = "";
    private float discount = 0.0f;
    private String landLineNumber = "";
    /**
     * The zone rates are independent floats with no range check and no ordering rule between them.
     */
    private float z1Rate = 0.0f;
    private float z2Rate = 0.0f;
    private float z3Rate = 0.0f;
    private float z4Rate = 0.0f;
    private float z5Rate = 0.0f;
    /**
     * Getters return these objects themselves rather than copies, so changes made through
     * getOriginPoint or getAddress alter this model.
     */
    private Zone originPoint = new Zone();
    private Address address = new Address();

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getTrnNo() {
        return trnNo;
    }

    public void setTrnNo(String trnNo) {
        this.trnNo = trnNo;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public String getLandLineNumber() {
        return landLineNumber;
    }

    public void setLandLineNumber(String landLineNumber) {
        this.landLineNumber = landLineNumber;
    }

    public float getZ1Rate() {
        return z1Rate;
    }

    public void setZ1Rate(float z1Rate) {
        this.z1Rate = z1Rate;
    }

    public float getZ2Rate() {
        return z2Rate;
    }

    public void setZ2Rate(float z2Rate) {
        this.z2Rate = z2Rate;
    }

    public float getZ3Rate() {
        return z3Rate;
    }

    public void setZ3Rate(float z3Rate) {
        this.z3Rate = z3Rate;
    }

    public float getZ4Rate() {
        return z4Rate;
    }

    public void setZ4Rate(float z4Rate) {
        this.z4Rate = z4Rate;
    }

    public float getZ5Rate() {
        return z5Rate;
    }

    public void setZ5Rate(float z5Rate) {
        this.z5Rate = z5Rate;
    }

    public Zone getOriginPoint() {
        return originPoint;
    }

    public void setOriginPoint(Zone originPoint) {
        this.originPoint = originPoint;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
