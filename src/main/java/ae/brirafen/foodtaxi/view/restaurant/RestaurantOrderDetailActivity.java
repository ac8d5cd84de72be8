/*
 * Shows one food order to a restaurant user and lets them act on it. onCreate builds the presenter
 * and the payment list, then asks the presenter for the order named by the "order_id" extra. The
 * presenter answers through onOrderUpdatedSuccess, which stores the order in mOrder and redraws
 * every section through updateViews. The cancel, food ready and extra payment actions change
 * mOrder in place and pass it to the presenter's updateOrder. The call buttons share the call
 * field with the permission and SIM checks, and the inner adapter reads the payment list field
 * that updateViews refills.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Driver_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.restaurant.OrderDetailsContract;
import ae.brirafen.foodtaxi.presenter.restaurant.OrderDetailsPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.utils.InfoDialog;
import ae.brirafen.foodtaxi.view.common.AttachmentViewActivity;
import ae.brirafen.foodtaxi.view.common.OrderCommentsActivity;
import ae.brirafen.foodtaxi.view.common.ViewLocationActivity;

import android.Manifest;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts both as the click listener for every button wired in initViews and as the view the
 * presenter reports back to.
 */
public class RestaurantOrderDetailActivity extends AppCompatActivity implements View.OnClickListener, OrderDetailsContract.OrderDetailsView {

    /**
     * Stays null until the presenter's success callback first delivers an order. The attachment,
     * cancel, ready, add more, location and comment actions check it for null first; the call path
     * relies on its catch instead.
     */
    private Order mOrder;
    private TextView addMoreBtn, mCancelBtn, mReadyBtn;

