/*
 * Shows the comments of one order and lets the signed-in user post new ones, with a presenter
 * doing the loading and sending. onCreate reads the order id and invoice label from the intent
 * extras, builds the presenter and asks it for comments. Results come back through
 * onGetCommentsSuccessful or onGetCommentsFailed. mList is shared with the adapter and refilled in
 * place on each result.
 */
package ae.brirafen.foodtaxi.view.common;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.OrderComment;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.common.OrderCommentContract;
import ae.brirafen.foodtaxi.presenter.common.OrderCommentPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderCommentsActivity extends AppCompatActivity implements View.OnClickListener, OrderCommentContract.CommentView {
    private List<OrderComment> mList = new ArrayList<>();
    private OrderCommentContract.Presenter presenter;
    private OrderCommentListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText commentInput;
    private RecyclerView recyclerView;
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comments);
        // The session user supplies the sender name and picture for outgoing comments.
        userModel = new LoginSession(this).getSessionData();
        adapter = new OrderCommentListAdapter(this, mList);
        // The extras bundle must be present; if it is missing, the getString calls below throw.
        Bundle extras = getIntent().getExtras();
        String orderId = extras.getString("order_id", "");
        presenter = new OrderCommentPresenterImpl(this, orderId);
        presenter.getComments();
        TextView tv = findViewById(R.id.invoice_tv);
        tv.setText(extras.getString("invoice", ""));
        initViews();

    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        commentInput = findViewById(R.id.comment_edit);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycler_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.send_btn:
                // Blank input is ignored, so no empty comment reaches the presenter.
                if (!TextUtils.isEmpty(commentInput.getText().toString())) {
                    OrderComment comment = new OrderComment();
                    comment.setText(commentInput.getText().toString());
                    // The time is stamped on the device at sending, in milliseconds, which the
                    // adapter later shows as a time of day.
                    comment.setDate(Calendar.getInstance().getTimeInMillis());
                    comment.setSenderName(userModel.getFullName());
                    comment.setSenderUrl(userModel.getPictureUrl());
                    presenter.sendComment(comment);
                }
                break;
        }
    }

    @Override
    public void setProgress(boolean v) {
        // Only enables or disables the swipe gesture; it does not show the refresh spinner.
        swipeRefreshLayout.setEnabled(v);
    }

    @Override
    public void onGetCommentsSuccessful(List<OrderComment> list) {
        if (mList != null) {
            // Clearing and refilling the same list object the adapter holds keeps the adapter's
            // reference valid.
            mList.clear();
            mList.addAll(list);
            adapter.notifyDataSetChanged();
            // The input is emptied on every successful load, including the first.
            commentInput.setText("");
            // Scrolls to the last comment in the list; with a single item there is nothing to
            // scroll to.
            if (mList.size() > 1) {
                recyclerView.smoothScrollToPosition(mList.size() - 1);
            }
        }
    }

    @Override
    public void onGetCommentsFailed(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The presenter is notified before the superclass handles the back press.
        presenter.onActivityDestroy();
        super.onBackPressed();
    }

}
