/*
 * Holds the app's custom C2D message permission name as a compile-time constant.
 */
package ae.brirafen.foodtaxi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ae.brirafen.foodtaxi.permission.C2D_MESSAGE";
  }
}
