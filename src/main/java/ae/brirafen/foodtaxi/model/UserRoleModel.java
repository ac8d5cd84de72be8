/*
 * Role names as string constants and as an enum; each enum constant's name() equals its string,
 * e.g. Roles.Driver.name() is "Driver", while ROLE_ALL has no enum counterpart.
 */
package ae.brirafen.foodtaxi.model;

/**
 * Model to store user's role names
 */

public class UserRoleModel {

    public static final String ROLE_ALL = "All";
    public static final String ROLE_ADMIN = "Admin";
    public static final String ROLE_DRIVER = "Driver";
    public static final String ROLE_RESTAURANT = "Restaurant";
    public static final String ROLE_ACCOUNTANT = "Accountant";
    public static final String ROLE_DEVELOPER = "Developer";

    public enum Roles {
        Admin, Restaurant, Driver, Accountant, Developer
    }

}
