/*
 * Keeps the comments of one order in sync with the "OrderComments/<orderId>" node of the Firebase
 * database. New comments are appended under generated push keys. getComments subscribes to the
 * node, and each change is parsed into OrderComment objects on a background AsyncTask before the
 * result reaches the view on the main thread. onActivityDestroy clears the view and unsubscribes,
 * and every delivery checks for a view first.
 */
package ae.brirafen.foodtaxi.presenter.common;

import ae.brirafen.foodtaxi.model.OrderComment;

import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentPresenterImpl implements OrderCommentContract.Presenter, ValueEventListener {
    private OrderCommentContract.CommentView mView;
    private DatabaseReference databaseReference;

    public OrderCommentPresenterImpl(OrderCommentContract.CommentView commentView, String orderId)
    {
        mView = commentView;
        databaseReference = FirebaseDatabase.getInstance().getReference().child("OrderComments").child(orderId).getRef();
    }

    @Override
    public void sendComment(OrderComment orderComment)
    {
        // push() creates a child with a unique key, so comments from several senders do not
        // overwrite each other.
        databaseReference.push().setValue(orderComment);
    }

    @Override
    public void getComments()
    {
        // The listener stays registered, so every later change re-parses the whole comment list.
        databaseReference.addValueEventListener(this);
    }

    @Override
    public void onActivityDestroy()
    {
        mView = null;
        databaseReference.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot!=null && mView !=null)
        {
            // Each change starts a new task that receives the complete snapshot.
            new CommentProcess().execute(dataSnapshot);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if(mView !=null)
        {
            mView.onGetCommentsFailed("Failed: "+databaseError.getMessage());
        }
    }

    private class CommentProcess extends AsyncTask<DataSnapshot, Void, List<OrderComment>> {
        @Override
        protected List<OrderComment> doInBackground(DataSnapshot... params) {
            List<OrderComment> comments = new ArrayList();
            try
            {
                for(DataSnapshot commentSnapshot : params[0].getChildren())
                {
                    OrderComment comment = commentSnapshot.getValue(OrderComment.class);
                    // The child's push key is copied into the comment as its id.
                    comment.setCommentId(commentSnapshot.getKey());
                    comments.add(comment);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                comments = null;
            }
            return comments;
        }

        @Override
        protected void onPostExecute(List<OrderComment> orderComments) {
            if(mView !=null)
            {
                mView.setProgress(false);
                // Null means parsing failed, while an empty list means the order has no comments.
                if (orderComments == null) mView.onGetCommentsFailed("Can't get comments");
                else mView.onGetCommentsSuccessful(orderComments);
                cancel(true);
            }
        }
    }
}
