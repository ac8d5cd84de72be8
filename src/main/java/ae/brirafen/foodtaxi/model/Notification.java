/*
 * A notification's title, message, a visibility flag and a creation time held as a long.
 */
package ae.brirafen.foodtaxi.model;

public class Notification {

    private String title;
    private String message;
    private boolean visible;
    private long creation_date;

    public Notification() {
        this.title = "";
        this.message = "";
        // Starts hidden: visible stays false until setVisible(true) is called.
        this.visible = false;
        // Zero until set, so when ordered by this field an unset notification sorts lowest among
        // non-negative times.
        this.creation_date = 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public long getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(long creation_date) {
        this.creation_date = creation_date;
    }
}
