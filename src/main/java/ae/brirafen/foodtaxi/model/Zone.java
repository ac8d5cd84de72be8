/*
 * A zone: an id, a zone number, an area name and code, an address and coordinates. It implements
 * Parcelable so it can travel in an Intent or Bundle. writeToParcel and the Parcel constructor
 * handle the seven fields in one fixed order.
 */
package ae.brirafen.foodtaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Zone implements Parcelable {

    private int id;
    private int zone_no;
    private String area_name;
    private int area_code;
    private String address;
    private double latitude;
    private double longitude;

    public Zone() {
        this.id = 0;
        this.zone_no = 0;
        this.area_name = "";
        this.area_code = 0;
        this.address = "";
        this.latitude = 0;
        this.longitude = 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one place without the other shifts every later read and corrupts the
     * zone.
     */
    protected Zone(Parcel in) {
        id = in.readInt();
        zone_no = in.readInt();
        area_name = in.readString();
        area_code = in.readInt();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZone_no() {
        return zone_no;
    }

    public void setZone_no(int zone_no) {
        this.zone_no = zone_no;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public int getArea_code() {
        return area_code;
    }

    public void setArea_code(int area_code) {
        this.area_code = area_code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Parcelable needs this public static field named CREATOR; unparcelling looks it up by name
     * and calls createFromParcel.
     */
    public static final Creator<Zone> CREATOR = new Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because a zone holds no file descriptors.
        return 0;
    }

    /**
     * The flags argument is not used, so the write is the same in every context.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(zone_no);
        parcel.writeString(area_name);
        parcel.writeInt(area_code);
        parcel.writeString(address);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }
}
