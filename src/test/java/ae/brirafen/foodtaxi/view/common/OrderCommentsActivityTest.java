/*
 * Drives the order-comments screen under Robolectric against the test database. openComments seeds
 * one comment under OrderComments/4001, starts the activity with order and invoice extras, and
 * flushes so the first read is delivered. One test checks the invoice label and the listed row,
 * then sends a comment and checks three things: it is stored after the seeded one, the list grows
 * and the input clears. The other test plants a plain string among the comments and checks that
 * the screen shows an empty list and a toast instead of crashing.
 */
package ae.brirafen.foodtaxi.view.common;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.OrderComment;
import ae.brirafen.foodtaxi.view.restaurant.RestaurantTestData;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OrderCommentsActivityTest extends RestaurantTestData {

    private OrderCommentsActivity openComments() {
        OrderComment first = new OrderComment();
        first.setText("Ring twice");
        first.setSenderName("Driver d@foodtaxi.ae");
        first.setDate(System.currentTimeMillis());
        // Written before the activity starts, so its first read already sees one comment; push()
        // gives the child a generated key that sorts after earlier pushes.
        db("OrderComments/4001").push().setValue(first);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommentsActivity.class);
        intent.putExtra("order_id", "4001");
        intent.putExtra("invoice", "4001");

        OrderCommentsActivity activity = Robolectric.buildActivity(OrderCommentsActivity.class, intent).setup().get();
        flush();
        return activity;
    }

    @Test
    public void listsTheOrderCommentsAndSendsOne() {
        OrderCommentsActivity activity = openComments();
        assertEquals("4001", text(activity, R.id.invoice_tv));
        RecyclerView list = activity.findViewById(R.id.recycler_list_view);
        assertEquals(1, list.getAdapter().getItemCount());

        EditText input = activity.findViewById(R.id.comment_edit);
        input.setText("Food is ready at the counter");
        activity.findViewById(R.id.send_btn).performClick();
        flush();
        List<String> stored = new ArrayList<>();
        for (DataSnapshot comment : read("OrderComments/4001", DataSnapshot.class).getChildren()) {
            stored.add(comment.getValue(OrderComment.class).getSenderName() + ": " + comment.getValue(OrderComment.class).getText());
        }
        // The test never sets a sender for the sent comment, so its label comes from the activity
        // itself; the seeded comment is read back first, then the new one.
        assertEquals("[Driver d@foodtaxi.ae: Ring twice, Restaurant rest@foodtaxi.ae: Food is ready at the counter]", stored.toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // An empty field shows that the send step cleared the input after writing.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aCommentThatCannotBeReadFailsTheListWithoutACrash() {
        // A bare string child cannot be read as an OrderComment, so the whole list read fails.
        db("OrderComments/4001/note").setValue("call on arrival");
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records any uncaught exception instead of letting it end the run, so a crash in a
        // listener shows as a non-null crash[0]; the finally block puts the previous handler back
        // for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            OrderCommentsActivity activity = openComments();
            assertNull(crash[0]);
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_list_view)).getAdapter().getItemCount());
            assertEquals("Can't get comments", ShadowToast.getTextOfLatestToast());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
