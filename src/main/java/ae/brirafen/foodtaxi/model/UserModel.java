/*
 * The full profile of a signed-in user, which LoginSession saves as JSON and reads back. Besides
 * its identity and contact fields it carries a role name and id, block and status flags each with
 * a message, a City, and otherDetails, an untyped slot for the role's own details. Every field
 * gets a non-null default except otherDetails, which stays null.
 */
package ae.brirafen.foodtaxi.model;

public class UserModel {

    private String uId;
    private String fullName;
    private String userName;
    private String password;
    /**
     * The string LoginSession switches on: "Admin", "Restaurant", "Driver", "Accountant" or
     * "Developer"; any other value leaves otherDetails untyped after a restore.
     */
    private String userRole;
    private int roleId;
    private String contactNumber;
    private long createdOn;
    private String pictureUrl;
    private boolean blocked;
    private String blockMessage;
    private boolean status;
    private String statusMessage;
    private City city;
    /**
     * Declared as Object so that one class serves every role; after a Gson round trip it comes
     * back as a generic map until LoginSession re-reads it as the class for userRole.
     */
    private Object otherDetails;

    public UserModel() {
        this.uId = "";
        this.fullName = "";
        this.userName = "";
        this.password = "";
        this.userRole = "";
        this.roleId = 0;
        this.contactNumber = "";
        this.createdOn = 0;
        this.pictureUrl = "";
        this.blocked = false;
        this.blockMessage = "";
        this.status = false;
        this.statusMessage = "";
        // A default City with id 0 and an empty name, so getCity is non-null on a new object.
        this.city = new City();
        this.otherDetails = null;
    }

    /**
     * The accessors getuId and setuId keep the field's lower-case u as written.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getBlockMessage() {
        return blockMessage;
    }

    public void setBlockMessage(String blockMessage) {
        this.blockMessage = blockMessage;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Object getOtherDetails() {
        return otherDetails;
    }

    public void setOtherDetails(Object otherDetails) {
        this.otherDetails = otherDetails;
    }
}
