/*
 * Shows one order's full details to an admin and lets them open its location, comments and
 * attachment or call the driver. onCreate reads the order's identifiers and date from the intent
 * and asks the presenter for the order. A non-null result reaches onOrderUpdatedSuccess, which
 * stores it in mOrder and redraws everything through updateViews. The button handlers read mOrder,
 * so until a load arrives they do nothing or only show a toast. Payment methods are copied into
 * paymentMethodList, which the inner adapter reads, so that list must be refilled and the adapter
 * notified together.
 */
package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Driver_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.orderdetails.OrderDetailsContract;
import ae.brirafen.foodtaxi.presenter.orderdetails.OrderDetailsPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.utils.InfoDialog;
import ae.brirafen.foodtaxi.view.common.AttachmentViewActivity;
import ae.brirafen.foodtaxi.view.common.OrderCommentsActivity;
import ae.brirafen.foodtaxi.view.customer.CustomerLocationActivity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdminOrderDetailActivity extends AppCompatActivity
        implements View.OnClickListener, OrderDetailsContract.OrderDetailsView {
    /**
     * Request code sent with the CALL_PHONE request and matched again in
     * onRequestPermissionsResult; the two must agree, and the exact value does not matter.
     */
    private static final int CALL_PHONE_PERMISSION = 4;

    private OrderDetailsContract.OrderDetailsPresenter presenter;
    /**
     * The order last delivered by the presenter; it is null until the first successful load, which
     * is why the click handlers test it.
     */
    private Order mOrder;
    private LoginSession session;
    private PaymentMethodAdapter paymentMethodAdapter;
    /**
     * Forwarded to checkSimState to pick the dialog title: 1 selects the customer title and any
     * other value the driver title.
     */
    private int call = 0;

    /**
     * Backing list for PaymentMethodAdapter. updateViews empties and refills this same instance
     * because the adapter reads the field directly.
     */
    private List<PaymentMethod> paymentMethodList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_order_detail);
        session = new LoginSession(this);
        paymentMethodAdapter = new PaymentMethodAdapter();

        // The presenter exists before the load request below, and onDestroy tells it when the
        // activity goes away.
        presenter = new OrderDetailsPresenterImpl(this);

        initViews();

        // If the intent has no extras, getExtras returns null and the exception is only logged, so
        // no load is requested and the screen stays empty.
        try {
            Bundle bundle = getIntent().getExtras();
            String order_id = bundle.getString("order_id", "");
            String rest_id = bundle.getString("rest_id", "");
            String order_key = bundle.getString("order_key", "");
            // A missing order_date becomes time 0, the epoch, rather than failing.
            Date orderDate = new Date(bundle.getLong("order_date", 0));

            // The presenter's answer is handled by the OrderDetailsView callbacks further down.
            presenter.getOrderDetails(orderDate, rest_id, order_id, order_key);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.location_btn).setOnClickListener(this);
        findViewById(R.id.driver_call_btn).setOnClickListener(this);
        findViewById(R.id.attachment_btn).setOnClickListener(this);
        findViewById(R.id.location_btn).setOnClickListener(this);
        findViewById(R.id.comment_btn).setOnClickListener(this);


        // Horizontal strip of payment methods; it shows nothing until updateViews fills
        // paymentMethodList.
        RecyclerView paymentMethodRV = findViewById(R.id.pm_list_view);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        paymentMethodRV.setLayoutManager(linearLayoutManager);
        paymentMethodRV.setAdapter(paymentMethodAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            // Passes the customer's mobile under the key customer_id, the customer's zone, and the
            // zone number of the restaurant's origin point.
            case R.id.location_btn:
                if (mOrder != null) {
                    Intent intent = new Intent(this, CustomerLocationActivity.class);
                    intent.putExtra("customer_id", mOrder.getCustomer_info().getMobile());
                    intent.putExtra("zone_object", mOrder.getCustomer_info().getZone());
                    intent.putExtra("origin_point", mOrder.getRestaurant_info().getOther_details().getOriginPoint().getZone_no());
                    startActivity(intent);
                }
                break;
            case R.id.comment_btn:
                if (mOrder != null) {
                    Intent intent = new Intent(this, OrderCommentsActivity.class);
                    intent.putExtra("order_id", mOrder.getOrder_id());
                    intent.putExtra("invoice", mOrder.getPayment_details().getInvoice_no());
                    startActivity(intent);
                 }
                break;
            // No mOrder check here; checkPermissionForCall treats a null order as having no
            // number.
            case R.id.driver_call_btn:
                checkPermissionForCall();
                break;
            case R.id.attachment_btn:
                if (mOrder != null && !TextUtils.isEmpty(mOrder.getAttachment())) {
                    Intent intent = new Intent(this, AttachmentViewActivity.class);
                    intent.putExtra("url", mOrder.getAttachment());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No attachment found.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onOrderUpdatedSuccess(Order order) {
        if (order != null) {
            mOrder = order;
            updateViews();
            Toast.makeText(this, "Updated", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onPickOrderFailed(String error) {
        Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();

    }

    /**
     * Looks up every view on each call and fills it from mOrder, so it must run only after mOrder
     * is set. Most fields sit inside one try block, so an exception part way through leaves the
     * later fields unfilled. The driver section comes after that block and still runs when it
     * fails.
     */
    private void updateViews() {
        ImageView imageView = findViewById(R.id.img_view);
        TextView customerNameTv = findViewById(R.id.customer_name_tv);
        TextView driverNameTv = findViewById(R.id.driver_name_tv);
        TextView addressTv = findViewById(R.id.address_tv);
        TextView mobileTv = findViewById(R.id.mobile_tv);
        TextView dMobileTv = findViewById(R.id.driver_mobile_tv);
        TextView createDateTv = findViewById(R.id.creation_date_tv);
        TextView acceptedDateTv = findViewById(R.id.accepted_date_tv);
        TextView readyDateTv = findViewById(R.id.ready_date_tv);
        TextView pickedTv = findViewById(R.id.picked_tv);
        TextView pickedDateTv = findViewById(R.id.picked_date_tv);
        TextView deliveredDateTv = findViewById(R.id.delivered_date_tv);
        TextView cancelledDateTv = findViewById(R.id.cancelled_date_tv);
        TextView cancelDescTv = findViewById(R.id.cancel_desc_tv);
        TextView invoiceTv = findViewById(R.id.invoice_tv);
        TextView tAmountTv = findViewById(R.id.total_amount_tv);

        TextView acceptedTv = findViewById(R.id.accepted_tv);
        TextView readyTv = findViewById(R.id.ready_tv);
        TextView deliveredTv = findViewById(R.id.delivered_tv);
        TextView cancelledTv = findViewById(R.id.cancelled_tv);

        try {
            // Status numbers are read as stages. Above 0 marks accepted, 2 or more marks picked,
            // and exactly 3 marks delivered. For example, status 2 marks accepted and picked but
            // not delivered.
            int order_status = mOrder.getOrder_status();
            Customer_Info customer_info = mOrder.getCustomer_info();
            customerNameTv.setText(customer_info.getName());
            invoiceTv.setText(mOrder.getPayment_details().getInvoice_no());

            Zone zone = customer_info.getZone();
            // Joins zone number, area name and address after "Zone-"; for example zone 5, area
            // "Marina" and address "Tower 2" give "Zone-5 Marina Tower 2".
            addressTv.setText(String.format("Zone-%s %s %s", zone.getZone_no(), zone.getArea_name(), zone.getAddress()));

            mobileTv.setText(customer_info.getMobile());
            createDateTv.setText(formatDate(mOrder.getOrder_creation_date(), 1));
            if (order_status > 0) {
                acceptedDateTv.setText(formatDate(mOrder.getAccepted_date(), 2));
                acceptedTv.setSelected(true);
            } else {
                acceptedDateTv.setText("");
                acceptedTv.setSelected(false);
            }

            // Readiness comes from its own flag, not from the status number.
            if (mOrder.isFood_ready()) {
                readyDateTv.setText(formatDate(mOrder.getFood_ready_date(), 2));
                readyTv.setSelected(true);
            }

            // The total is the float sum of every method's amount. For example, 10 and 15.5 give
            // "Total amount is 25.5 AED", because %s prints the float's string form.
            float totalAmount = 0;
            // Clear, then add, then notify, so the adapter never sees stale rows mixed with new
            // ones.
            paymentMethodList.clear();
            paymentMethodList.addAll(mOrder.getPayment_details().getPayment_methods());
            paymentMethodAdapter.notifyDataSetChanged();


            for (PaymentMethod pm : mOrder.getPayment_details().getPayment_methods()) {
                totalAmount = totalAmount + pm.getAmount();
            }

            tAmountTv.setText(String.format("Total amount is %s AED", totalAmount));

            // A verified payment turns the total green and adds a check icon.
            if (mOrder.getPayment_details().isVerified()) {
                tAmountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_green, 0, 0, 0);
                tAmountTv.setTextColor(ContextCompat.getColor(this, R.color.green));
            }


            if (order_status >= 2) {
                pickedDateTv.setText(formatDate(mOrder.getPicked_date(), 2));
                pickedTv.setSelected(true);
            }
            if (order_status == 3) {
                deliveredDateTv.setText(formatDate(mOrder.getDelivered_date(), 2));
                deliveredTv.setSelected(true);
            }

            // Cancellation is a flag independent of the status number, and the three cancel views
            // are shown or hidden on every redraw.
            if (mOrder.isCancelled()) {
                cancelDescTv.setVisibility(View.VISIBLE);
                cancelledDateTv.setVisibility(View.VISIBLE);
                cancelledTv.setVisibility(View.VISIBLE);

                cancelledDateTv.setText(formatDate(mOrder.getCancelled_date(), 2));
                cancelDescTv.setText(mOrder.getCancel_reason());
                cancelledTv.setSelected(true);

            } else {
                cancelDescTv.setVisibility(View.GONE);
                cancelledDateTv.setVisibility(View.GONE);
                cancelledTv.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Driver info can be absent, for example before a driver is assigned, so the whole driver
        // block is skipped then. The picture is loaded circle-cropped only when its URL is
        // non-empty.
        Driver_Info driver_info = mOrder.getDriver_info();
        if (driver_info != null) {
            String img_url = driver_info.getPicture_url();
            driverNameTv.setText(driver_info.getName());
            dMobileTv.setText(driver_info.getMobile());

            if (!TextUtils.isEmpty(img_url)) {
                Glide.with(this)
                        .load(img_url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            }
        }


    }

    /**
     * Returns "" for time 0, so unset stage dates show blank. Tag 1 gives date and time and any
     * other tag gives the time only, for example "02:05 PM". It uses the device's default locale.
     */
    private String formatDate(long time, int tag) {
        if (time == 0) return "";

        String myFormat;

        if (tag == 1) {
            myFormat = "dd MMM yyy, hh:mm aa"; //for creation date
        } else {
            myFormat = "hh:mm aa"; //for rest of the date
        }

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        return sdf.format(time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the framework teardown so the presenter can release its link to this view.
        presenter.onActivityDestroy();
    }

    /**
     * Builds an ACTION_CALL intent with a tel: URI for the driver's mobile; an empty number stops
     * with a toast. On API 23 and up, a missing CALL_PHONE grant triggers a request and stops, and
     * the grant callback re-enters this method from the start. Below 23, or once granted, it goes
     * on to the SIM check. Any exception, such as an order without driver info, is only logged.
     */
    private void checkPermissionForCall() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);

            String number = mOrder != null ? mOrder.getDriver_info().getMobile() : "";
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(this, "Sorry! Contact number not available", Toast.LENGTH_SHORT).show();
                return;
            }

            intent.setData(Uri.parse("tel:" + number));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    String[] permission = {Manifest.permission.CALL_PHONE};

                    ActivityCompat.requestPermissions(this,
                            permission,
                            CALL_PHONE_PERMISSION);

                } else {
                    checkSimState(intent, number, call);
                }
            }else{
                checkSimState(intent, number, call);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Absent or unknown SIM shows a toast. A ready SIM shows a confirmation dialog. Any other
     * state, such as PIN required, does nothing.
     */
    private void checkSimState(final Intent intent, String number, int call) {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Toast.makeText(this, "Sim not found", Toast.LENGTH_SHORT).show();

                break;
            case TelephonyManager.SIM_STATE_READY:
                AlertDialog.Builder callB = new AlertDialog.Builder(this);

                if (call == 1) {
                    callB.setTitle(getString(R.string.call_to_customer));
                } else {
                    callB.setTitle(getString(R.string.call_to_driver));
                }

                // The dialog shows the number under the prompt so the user can check it before
                // calling.
                callB.setMessage(getString(R.string.proceed) + "\n\n" + number);
                callB.setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The call starts only on the positive button; the negative button only
                        // dismisses the dialog.
                        startActivity(intent);
                    }
                });

                callB.setNegativeButton(getString(R.string.no_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                callB.show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALL_PHONE_PERMISSION:
                // Empty results are guarded against; a denial does nothing, and a grant repeats
                // the whole check including the number lookup.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionForCall();
                }
                break;
        }
    }

    /**
     * Inner adapter that reads the outer paymentMethodList directly, so it holds no list of its
     * own.
     */
    private class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemCount() {
            return paymentMethodList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(AdminOrderDetailActivity.this).inflate(R.layout.payment_method_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.methodTv.setText(paymentMethodList.get(i).getMethod());
            viewHolder.amountTv.setText(String.valueOf(paymentMethodList.get(i).getAmount()));

            // Both branches set a colour because recycled holders would otherwise keep the green
            // of an earlier changed row.
            if (paymentMethodList.get(i).isChanged()) {
                viewHolder.methodTv.setTextColor(ContextCompat.getColor(AdminOrderDetailActivity.this, R.color.green));
            } else {
                viewHolder.methodTv.setTextColor(ContextCompat.getColor(AdminOrderDetailActivity.this, android.R.color.black));
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView methodTv;
            TextView amountTv;
            LinearLayout item;

            ViewHolder(View view) {
                super(view);

                methodTv = view.findViewById(R.id.payment_method_tv);
                amountTv = view.findViewById(R.id.amount_tv);
                item = view.findViewById(R.id.list_item);
                item.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // Only changed methods react to a tap: the reason from getWhyChanged replaces "#"
                // in the description template and is shown in an info dialog.
                if (v.getId() == R.id.list_item) {
                    int pos = getAdapterPosition();
                    boolean changed = paymentMethodList.get(pos).isChanged();
                    if (!changed) return;

                    InfoDialog.showDialog(AdminOrderDetailActivity.this,
                            getString(R.string.payment_method_title),
                            getString(R.string.payment_method_cause_desc).replace("#", paymentMethodList.get(pos).getWhyChanged()));
                }
            }
        }
    }
}
