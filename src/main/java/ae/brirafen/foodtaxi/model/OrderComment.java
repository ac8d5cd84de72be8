/*
 * One comment with its id, its text, a long date and the sender's name and url, all empty or zero
 * by default.
 */
package ae.brirafen.foodtaxi.model;

public class OrderComment {

    private String commentId;
    private String text;
    private long date;
    private String senderName;
    private String senderUrl;

    public OrderComment() {
        // commentId starts empty, and the class creates no ids, so whoever stores a comment has to
        // set one.
        this.commentId = "";
        this.text = "";
        // A long; DateUtility's long-taking formatters read such values as epoch milliseconds.
        this.date = 0;
        this.senderName = "";
        this.senderUrl = "";
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderUrl() {
        return senderUrl;
    }

    public void setSenderUrl(String senderUrl) {
        this.senderUrl = senderUrl;
    }
}
