/*
 * Shows one delivery order to a driver and lets the driver move it through numeric statuses 0 to
 * 3. It also lets the driver leave the order, verify payment, change a payment method, attach a
 * cropped photo and call the customer or restaurant. onCreate reads the restaurant and order ids
 * from the launching intent, and onResume asks the presenter for that order each time the screen
 * comes to the front. onOrderUpdatedSuccess stores the order the presenter reports in mOrder and
 * redraws everything through updateViews. Status and payment changes edit mOrder in place and hand
 * the whole object to the presenter's updateOrder, so mOrder is the state every click path reads
 * and writes. Calls pass through the call field so that a permission request can restart the same
 * call flow.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.firebase.NetworkReceiver;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Driver_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.Restaurant_Info;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.driver.DriverOrderDetailsContract;
import ae.brirafen.foodtaxi.presenter.driver.DriverOrderDetailsPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.common.AttachmentViewActivity;
import ae.brirafen.foodtaxi.view.common.OrderCommentsActivity;
import ae.brirafen.foodtaxi.view.common.ViewLocationActivity;
import ae.brirafen.foodtaxi.view.customer.CustomerLocationActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the view half of the driver order-details contract, and as the single click listener for
 * every button and status row on the screen.
 */
public class DriverOrderDetailActivity extends AppCompatActivity implements View.OnClickListener, DriverOrderDetailsContract.OrderDetailsView {
    /**
     * Stays null until the presenter first delivers an order, which is why most click branches
     * return early when it is null.
     */
    private Order mOrder;
    private DriverOrderDetailsContract.OrderDetailsPresenter mOrderPresenter;
    private TextView deliveredTv;
    private TextView pickedTv;
    private TextView verifyBtn;
    private UserModel sessionData;
    /**
     * Selects which number checkPermissionForCall dials: 1 is the customer's mobile and 2 is the
     * restaurant phone. It is kept as a field because the permission callback re-enters without
     * arguments.
     */
    private int call = 0;
    /**
     * Identify which order onResume loads. When the intent extras lack them they stay null or
     * empty, and then nothing is ever loaded.
     */
    private String restId, orderId;
    private NetworkReceiver mNetworkReceiver;
    /**
     * Backing list for paymentMethodAdapter, refilled from the order in updateViews and edited by
     * the change-payment dialog before being written back to the order.
     */
    private List<PaymentMethod> paymentMethodList;
    private PaymentMethodAdapter paymentMethodAdapter;
    private TextView acceptedTv;
    private TextView mLeaveBtn;

