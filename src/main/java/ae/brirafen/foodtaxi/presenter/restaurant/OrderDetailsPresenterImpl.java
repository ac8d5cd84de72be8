/*
 * Follows a single order in the live order list, pushes every version of it to a view and writes
 * edited orders back to the same node. getOrderDetails must run before updateOrder, because it
 * sets the reference both use. A write made through updateOrder comes back through onDataChange,
 * so the view learns of its own change the same way as of any other.
 */
package ae.brirafen.foodtaxi.presenter.restaurant;

import ae.brirafen.foodtaxi.model.Order;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class OrderDetailsPresenterImpl implements OrderDetailsContract.OrderDetailsPresenter, ValueEventListener{
    private OrderDetailsContract.OrderDetailsView mView;
    private DatabaseReference mFbReference;

    public OrderDetailsPresenterImpl(OrderDetailsContract.OrderDetailsView orderView){
        mView = orderView;
    }

    @Override
    public void getOrderDetails(String restaurant_id, String order_key) {
        mFbReference = FirebaseDatabase.getInstance().getReference()
                .child("AllOrders")
                .child(restaurant_id)
                .child(order_key)
                .getRef();
        // The listener fires with the current order and again after every change until it is
        // removed.
        mFbReference.addValueEventListener(this);
    }

    @Override
    public void onActivityDestroy() {
        mView = null;
        if(mFbReference != null){
            mFbReference.removeEventListener(this);
        }
    }

    @Override
    public void updateOrder(Order order) {
        // setValue replaces the whole order node with this object.
        mFbReference.setValue(order);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot != null){
            // If the node does not exist, getValue yields null and that null is passed on to the
            // view.
            Order order = dataSnapshot.getValue(Order.class);
            if(mView != null) {
                mView.onOrderUpdatedSuccess(order);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if(mView != null){
            mView.onPickOrderFailed(databaseError.getMessage());
        }
        if(mFbReference != null){
            // After a cancellation the listener is detached, so updates resume only with a new
            // getOrderDetails.
            mFbReference.removeEventListener(this);
        }
    }
}