    private OrderDetailsContract.OrderDetailsPresenter mOrderPresenter;
    private PaymentMethodAdapter paymentMethodAdapter;
    /**
     * Selects which number a call targets: 1 for the customer, 2 for the driver. It is a field
     * because onRequestPermissionsResult re-enters checkPermissionForCall with no arguments and
     * must still dial the same party.
     */
    private int call = 0;
    /**
     * Backing list for PaymentMethodAdapter. updateViews refills it and the adapter reads it when
     * binding rows and when handling clicks.
     */
    private List<PaymentMethod> paymentMethodList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_order_detail);
        LoginSession session = new LoginSession(this);
        // The adapter must exist before initViews runs, because initViews attaches it to the
        // RecyclerView.
        paymentMethodAdapter = new PaymentMethodAdapter();
        mOrderPresenter = new OrderDetailsPresenterImpl(this);
        initViews();
        try {
            // With no extras bundle, getExtras returns null and this line throws. The catch below
            // then skips the request, so the screen shows no order. A missing key gives an empty
            // id instead.
            String orderId = getIntent().getExtras().getString("order_id", "");
            mOrderPresenter.getOrderDetails(session.getSessionData().getuId(), orderId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.call_btn).setOnClickListener(this);
        findViewById(R.id.driver_call_btn).setOnClickListener(this);
        findViewById(R.id.attachment_btn).setOnClickListener(this);
        findViewById(R.id.location_btn).setOnClickListener(this);
        findViewById(R.id.comment_btn).setOnClickListener(this);

        addMoreBtn = findViewById(R.id.add_more_btn);
        addMoreBtn.setOnClickListener(this);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mReadyBtn = findViewById(R.id.ready_btn);
        mCancelBtn.setOnClickListener(this);
        mReadyBtn.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.pm_list_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Payment entries scroll sideways in a single row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(paymentMethodAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.attachment_btn:
            {
                // An order with an empty or null attachment shows the toast rather than opening an
                // empty viewer.
                if (mOrder != null && !TextUtils.isEmpty(mOrder.getAttachment())) {
                    Intent intent = new Intent(this, AttachmentViewActivity.class);
                    intent.putExtra("url", mOrder.getAttachment());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No attachment found.", Toast.LENGTH_SHORT).show();
                }
            }

            break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.call_btn:
                call = 1;
                checkPermissionForCall();
                break;
            case R.id.cancel_btn:
                // Cancelling is offered only for status 0, 1 or 2 on an order not already
                // cancelled; otherwise the tap does nothing.
                if (mOrder != null && mOrder.getOrder_status() < 3 && !mOrder.isCancelled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = LayoutInflater.from(this).inflate(R.layout.order_cancel_reason_dialog, null);
                    builder.setView(view);
                    final TextView sendBtn = view.findViewById(R.id.send_btn);
                    final TextView cancelBtn = view.findViewById(R.id.cancel_btn);
                    final EditText reasonInput = view.findViewById(R.id.reason_edit);

                    final Dialog dialog = builder.create();
                    sendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String text = reasonInput.getText().toString();
                            // An empty reason leaves the dialog open and sends nothing. Only with
                            // a reason is the order marked cancelled, stamped with the current
                            // time in milliseconds, and sent to the presenter.
                            if (!TextUtils.isEmpty(text)) {
                                mOrder.setCancelled(true);
                                mOrder.setCancelled_date(new Date().getTime());
                                mOrder.setCancel_reason(text);
                                mOrderPresenter.updateOrder(mOrder);
                                dialog.dismiss();
                            }
                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                break;
            case R.id.ready_btn: {

                // Marking food ready needs status 0 or 1, an order not cancelled, and one not
                // already marked ready.
                if (mOrder != null && mOrder.getOrder_status() < 2
                        && !mOrder.isCancelled() && !mOrder.isFood_ready()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.order_ready_title));
                    builder.setMessage(getString(R.string.order_ready_desc));
                    builder.setPositiveButton(getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The No button's empty handler simply lets the dialog close; only Yes
                            // stamps the ready time and sends the update.
                            mOrder.setFood_ready(true);
                            mOrder.setFood_ready_date(new Date().getTime());
                            mOrderPresenter.updateOrder(mOrder);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                }

            }
            break;
            case R.id.add_more_btn:
            {

                // Extra payment is allowed only while status is 0 or 1 and the order is not
                // cancelled. The dialog is not cancelable, so only its own OK and cancel buttons
                // close it.
                if (mOrder != null && mOrder.getOrder_status() <= 1 && !mOrder.isCancelled()) {
                    AlertDialog.Builder paymentDialog = new AlertDialog.Builder(this);
                    paymentDialog.setCancelable(false);
                    View view = LayoutInflater.from(this).inflate(R.layout.payment_method_dialog, null);
                    paymentDialog.setView(view);

                    final TextView okBtn = view.findViewById(R.id.ok_btn);
                    TextView cancelBtn = view.findViewById(R.id.cancel_btn);
                    final RadioButton onlineBtn = view.findViewById(R.id.radio_online);
                    final RadioButton cashBtn = view.findViewById(R.id.radio_cash);
                    final RadioButton creditCardBtn = view.findViewById(R.id.radio_credit_Card);
                    final EditText invoiceInput = view.findViewById(R.id.invoice_input);
                    final EditText paymentInput = view.findViewById(R.id.amount_input);

                    // With the online option hidden, a user can choose only cash or credit card.
                    onlineBtn.setVisibility(View.GONE);
                    paymentInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            try {
                                // This only flags amounts above 9999 while the user types; it
                                // blocks nothing, because the OK handler repeats the limit check.
                                // Example: typing 10000 raises the error at the fifth digit, and
                                // 9999.5 is flagged as well.
                                if (!TextUtils.isEmpty(charSequence) && Float.valueOf(charSequence.toString()) > 9999f) {
                                    paymentInput.requestFocus();
                                    paymentInput.setError(getString(R.string.large_amount));
                                }
                            } catch (NumberFormatException ex) {
                                // a partial number such as "." is checked once it is complete
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    final Dialog okDialog = paymentDialog.create();
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The stored method is the label text of the checked radio button.
                            // With none checked it stays empty, and the tap passes every branch
                            // below without a message.
                            String paymentMethod = "";
                            if(onlineBtn.isChecked()) {
                                paymentMethod = onlineBtn.getText().toString();
                            } else if(cashBtn.isChecked()) {
                                paymentMethod = cashBtn.getText().toString();
                            } else if(creditCardBtn.isChecked()) {
                                paymentMethod = creditCardBtn.getText().toString();
                            }

                            // Checks run in this order: invoice present, amount present, a method
                            // chosen with an order loaded, invoice equal to the order's invoice
                            // number, amount parses, amount at most 9999. The first failure marks
                            // its field and stops.
                            if (TextUtils.isEmpty(invoiceInput.getText().toString())) {
                                invoiceInput.requestFocus();
                                invoiceInput.setError(getString(R.string.required_text));
                            } else if (TextUtils.isEmpty(paymentInput.getText().toString())) {
                                paymentInput.requestFocus();
                                paymentInput.setError(getString(R.string.required_text));
                            } else if (!TextUtils.isEmpty(paymentMethod) && mOrder != null) {

                                // String.equals compares exactly, so the typed invoice must match
                                // the order's invoice number in case and spacing too.
                                if (!mOrder.getPayment_details().getInvoice_no().equals(invoiceInput.getText().toString())) {
                                    invoiceInput.requestFocus();
                                    invoiceInput.setError("not matched");
                                } else {

                                    // The new entry carries only a method and an amount; nothing
                                    // else is set here.
                                    PaymentMethod method = new PaymentMethod();
                                    method.setMethod(paymentMethod);
                                    try {
                                        method.setAmount(Float.valueOf(paymentInput.getText().toString()));
                                    } catch (NumberFormatException ex) { // a partial number such as "." is no amount
                                        paymentInput.requestFocus();
                                        paymentInput.setError(getString(R.string.required_text));
                                        return;
                                    }
                                    if (method.getAmount() > 9999f) {
                                        paymentInput.requestFocus();
                                        paymentInput.setError(getString(R.string.large_amount));
                                        return;
                                    }

                                    // The entry is appended to the order's own payment list before
                                    // the update is sent. The on-screen list changes only when the
                                    // presenter calls back and updateViews refills it.
                                    mOrder.getPayment_details().getPayment_methods().add(method);
                                    mOrderPresenter.updateOrder(mOrder);
                                    okDialog.dismiss();

                                }
                            }
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            okDialog.dismiss();
                        }
                    });

                    okDialog.show();
                }

            }
                break;
            case R.id.driver_call_btn:
                call = 2;
                checkPermissionForCall();
                break;
            case R.id.location_btn:
                if(mOrder != null) {
                    Intent intent = new Intent(this, ViewLocationActivity.class);
                    // The coordinates come from the customer's zone, not from the device's
                    // location.
                    intent.putExtra("latitude", mOrder.getCustomer_info().getZone().getLatitude());
                    intent.putExtra("longitude", mOrder.getCustomer_info().getZone().getLongitude());
                    startActivity(intent);
                }
                break;
            case R.id.comment_btn:
                if(mOrder != null) {
                    Intent intent = new Intent(this, OrderCommentsActivity.class);
                    // The comments screen receives both the order id and the invoice number taken
                    // from the loaded order.
                    intent.putExtra("order_id", mOrder.getOrder_id());
                    intent.putExtra("invoice", mOrder.getPayment_details().getInvoice_no());
                    startActivity(intent);
                }
                break;


        }
    }

    @Override
    public void onOrderUpdatedSuccess(Order order) {
        // A null order is ignored, leaving mOrder and the screen as they were.
        if (order != null) {
            mOrder = order;
            updateViews();
            Toast.makeText(this, "Updated", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onPickOrderFailed(String message) {
        // The presenter's message is not shown; the user always sees the same fixed text.
        Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
    }


    /**
     * Redraws all sections from mOrder, which the caller has already set to a non-null order. Rows
     * are only switched on as status rises, and the ready, cancel and add more buttons are only
     * hidden here, never shown again.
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


        // One try covers every section up to the cancel block. If a nested object is null, the
        // exception stops the remaining sections and leaves them as previously drawn. The driver
        // section after the catch still runs.
        try {
            int status = mOrder.getOrder_status();
            Customer_Info customer_info = mOrder.getCustomer_info();
            customerNameTv.setText(customer_info.getName());
            invoiceTv.setText(mOrder.getPayment_details().getInvoice_no());
            Zone zone = customer_info.getZone();
            // Example: zone number 12, area Marina and address Block 4 display as "Zone-12 Marina
            // Block 4".
            addressTv.setText(String.format("Zone-%s %s %s", zone.getZone_no(), zone.getArea_name(), zone.getAddress()));
            mobileTv.setText(customer_info.getMobile());
            createDateTv.setText(formatDate(mOrder.getOrder_creation_date(), 1));

            // Status thresholds drive the timeline: above 0 fills the accepted row, 2 or more the
            // picked row, and exactly 3 the delivered row. The selected state marks each step
            // reached.
            if(status > 0) {
                acceptedDateTv.setText(formatDate(mOrder.getAccepted_date(), 2));
                acceptedTv.setSelected(true);
            }
            else {
                acceptedDateTv.setText("");
                acceptedTv.setSelected(false);
            }

            if(mOrder.isFood_ready()) {
                readyDateTv.setText(formatDate(mOrder.getFood_ready_date(), 2));
                readyTv.setSelected(true);
                mReadyBtn.setVisibility(View.GONE);
            }

            // Payment Methods
            float total = 0;
            // The list is replaced in place and then notified, because the adapter keeps no copy
            // and reads paymentMethodList directly.
            paymentMethodList.clear();
            paymentMethodList.addAll(mOrder.getPayment_details().getPayment_methods());
            paymentMethodAdapter.notifyDataSetChanged();
            // Amounts are summed as a float. Example: entries of 50.0 and 25.5 give 75.5, shown as
            // "Total amount is 75.5 AED". An empty list gives 0.0.
            for(PaymentMethod item : mOrder.getPayment_details().getPayment_methods()) {
                total += item.getAmount();
            }
            tAmountTv.setText(String.format("Total amount is %s AED", total));

            // A verified payment marks the total green with a tick icon.
            if(mOrder.getPayment_details().isVerified()) {
                tAmountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_green, 0,0,0);
                tAmountTv.setTextColor(ContextCompat.getColor(this, R.color.green));
            }

            // The add more button hides once status reaches 2, once the order is cancelled, or, by
            // the next check, once the payment is verified. This matches the status of at most 1
            // required in onClick.
            if(mOrder.getOrder_status() >= 2 || mOrder.isCancelled()) {
                addMoreBtn.setVisibility(View.GONE);
            }


            if(mOrder.getPayment_details().isVerified()) {
                addMoreBtn.setVisibility(View.GONE);
            }


            if(status >= 2) {
                pickedDateTv.setText(formatDate(mOrder.getPicked_date(), 2));
                pickedTv.setSelected(true);
            }

            // A delivered order can no longer be cancelled, in line with the status below 3 check
            // in onClick.
            if(status == 3) {
                deliveredDateTv.setText(formatDate(mOrder.getDelivered_date(), 2));
                deliveredTv.setSelected(true);
                mCancelBtn.setVisibility(View.GONE);
            }

            // The cancel rows are set visible or gone on every redraw. They are filled with the
            // cancel time and reason only for a cancelled order.
            if(!mOrder.isCancelled()) {
                cancelDescTv.setVisibility(View.GONE);
                cancelledDateTv.setVisibility(View.GONE);
                cancelledTv.setVisibility(View.GONE);
            } else {

                cancelDescTv.setVisibility(View.VISIBLE);
                cancelledDateTv.setVisibility(View.VISIBLE);
                cancelledTv.setVisibility(View.VISIBLE);

                cancelledDateTv.setText(formatDate(mOrder.getCancelled_date(), 2));
                cancelDescTv.setText(mOrder.getCancel_reason());
                cancelledTv.setSelected(true);
                mCancelBtn.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This runs outside the try, so it depends on mOrder being non-null. A null driver leaves
        // the driver fields as they were. The picture loads only for a non-empty URL and is
        // cropped to a circle.
        Driver_Info driver_info = mOrder.getDriver_info();
        if(driver_info != null) {
            String url = driver_info.getPicture_url();
            Log.d("HSK", "Driver Image Url :" + driver_info.getPicture_url());
            driverNameTv.setText(driver_info.getName());
            dMobileTv.setText(driver_info.getMobile());
            if(!TextUtils.isEmpty(url)) {
                Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
            }
        }
    }

    /**
     * A time of 0 gives an empty string, so unset stages show blank. Tag 1 gives day, month, year
     * and time; any other tag gives only the 12-hour time with an AM/PM marker. The English locale
     * keeps month names and markers fixed.
     */
    private String formatDate(long timeMillis, int tag) {
        if (timeMillis == 0) {
            return "";
        }
        SimpleDateFormat format;
        if (tag == 1) {
            format = new SimpleDateFormat("dd MMM yyy, hh:mm aa", Locale.ENGLISH);
        } else {
            format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        }
        return format.format(timeMillis);
    }


    /**
     * Picks the number from the call field, makes sure the call permission is granted, then hands
     * off to checkSimState. Any exception, as when mOrder or its driver info is still null, is
     * caught and printed, and the tap ends there.
     */
    private void checkPermissionForCall() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            String number;

            // Any value other than 1 dials the driver.
            if(call == 1) {
                number = mOrder.getCustomer_info().getMobile();
            } else {
                number = mOrder.getDriver_info().getMobile();
            }
            // An empty or null number stops here with a message, before any permission is
            // requested.
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(this, "Sorry! Contact number not available", Toast.LENGTH_SHORT).show();
                return;
            }
            callIntent.setData(Uri.parse("tel:" + number));
            // Before Android 6.0, CALL_PHONE is granted at install, so only newer versions ask at
            // run time. Request code 4 is matched in onRequestPermissionsResult, which calls this
            // method again to continue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.CALL_PHONE};
                    ActivityCompat.requestPermissions(this, permissions, 4);
                } else {
                    checkSimState(callIntent, number, call);
                }
            } else {
                checkSimState(callIntent, number, call);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Only a ready SIM leads to a call. Other states, such as a locked SIM, reach the default case
     * and show nothing. The tag chooses only the dialog title.
     */
    private void checkSimState(final Intent intent, final String number, int tag) {
        TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {

            // A missing SIM or an unknown SIM state gets the same message.
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Toast.makeText(this, "Sim not found", Toast.LENGTH_SHORT).show();
                break;

            case TelephonyManager.SIM_STATE_READY:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if(tag == 1) {
                    builder.setTitle(getString(R.string.call_to_customer));
                } else {
                    builder.setTitle(getString(R.string.call_to_driver));
                }

                builder.setMessage(getString(R.string.proceed) + "\n\n" + number);
                builder.setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL places the call at once, so this dialog is the user's only
                        // confirmation before dialing.
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.no_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denial, or an empty result array such as when the request is interrupted, ends
            // here with no message.
            case 4: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionForCall();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter that its view is gone, after the activity's own teardown.
        mOrderPresenter.onActivityDestroy();
    }

    /**
     * Shows each payment entry's method and amount from the activity's paymentMethodList, so it
     * must be notified whenever that list changes.
     */
    private class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it is not tied to a particular payment entry.
            return position;
        }

        @Override
        public int getItemCount() {
            return paymentMethodList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(RestaurantOrderDetailActivity.this).inflate(R.layout.payment_method_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.methodTv.setText(paymentMethodList.get(position).getMethod());
            holder.amountTv.setText(String.valueOf(paymentMethodList.get(position).getAmount()));
            // Entries flagged as changed show their method in green. Binding sets no color for
            // unchanged entries.
            if (paymentMethodList.get(position).isChanged()) {
                holder.methodTv.setTextColor(ContextCompat.getColor(RestaurantOrderDetailActivity.this, R.color.green));
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView methodTv, amountTv;
            LinearLayout item;

            ViewHolder(View itemView) {
                super(itemView);
                methodTv = itemView.findViewById(R.id.payment_method_tv);
                amountTv = itemView.findViewById(R.id.amount_tv);
                item = itemView.findViewById(R.id.list_item);
                item.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.list_item) {
                    int position = getAdapterPosition();
                    // Tapping an unchanged entry does nothing. For a changed entry, the '#' in the
                    // description string is replaced with that entry's reason and the result is
                    // shown in an info dialog.
                    if (!paymentMethodList.get(position).isChanged()) {
                        return;
                    }
                    InfoDialog.showDialog(RestaurantOrderDetailActivity.this, getString(R.string.payment_method_title), getString(R.string.payment_method_cause_desc).replace("#", paymentMethodList.get(position).getWhyChanged()));
                }
            }
        }
    }
}
