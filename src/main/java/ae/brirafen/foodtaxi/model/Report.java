/*
 * Report row keyed by uid and name, holding order counts and sale amounts for five zones plus
 * overall totals, and made Parcelable so Android components can pass it around. The Parcel
 * constructor and writeToParcel move the fourteen fields in one fixed order: uid, name, the five
 * zone counts, the five zone sales, total orders, then total sale. Adding, removing or reordering
 * a field means changing both places alike, or every later read shifts and values land in the
 * wrong fields.
 */
package ae.brirafen.foodtaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Report implements Parcelable {

    private String uid;
    private String name;
    private int zoneOneOrders;
    private int zoneTwoOrders;
    private int zoneThreeOrders;
    private int zoneFourOrders;
    private int zoneFiveOrders;
    private float zoneOneSale;
    private float zoneTwoSale;
    private float zoneThreeSale;
    private float zoneFourSale;
    private float zoneFiveSale;
    /**
     * Totals are stored on their own; setting a zone count or sale does not update totalOrders or
     * totalSale, so callers keep them consistent themselves.
     */
    private int totalOrders;
    private float totalSale;


    /**
     * The no-arg constructor leaves uid and name null and every number zero; Parcel.writeString
     * accepts null, so such an object can still be parceled.
     */
    public Report() {
    }

    /**
     * Reads each field back with the matching read call, in the order writeToParcel wrote it;
     * reading a float where an int was written would misinterpret the stored bytes.
     */
    protected Report(Parcel in) {
        uid = in.readString();
        name = in.readString();
        zoneOneOrders = in.readInt();
        zoneTwoOrders = in.readInt();
        zoneThreeOrders = in.readInt();
        zoneFourOrders = in.readInt();
        zoneFiveOrders = in.readInt();
        zoneOneSale = in.readFloat();
        zoneTwoSale = in.readFloat();
        zoneThreeSale = in.readFloat();
        zoneFourSale = in.readFloat();
        zoneFiveSale = in.readFloat();
        totalOrders = in.readInt();
        totalSale = in.readFloat();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getZoneOneOrders() {
        return zoneOneOrders;
    }

    public void setZoneOneOrders(int zoneOneOrders) {
        this.zoneOneOrders = zoneOneOrders;
    }

    public int getZoneTwoOrders() {
        return zoneTwoOrders;
    }

    public void setZoneTwoOrders(int zoneTwoOrders) {
        this.zoneTwoOrders = zoneTwoOrders;
    }

    public int getZoneThreeOrders() {
        return zoneThreeOrders;
    }

    public void setZoneThreeOrders(int zoneThreeOrders) {
        this.zoneThreeOrders = zoneThreeOrders;
    }

    public int getZoneFourOrders() {
        return zoneFourOrders;
    }

    public void setZoneFourOrders(int zoneFourOrders) {
        this.zoneFourOrders = zoneFourOrders;
    }

    public int getZoneFiveOrders() {
        return zoneFiveOrders;
    }

    public void setZoneFiveOrders(int zoneFiveOrders) {
        this.zoneFiveOrders = zoneFiveOrders;
    }

    public float getZoneOneSale() {
        return zoneOneSale;
    }

    public void setZoneOneSale(float zoneOneSale) {
        this.zoneOneSale = zoneOneSale;
    }

    public float getZoneTwoSale() {
        return zoneTwoSale;
    }

    public void setZoneTwoSale(float zoneTwoSale) {
        this.zoneTwoSale = zoneTwoSale;
    }

    public float getZoneThreeSale() {
        return zoneThreeSale;
    }

    public void setZoneThreeSale(float zoneThreeSale) {
        this.zoneThreeSale = zoneThreeSale;
    }

    public float getZoneFourSale() {
        return zoneFourSale;
    }

    public void setZoneFourSale(float zoneFourSale) {
        this.zoneFourSale = zoneFourSale;
    }

    public float getZoneFiveSale() {
        return zoneFiveSale;
    }

    public void setZoneFiveSale(float zoneFiveSale) {
        this.zoneFiveSale = zoneFiveSale;
    }

    public int getTotalOrders() {
        return totalOrders;
    }

    public void setTotalOrders(int totalOrders) {
        this.totalOrders = totalOrders;
    }

    public float getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(float totalSale) {
        this.totalSale = totalSale;
    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild Report
     * objects and arrays from a Parcel, so renaming it breaks unparceling.
     */
    public static final Creator<Report> CREATOR = new Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is not used; every field is written unconditionally.
        parcel.writeString(uid);
        parcel.writeString(name);
        parcel.writeInt(zoneOneOrders);
        parcel.writeInt(zoneTwoOrders);
        parcel.writeInt(zoneThreeOrders);
        parcel.writeInt(zoneFourOrders);
        parcel.writeInt(zoneFiveOrders);
        parcel.writeFloat(zoneOneSale);
        parcel.writeFloat(zoneTwoSale);
        parcel.writeFloat(zoneThreeSale);
        parcel.writeFloat(zoneFourSale);
        parcel.writeFloat(zoneFiveSale);
        parcel.writeInt(totalOrders);
        parcel.writeFloat(totalSale);
    }
}
