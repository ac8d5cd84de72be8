/*
 * Holds an integer app version and a long update date, with getter and setter pairs named after
 * the snake_case fields. Both values start at zero.
 */
package ae.brirafen.foodtaxi.model;

public class ApplicationUpdate {

    private int app_version;
    private long update_date;

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public long getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(long update_date) {
        this.update_date = update_date;
    }
}
