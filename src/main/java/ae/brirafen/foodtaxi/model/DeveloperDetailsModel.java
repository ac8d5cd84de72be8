/*
 * Details for the "Developer" role: one personal number, empty by default, which LoginSession
 * restores from a saved profile's otherDetails.
 */
package ae.brirafen.foodtaxi.model;

public class DeveloperDetailsModel {

    private String personalNumber;

    public DeveloperDetailsModel() {
        this.personalNumber = "";
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }
}
