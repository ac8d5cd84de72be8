package ae.brirafen.foodtaxi.model;

/**
 * A customer's point as LocationPresenterImpl keeps it: Customers/<id>/Latitude and /Longitude.
 * Public fields, so that the keys keep their capital letters.
 */
public class MyLocation {

    public double Latitude;
    public double Longitude;

    public MyLocation() {
        this.Latitude = 0;
        this.Longitude = 0;
    }
}
