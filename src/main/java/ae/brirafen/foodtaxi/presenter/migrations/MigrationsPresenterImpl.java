/*
 * Copies a list of orders into the RESERVEDORDERS node of Firebase Realtime Database, filed under
 * a day-month key. migrate starts a BackupProcess AsyncTask whose background loop builds payment
 * details, computes each order's date key, starts a write and publishes a running count.
 * onPostExecute then waits on all collected writes and reports one overall result to the view.
 */
package ae.brirafen.foodtaxi.presenter.migrations;

import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentDetails;
import ae.brirafen.foodtaxi.model.PaymentMethod;

import android.os.AsyncTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MigrationsPresenterImpl implements MigrationsActivityContract.Presenter {

    private MigrationsActivityContract.ActivityView mView;
    private DatabaseReference databaseReference;

    public MigrationsPresenterImpl(MigrationsActivityContract.ActivityView view) {
        mView = view;
        databaseReference = FirebaseDatabase.getInstance().getReference()
                .child("RESERVEDORDERS");
    }

    @Override
    public void migrate(List<Order> orders) {
        new BackupProcess().execute(orders);
    }

    /**
     * mWrites is filled only in doInBackground and read only in onPostExecute, which the AsyncTask
     * framework runs after the background work returns.
     */
    private class BackupProcess extends AsyncTask<List<Order>, Integer, Void> {

        private final List<Task<Void>> mWrites = new ArrayList<>();

        @Override
        @SafeVarargs
        protected final Void doInBackground(List<Order>... list) {

            int value = 1;

            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMM",
                    Locale.ENGLISH);

            // Only the first list passed to execute is processed.
            for (Order orderModel : list[0]) {
                calendar.setTimeInMillis(orderModel.getOrder_creation_date());

                // Orders with a bill number get a PaymentDetails holding that number as the
                // invoice and a single payment method carrying the bill cost and method; other
                // orders keep whatever payment details they already have.
                if (orderModel.getBill_no() > 0) {
                    PaymentDetails paymentDetails = new PaymentDetails();
                    paymentDetails.setInvoice_no(String.valueOf(orderModel.getBill_no()));

                    PaymentMethod paymentMethod = new PaymentMethod();
                    paymentMethod.setAmount(orderModel.getBill_cost());
                    paymentMethod.setMethod(orderModel.getPayment_method());

                    List<PaymentMethod> paymentMethods = new ArrayList<>();
                    paymentMethods.add(paymentMethod);
                    paymentDetails.setPayment_methods(paymentMethods);

                    orderModel.setPayment_details(paymentDetails);
                }


                // orders created before 4 AM belong to the previous day
                if (calendar.get(Calendar.HOUR_OF_DAY) < 4) {
                    // Example: an order created at 03:15 on 5 June is shifted to 4 June and filed
                    // under "0406", while one created at 04:00 on 5 June is filed under "0506".
                    calendar.add(Calendar.DATE, -1);
                }

                // The "ddMM" key carries no year, so orders from the same day and month of
                // different years share a node.
                String date = dateFormat.format(calendar.getTimeInMillis());

                // Each order is stored at RESERVEDORDERS/<ddMM>/<order id>, so an order id
                // repeated under the same day key overwrites the earlier write.
                mWrites.add(databaseReference.child(date).child(orderModel.getOrder_id())
                        .setValue(orderModel));

                // Progress counts from 1, so after the last order the view has received the list
                // size.
                publishProgress(value++);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mView.setProgressValue(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // whenAll succeeds only if every write succeeds; with an empty order list it completes
            // at once, and the view is told the migration succeeded without having received any
            // progress values.
            Tasks.whenAll(mWrites).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        mView.onMigratedSuccessfully();
                    } else {
                        mView.onMigrateFailed(task.getException().getMessage());
                    }
                }
            });
        }
    }

}
