/*
 * A city as an id and a name; a new UserModel starts with one holding id 0 and an empty name.
 */
package ae.brirafen.foodtaxi.model;

public class City {

    private int city_id;
    private String city_name;

    public City() {
        this.city_id = 0;
        this.city_name = "";
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
