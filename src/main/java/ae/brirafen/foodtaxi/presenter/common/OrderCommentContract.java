/*
 * Defines how a comment screen sends comments for an order, receives the full comment list or a
 * failure message, and toggles its progress indicator.
 */
package ae.brirafen.foodtaxi.presenter.common;

import ae.brirafen.foodtaxi.model.OrderComment;

import java.util.List;

public interface OrderCommentContract {
    interface Presenter
    {
        void sendComment(OrderComment orderComment);
        void getComments();
        void onActivityDestroy();
    }

    interface CommentView
    {
        void onGetCommentsSuccessful(List<OrderComment> comments);
        void onGetCommentsFailed(String message);
        void setProgress(boolean visibility);
    }
}
