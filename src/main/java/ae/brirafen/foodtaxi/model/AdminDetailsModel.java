/*
 * Details for the "Admin" role: one personal number, empty by default, which LoginSession restores
 * from a saved profile's otherDetails.
 */
package ae.brirafen.foodtaxi.model;

public class AdminDetailsModel {

    private String personalNumber;

    public AdminDetailsModel() {
        this.personalNumber = "";
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }
}