    /**
     * The list is created before onCreate so that the adapter's getItemCount works even before any
     * order has arrived.
     */
    public DriverOrderDetailActivity() {
        paymentMethodList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_order_detail);
        LoginSession loginSession = new LoginSession(this);
        sessionData = loginSession.getSessionData();
        paymentMethodAdapter = new PaymentMethodAdapter();
        mNetworkReceiver = new NetworkReceiver();
        mOrderPresenter = new DriverOrderDetailsPresenterImpl(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initViews();
        // When the activity starts without extras, bd is null and the exception is swallowed,
        // leaving both ids null so onResume skips the load.
        try {
            Bundle bd = getIntent().getExtras();
            orderId = bd.getString("order_id", "");
            restId = bd.getString("restaurant_id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes every tappable view to this activity's onClick and puts the payment methods in a
     * horizontal list.
     */
    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.attachment_btn).setOnClickListener(this);
        findViewById(R.id.call_btn).setOnClickListener(this);
        findViewById(R.id.comment_btn).setOnClickListener(this);
        verifyBtn = findViewById(R.id.verify_btn);
        verifyBtn.setOnClickListener(this);
        findViewById(R.id.location_btn).setOnClickListener(this);
        findViewById(R.id.rest_call_btn).setOnClickListener(this);
        findViewById(R.id.rest_location_btn).setOnClickListener(this);
        mLeaveBtn = findViewById(R.id.leave_btn);
        mLeaveBtn.setOnClickListener(this);
        acceptedTv = findViewById(R.id.accepted_tv);
        pickedTv = findViewById(R.id.picked_tv);
        deliveredTv = findViewById(R.id.delivered_tv);
        acceptedTv.setOnClickListener(this);
        pickedTv.setOnClickListener(this);
        deliveredTv.setOnClickListener(this);
        RecyclerView paymentMethodListView = findViewById(R.id.pm_list_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        paymentMethodListView.setLayoutManager(llm);
        paymentMethodListView.setAdapter(paymentMethodAdapter);
    }

    @Override
    public void onClick(View view) {
        // Each status action checks mOrder's current state before acting, so tapping a row that
        // does not fit the state does nothing.
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.call_btn:
                // Marks the customer as the call target before the shared permission and SIM
                // checks run.
                call = 1;
                checkPermissionForCall();
                break;
            case R.id.accepted_tv:
                if (mOrder == null) return;
                // Accepting is offered only for an uncancelled order at status 0, and only after
                // the confirmation dialog. For example, status 0 leads to confirmOrderAndUpdate(1,
                // false), which shows the accept title.
                if (mOrder.getOrder_status() == 0 && !mOrder.isCancelled()) {
                    confirmOrderAndUpdate(1, false);
                }
                break;
            case R.id.comment_btn:
                if (mOrder != null) {
                    Intent i = new Intent(this, OrderCommentsActivity.class);
                    i.putExtra("order_id", mOrder.getOrder_id());
                    // Relies on the order always carrying payment details; the invoice number
                    // travels with the id to the comments screen.
                    i.putExtra("invoice", mOrder.getPayment_details().getInvoice_no());
                    startActivity(i);
                }
                break;
            case R.id.delivered_tv:
                if (mOrder == null) return;
                if (mOrder.getOrder_status() == 2 && !mOrder.isCancelled()) {
                    Driver_Info driver_info = mOrder.getDriver_info();
                    // String.matches uses the session uid as a regular-expression pattern against
                    // the whole driver uid, so only the assigned driver can mark delivery.
                    if (driver_info.getUid().matches(sessionData.getuId())) {
                        confirmOrderAndUpdate(3, false);
                    }
                }
                break;
            case R.id.leave_btn:
                if (mOrder == null) return;
                // Leaving is allowed only at status 1, before payment is verified and while not
                // cancelled. The 0 passed here is never read, because the leave branch in
                // confirmOrderAndUpdate is tested first.
                if (mOrder.getOrder_status() == 1 && !mOrder.isCancelled() && !mOrder.getPayment_details().isVerified()) {
                    Driver_Info driver_info = mOrder.getDriver_info();
                    if (driver_info.getUid().matches(sessionData.getuId())) {
                        confirmOrderAndUpdate(0, true);
                    }
                }
                break;
            case R.id.location_btn:
                if (mOrder != null) {
                    Intent i = new Intent(this, CustomerLocationActivity.class);
                    // The customer's mobile number is what is sent under the customer_id key.
                    i.putExtra("customer_id", mOrder.getCustomer_info().getMobile());
                    i.putExtra("zone_object", mOrder.getCustomer_info().getZone());
                    i.putExtra("origin_point", mOrder.getRestaurant_info().getOther_details().getOriginPoint().getZone_no());
                    startActivity(i);
                }
                break;
            case R.id.verify_btn:
                if (mOrder == null) return;
                // Verification needs status 1, food marked ready, an uncancelled order and the
                // session user as the assigned driver; the visible verify button alone is not
                // enough.
                if (mOrder.getOrder_status() == 1 && mOrder.isFood_ready() &&
                        !mOrder.isCancelled() && mOrder.getDriver_info().getUid().matches(sessionData.getuId()) &&
                        mOrder.getDriver_info().getUid().matches(sessionData.getuId())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so the dialog closes only through its own cancel or confirm
                    // buttons.
                    builder.setCancelable(false);
                    View rootView = LayoutInflater.from(this).inflate(R.layout.verify_amount_dialog, null);
                    EditText invoiceInput = rootView.findViewById(R.id.invoice_input);
                    EditText amountInput = rootView.findViewById(R.id.amount_input);
                    TextView cancelBtn = rootView.findViewById(R.id.cancel_btn);
                    TextView confirmBtn = rootView.findViewById(R.id.confirm_btn);
                    builder.setView(rootView);
                    Dialog dialog = builder.create();
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The stored invoice must parse as a long. When it is positive the
                            // typed invoice must equal it exactly, for example stored "1042"
                            // accepts only "1042". When it is zero or less, any non-empty input is
                            // accepted and saved as the invoice.
                            if (Long.valueOf(mOrder.getPayment_details().getInvoice_no()) > 0) {
                                if (!mOrder.getPayment_details().getInvoice_no().equals(invoiceInput.getText().toString())) {
                                    invoiceInput.requestFocus();
                                    invoiceInput.setError(getString(R.string.not_matched_text));
                                    return;
                                }
                            } else if (invoiceInput.getText().toString().isEmpty()) {
                                invoiceInput.requestFocus();
                                invoiceInput.setError(getString(R.string.required_text));
                                return;
                            }
                            if (amountInput.getText().toString().isEmpty()) {
                                amountInput.requestFocus();
                                amountInput.setError(getString(R.string.required_text));
                                return;
                            }
                            float amount;
                            try {
                                // A value that is not a number, such as "12a", is reported with
                                // the same required error as an empty field.
                                amount = Float.valueOf(amountInput.getText().toString());
                            } catch (NumberFormatException e) {
                                amountInput.requestFocus();
                                amountInput.setError(getString(R.string.required_text));
                                return;
                            }
                            // The amount is checked only against the first payment method, and
                            // only when that amount is positive, using exact float equality. For
                            // example, stored 25.5 accepts "25.50" but rejects "25.49", while
                            // stored 0 accepts anything and saves it.
                            if (mOrder.getPayment_details().getPayment_methods().get(0).getAmount() > 0 &&
                                    amount != mOrder.getPayment_details().getPayment_methods().get(0).getAmount()) {
                                amountInput.requestFocus();
                                amountInput.setError(getString(R.string.not_matched_text));
                                return;
                            }
                            // A successful verify does more than mark the payment: it also sets
                            // status 2 and the picked time in the same update, so verifying also
                            // picks up the order.
                            mOrder.getPayment_details().setVerified(true);
                            mOrder.getPayment_details().setInvoice_no(invoiceInput.getText().toString());
                            mOrder.getPayment_details().getPayment_methods().get(0).setAmount(Float.valueOf(amountInput.getText().toString()));
                            mOrder.setOrder_status(2);
                            mOrder.setPicked_date(new Date().getTime());
                            mOrderPresenter.updateOrder(mOrder);
                            // The dialog closes as soon as the update is requested, without
                            // waiting for the presenter's result.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
                break;
            case R.id.attachment_btn:
                if (mOrder == null) return;
                // An existing attachment is only viewed. A new one can be cropped, at a 1:2 aspect
                // ratio, only from status 2 onward by the assigned driver, and the crop result
                // returns in onActivityResult.
                if (!TextUtils.isEmpty(mOrder.getAttachment())) {
                    Intent in = new Intent(this, AttachmentViewActivity.class);
                    in.putExtra("url", mOrder.getAttachment());
                    startActivity(in);
                } else if (mOrder.getOrder_status() >= 2 && mOrder.getDriver_info().getUid().matches(sessionData.getuId()))
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(1, 2).start(this);
                break;
            case R.id.rest_location_btn:
                if (mOrder != null) {
                    Intent i = new Intent(this, ViewLocationActivity.class);
                    i.putExtra("latitude", mOrder.getRestaurant_info().getOther_details().getAddress().getLatitude());
                    i.putExtra("longitude", mOrder.getRestaurant_info().getOther_details().getAddress().getLongitude());
                    startActivity(i);
                }
                break;
            case R.id.rest_call_btn:
                // Marks the restaurant as the call target; any value other than 1 dials the
                // restaurant phone.
                call = 2;
                checkPermissionForCall();
                break;
            case R.id.picked_tv:
                if (mOrder == null) return;
                // Pickup without a dialog needs verified payment, food ready, status 1, no
                // cancellation and the session driver. It sets status 2 and the picked time, the
                // same as the verify path.
                if (mOrder.getOrder_status() == 1 && mOrder.getPayment_details().isVerified() && mOrder.isFood_ready() && !mOrder.isCancelled() && mOrder.getDriver_info().getUid().matches(sessionData.getuId())) {
                    mOrder.setOrder_status(2);
                    mOrder.setPicked_date(new Date().getTime());
                    mOrderPresenter.updateOrder(mOrder);
                } else if (!mOrder.getPayment_details().isVerified()) {
                    Toast.makeText(this, "Please first verify the amount!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the comments, attachment and crop
        // screens, so changes made there appear without a manual refresh.
        if (!TextUtils.isEmpty(restId) && !TextUtils.isEmpty(orderId)) {
            mOrderPresenter.getOrderDetails(restId, orderId);
        }
    }

    @Override
    public void onOrderUpdatedSuccess(Order order) {
        // A null order is ignored, so the screen keeps showing the previous state.
        if (order != null) {
            mOrder = order;
            updateViews();
            Toast.makeText(this, "Updated", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPickOrderFailed(String msg) {
        // The failure message passed in is not shown; the driver always sees the same generic
        // text.
        Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadAttachmentSuccessful() {
        Toast.makeText(this, "Attachment uploaded successfully", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadAttachmentFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Redraws every field from mOrder. The whole body sits in one try block, so a null nested
     * object such as a missing zone stops the redraw partway and leaves the earlier fields already
     * filled.
     */
    private void updateViews() {
        ImageView avatarIV = findViewById(R.id.img_view);
        TextView customerNameTv = findViewById(R.id.customer_name_tv);
        TextView restNameTv = findViewById(R.id.rest_name_tv);
        TextView addressTv = findViewById(R.id.address_tv);
        TextView mobileTv = findViewById(R.id.mobile_tv);
        TextView restMobileTv = findViewById(R.id.rest_mobile_tv);
        TextView createDateTv = findViewById(R.id.creation_date_tv);
        TextView acceptedDateTv = findViewById(R.id.accepted_date_tv);
        TextView readyDateTv = findViewById(R.id.ready_date_tv);
        TextView pickedDateTv = findViewById(R.id.picked_date_tv);
        TextView deliveredDateTv = findViewById(R.id.delivered_date_tv);
        TextView cancelledDateTv = findViewById(R.id.cancelled_date_tv);
        TextView cancelDescTv = findViewById(R.id.cancel_desc_tv);
        TextView driverNameTv = findViewById(R.id.driver_name_tv);
        TextView invoiceTv = findViewById(R.id.invoice_tv);
        TextView tAmountTv = findViewById(R.id.total_amount_tv);
        TextView readyTv = findViewById(R.id.ready_tv);
        TextView cancelledTv = findViewById(R.id.cancelled_tv);
        try {
            int status = mOrder.getOrder_status();
            Customer_Info customer_info = mOrder.getCustomer_info();
            customerNameTv.setText(customer_info.getName());
            invoiceTv.setText(mOrder.getPayment_details().getInvoice_no());
            Zone z = customer_info.getZone();
            // For example, zone number 5, area "Marina" and address "Tower 2" produce "Zone-5
            // Marina Tower 2".
            addressTv.setText(String.format("Zone-%s %s %s", z.getZone_no(), z.getArea_name(), z.getAddress()));
            mobileTv.setText(customer_info.getMobile());
            createDateTv.setText(formatDate(mOrder.getOrder_creation_date(), 1));
            Driver_Info driver_info = mOrder.getDriver_info();
            if (driver_info != null) {
                driverNameTv.setText(driver_info.getName());
            }
            // Any status above 0 counts as accepted; at status 0 the row and its time are cleared,
            // which is how a left order shows up again as unaccepted.
            if (status > 0) {
                acceptedDateTv.setText(formatDate(mOrder.getAccepted_date(), 2));
                acceptedTv.setSelected(true);
            } else {
                acceptedDateTv.setText("");
                acceptedTv.setSelected(false);
            }
            // Unlike the accepted and delivered rows, the ready row is only switched on here,
            // never back off.
            if (mOrder.isFood_ready()) {
                readyDateTv.setText(formatDate(mOrder.getFood_ready_date(), 2));
                readyTv.setSelected(true);
            }
            // The leave button appears only at status 1, matching the condition the leave click
            // checks.
            if (mOrder.getOrder_status()==1) {
                mLeaveBtn.setVisibility(View.VISIBLE);
            } else {
                mLeaveBtn.setVisibility(View.GONE);
            }
            // The total adds every payment method's amount, so cash 30 plus card 20.5 displays
            // "Total amount is 50.5 AED".
            float total_amount = 0;
            paymentMethodList.clear();
            paymentMethodList.addAll(mOrder.getPayment_details().getPayment_methods());
            // Refilling the shared list and notifying the adapter is what makes the payment list
            // match the loaded order.
            paymentMethodAdapter.notifyDataSetChanged();
            for (PaymentMethod pm : mOrder.getPayment_details().getPayment_methods()) {
                total_amount += pm.getAmount();
            }
            tAmountTv.setText(String.format("Total amount is %s AED", total_amount));
            // The button shows at status 1 on an uncancelled, unverified order, but the click also
            // requires food ready and the assigned driver.
            if (!mOrder.isCancelled() &&
                    !mOrder.getPayment_details().isVerified() &&
                    mOrder.getOrder_status() == 1) {
                verifyBtn.setVisibility(View.VISIBLE);
            } else {
                verifyBtn.setVisibility(View.GONE);
            }
            // The green check and colour are applied once verified and are not removed in this
            // method.
            if (mOrder.getPayment_details().isVerified()) {
                tAmountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_green, 0, 0, 0);
                tAmountTv.setTextColor(ContextCompat.getColor(this, R.color.green));
            }
            // Status 2 and 3 both mark the picked row, since a delivered order was also picked;
            // like the ready row, it is never switched back off here.
            if (status >= 2) {
                pickedDateTv.setText(formatDate(mOrder.getPicked_date(), 2));
                pickedTv.setSelected(true);
            }
            if (status == 3) {
                deliveredDateTv.setText(formatDate(mOrder.getDelivered_date(), 2));
                deliveredTv.setSelected(true);
            } else {
                deliveredDateTv.setText("");
                deliveredTv.setSelected(false);
            }
            // Cancellation overrides no status; its date and reason rows are simply shown
            // alongside whatever status rows apply.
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
            Restaurant_Info restaurant_info = mOrder.getRestaurant_info();
            // Restaurant details are optional; the picture is loaded with a circular crop only
            // when a URL is present.
            if (restaurant_info != null) {
                String pictureUrl = restaurant_info.getPicture_url();
                restNameTv.setText(restaurant_info.getName());
                restMobileTv.setText(restaurant_info.getPhone());
                if (!TextUtils.isEmpty(pictureUrl)) {
                    Glide.with(this).load(pictureUrl).apply(RequestOptions.circleCropTransform()).into(avatarIV);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * Format the time in 12 hour format
     * @param date    Time in milliseconds; 0 gives an empty string
     * @param viewCode 1 = day month year with time
     *                 otherwise time only
     * @return Formatted time string
     */
    private String formatDate(long date, int viewCode) {
        if (date == 0L) {
            return "";
        }
        SimpleDateFormat simpleDateFormat;
        if (viewCode == 1) {
            // Three y letters still print the full year, because SimpleDateFormat shortens the
            // year only for exactly two letters. Both patterns use the default locale and time
            // zone, with aa giving the AM or PM marker.
            simpleDateFormat = new SimpleDateFormat("dd MMM yyy, hh:mm aa");
        } else {
            simpleDateFormat = new SimpleDateFormat("hh:mm aa");
        }
        return simpleDateFormat.format(date);
    }

    /**
     * Shows a yes/no dialog titled from the requested status i and the current status. The change
     * is applied only when yes is tapped, and it checks mOrder's state again at that moment.
     */
    private void confirmOrderAndUpdate(final int i, boolean leave) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View rootView = LayoutInflater.from(this).inflate(R.layout.order_confirm_dialog, null);
        builder.setView(rootView);
        TextView descTv = rootView.findViewById(R.id.desc_tv);
        TextView titleTv = rootView.findViewById(R.id.dialog_title);
        TextView yesBtn = rootView.findViewById(R.id.yes_btn);
        TextView noBtn = rootView.findViewById(R.id.no_btn);
        // Leave is tested first, so when leave is true the value of i plays no part in the title.
        if (leave && mOrder.getOrder_status() == 1) {
            titleTv.setText(getString(R.string.leave_order_title));
            descTv.setText(getString(R.string.leave_order_desc));
        } else if (i == 1 && mOrder.getOrder_status() == 0) {
            titleTv.setText(getString(R.string.accept_order_title));
            descTv.setText(getString(R.string.accept_order_desc));
        } else if (i == 2 && mOrder.getOrder_status() == 1) {
            titleTv.setText(getString(R.string.pick_order_title));
            descTv.setText(getString(R.string.pick_order_desc));
        } else if (i == 3 && mOrder.getOrder_status() == 2) {
            titleTv.setText(getString(R.string.delivered_order_title));
            descTv.setText(getString(R.string.delivered_order_desc));
        }
        // Created after the texts are set so that the dialog shows the chosen title and
        // description.
        final Dialog dialog = builder.create();
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving replaces the driver info with a fresh object that keeps only the name,
                // so the uid is empty. Resetting to status 0 and a zero accepted date lets the
                // next driver's empty-uid accept check pass and blanks the accepted time.
                if (leave && mOrder.getOrder_status() == 1) {
                    Driver_Info d = mOrder.getDriver_info();
                    if (d != null && d.getUid().matches(sessionData.getuId())) {
                        Driver_Info driver_info = new Driver_Info();
                        driver_info.setName(mOrder.getDriver_info().getName());
                        mOrder.setDriver_info(driver_info);
                        mOrder.setOrder_status(0);
                        mOrder.setAccepted_date(0);
                        mOrderPresenter.updateOrder(mOrder);
                        dialog.dismiss();
                    }
                    // When the session user is not the assigned driver, this returns without
                    // dismissing, so the dialog stays open.
                    return;
                }
                Driver_Info driver_info = mOrder.getDriver_info();

                // Accepting requires that no driver is assigned, tested as an empty uid. The
                // session user's uid, name, picture and number are copied into the existing driver
                // info object, which must therefore be non-null.
                if (i == 1 && driver_info.getUid().matches("")) {
                    mOrder.setAccepted_date(new Date().getTime());
                    driver_info.setUid(sessionData.getuId());
                    driver_info.setName(sessionData.getFullName());
                    driver_info.setPicture_url(sessionData.getPictureUrl());
                    driver_info.setMobile(sessionData.getContactNumber());
                    mOrder.setDriver_info(driver_info);
                    mOrder.setOrder_status(i);
                    mOrderPresenter.updateOrder(mOrder);
                } else if (i == 2 && driver_info.getUid().matches(sessionData.getuId())) {
                    mOrder.setPicked_date(new Date().getTime());
                    mOrder.setOrder_status(i);
                    mOrderPresenter.updateOrder(mOrder);
                } else if (i == 3 && driver_info.getUid().matches(sessionData.getuId())) {
                    mOrder.setDelivered_date(new Date().getTime());
                    mOrder.setOrder_status(i);
                    mOrderPresenter.updateOrder(mOrder);
                }
                // Outside the leave path the dialog closes even when no branch matched and nothing
                // was sent.
                dialog.dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Chooses the number from the call field, then on Android 6 and later requests CALL_PHONE with
     * request code 4 if it is not yet granted. A grant re-enters this method through
     * onRequestPermissionsResult, and a null mOrder ends in the catch with no effect.
     */
    private void checkPermissionForCall() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            String num;
            if (call == 1) {
                num = mOrder.getCustomer_info().getMobile();
            } else {
                num = mOrder.getRestaurant_info().getPhone();
            }
            if (TextUtils.isEmpty(num)) {
                Toast.makeText(this, "Sorry! Contact number not available", Toast.LENGTH_SHORT).show();
                return;
            }
            callIntent.setData(Uri.parse("tel:" + num));
            // Below Android 6 the permission is granted at install time, so the flow goes straight
            // to the SIM check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.CALL_PHONE};
                    ActivityCompat.requestPermissions(this, permissions, 4);
                } else {
                    checkSimState(callIntent, num, call);
                }
            } else {
                checkSimState(callIntent, num, call);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a ready SIM leads to the confirmation dialog, and the ACTION_CALL intent starts only
     * from its positive button. An absent SIM gives a toast, and every other SIM state does
     * nothing.
     */
    private void checkSimState(final Intent callIntent, final String num, int caller) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (caller == 1) {
                    builder.setTitle(getString(R.string.call_to_customer));
                } else {
                    builder.setTitle(getString(R.string.call_to_rest));
                }
                // The message shows the proceed text, then a blank line, then the number about to
                // be dialled.
                builder.setMessage(getString(R.string.proceed) + "\n\n" + num);
                builder.setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(callIntent);
                    }
                });
                builder.setNegativeButton(getString(R.string.no_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                Toast.makeText(this, "Sim not found", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 4 is the request code used in checkPermissionForCall; on a denial or an empty
        // result nothing further happens.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionForCall();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful crop hands its image uri and the current order to the presenter, which
        // answers through onUploadAttachmentSuccessful or onUploadAttachmentFailed.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                mOrderPresenter.uploadAttachment(result.getUri(), mOrder);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told before the receiver is unregistered, the reverse of their setup
        // order in onCreate.
        mOrderPresenter.onActivityDestroy();
        unregisterReceiver(mNetworkReceiver);
    }

    /**
     * Reads the outer paymentMethodList directly, so it shows whatever updateViews or the change
     * dialog last put there.
     */
    private class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {
        @Override
        public long getItemId(int i) {
            // Returns the position itself as the id.
            return i;
        }

        @Override
        public int getItemCount() {
            return paymentMethodList.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(DriverOrderDetailActivity.this).inflate(R.layout.payment_method_item, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.methodTv.setText(paymentMethodList.get(i).getMethod());
            viewHolder.amountTv.setText(String.valueOf(paymentMethodList.get(i).getAmount()));
            // Only methods flagged as changed get the green text colour.
            if (paymentMethodList.get(i).isChanged()) {
                viewHolder.methodTv.setTextColor(ContextCompat.getColor(DriverOrderDetailActivity.this, R.color.green));
            }
        }

        /**
         * Each row is tappable as a whole and opens the change-payment dialog when the order
         * allows it.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView methodTv, amountTv;
            LinearLayout item;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                methodTv = itemView.findViewById(R.id.payment_method_tv);
                amountTv = itemView.findViewById(R.id.amount_tv);
                item = itemView.findViewById(R.id.list_item);
                item.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                // NO_POSITION guards against taps on a row that is being removed or is not yet
                // laid out.
                if (viewId == R.id.list_item && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int adapterPosition = getAdapterPosition();
                    // A method can be changed only at status exactly 2 on an uncancelled order,
                    // and never for a method named online in any letter case.
                    if (paymentMethodList.get(adapterPosition).getMethod().toLowerCase().matches("online") ||
                            mOrder.getOrder_status() != 2 || mOrder.getOrder_status() >= 3 || mOrder.isCancelled()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(DriverOrderDetailActivity.this);
                    builder.setCancelable(true);
                    View rootView = LayoutInflater.from(DriverOrderDetailActivity.this).inflate(R.layout.change_payment_method_dialog, null);
                    TextView tv = rootView.findViewById(R.id.payment_tv);
                    TextView cancelBtn = rootView.findViewById(R.id.cancel_btn);
                    TextView okBtn = rootView.findViewById(R.id.ok_btn);
                    EditText invoiceInput = rootView.findViewById(R.id.invoice_input);
                    EditText causeInput = rootView.findViewById(R.id.why_change_input);
                    RadioButton cashBtn = rootView.findViewById(R.id.radio_cash);
                    RadioButton creditCardBtn = rootView.findViewById(R.id.radio_credit_Card);
                    // Offers only the other choice: a cash row shows just the credit card option,
                    // and any other method shows just cash.
                    if (paymentMethodList.get(adapterPosition).getMethod().toLowerCase().matches("cash")) {
                        cashBtn.setVisibility(View.GONE);
                        creditCardBtn.setVisibility(View.VISIBLE);
                    } else {
                        cashBtn.setVisibility(View.VISIBLE);
                        creditCardBtn.setVisibility(View.GONE);
                    }
                    // For example, a cash row of 30.0 reads "Currently: Cash 30.0 AED"; %S
                    // upper-cases the amount's text.
                    tv.setText(String.format("Currently: %s %S AED", paymentMethodList.get(adapterPosition).getMethod(), paymentMethodList.get(adapterPosition).getAmount()));
                    builder.setView(rootView);
                    final Dialog dialog = builder.create();

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unlike the verify dialog, this one always requires the typed invoice
                            // to equal the stored one exactly, and then requires a reason.
                            if (!mOrder.getPayment_details().getInvoice_no().equals(invoiceInput.getText().toString())) {
                                invoiceInput.requestFocus();
                                invoiceInput.setError(getString(R.string.not_matched_text));
                                return;
                            } else if (causeInput.getText().toString().isEmpty()) {
                                causeInput.requestFocus();
                                causeInput.setError(getString(R.string.required_text));
                                return;
                            }
                            // The stored method becomes the radio button's label text, not a fixed
                            // code.
                            String selectedMethod = "";
                            if (cashBtn.isChecked()) {
                                selectedMethod = cashBtn.getText().toString();
                            } else if (creditCardBtn.isChecked()) {
                                selectedMethod = creditCardBtn.getText().toString();
                            }
                            // When no option is picked, or the pick equals the current method
                            // ignoring case, this returns with the dialog still open and nothing
                            // saved.
                            if (!selectedMethod.isEmpty() && !paymentMethodList.get(adapterPosition).getMethod().toLowerCase().matches(selectedMethod.toLowerCase())) {
                                paymentMethodList.get(adapterPosition).setMethod(selectedMethod);
                                paymentMethodList.get(adapterPosition).setChanged(true);
                                paymentMethodList.get(adapterPosition).setWhyChanged(causeInput.getText().toString());
                            } else return;
                            // Rewrites the order's payment methods from the adapter list so the
                            // edited entry, its changed flag and its reason go to the presenter;
                            // the amounts stay unchanged.
                            mOrder.getPayment_details().getPayment_methods().clear();
                            mOrder.getPayment_details().getPayment_methods().addAll(paymentMethodList);
                            mOrderPresenter.updateOrder(mOrder);
                            dialog.dismiss();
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
            }
        }
    }

}
