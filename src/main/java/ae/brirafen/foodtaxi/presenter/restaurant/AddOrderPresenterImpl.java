/*
 * Writes one order to the realtime database and reports start, success or failure to a view that
 * may be detached at any moment. sendOrder signals the start and calls send, whose asynchronous
 * completion callback reports the outcome; onActivityDestroy clears the view so late callbacks are
 * dropped.
 */
package ae.brirafen.foodtaxi.presenter.restaurant;

import ae.brirafen.foodtaxi.model.Order;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

public class AddOrderPresenterImpl implements AddOrderContract.Presenter{
    private AddOrderContract.AddOrderView mView;

    public AddOrderPresenterImpl(AddOrderContract.AddOrderView view, String restaurant_id){
        mView = view;
    }

    @Override
    public void sendOrder(Order order) {
// With no attached view nothing is written at all, not merely left unreported.
if(mView != null){
    mView.onSendingOrder();
    send("AllOrders",order);
}
    }

    /**
     * The order is stored at tableName/<restaurant uid>/<order id>, replacing any value already at
     * that path.
     */
    private void send(String tableName, Order order) {
        try{
            FirebaseDatabase.getInstance().getReference()
                    .child(tableName)
                    .child(order.getRestaurant_info().getUid())
                    .getRef().child(order.getOrder_id())
                    .setValue(order)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The write can complete after onActivityDestroy, so the view is
                            // checked again here.
                            if(mView == null){
                                return;
                            }
                            if(task.isSuccessful()){
                                mView.onOrderSentSuccessful();
                            }else{
                                mView.onOrderSendFailed(task.getException().getMessage());
                            }
                        }
                    });
        }catch (Exception ex){
            // A synchronous exception, for example when getRestaurant_info() returns null, is only
            // printed, so the view gets no completion callback after onSendingOrder.
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityDestroy() {
        mView = null;
    }
}
