/*
 * Lets the signed-in restaurant look up a customer by phone number, choose or add one of the
 * customer's delivery addresses, and submit an order. A lookup goes through the auto-address
 * presenter, whose callbacks set `isSearched` and `mCustomer` and then call `updateAddressView`,
 * which rebuilds `zoneList`, the list shared with the address adapter. Adding an address needs a
 * finished search and a customer name. It opens area selection, and on return a dialog collects
 * the street text and saves the customer through the same presenter. Sending an order passes
 * through a payment dialog and then a confirmation dialog before the built `Order` reaches the
 * order presenter. Both presenters are created in `onCreate` and released in `onDetach`.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Driver_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentDetails;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.Restaurant_Info;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.autoaddress.AutoAddressContract;
import ae.brirafen.foodtaxi.presenter.autoaddress.AutoAddressPresenter;
import ae.brirafen.foodtaxi.presenter.restaurant.AddOrderContract;
import ae.brirafen.foodtaxi.presenter.restaurant.AddOrderPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.utils.DateUtility;
import ae.brirafen.foodtaxi.view.zone.AddressListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class NewOrderPage extends Fragment implements View.OnClickListener,
        AutoAddressContract.AutoAddressView,
        AddOrderContract.AddOrderView,
        TextWatcher,
        AdapterView.OnItemClickListener {

    /**
     * Scoped to the restaurant's origin zone number; it performs customer lookups and saves new
     * customer addresses.
     */
    private AutoAddressContract.Presenter auAPresenter;
    private EditText cPhoneInput, cNameInput;
    private TextView mSearchBtn, dateTv;
    /**
     * Holds the last customer returned by a lookup, or one built locally when an address is added;
     * it is null whenever there is no usable lookup result.
     */
    private Customer mCustomer;
    /**
     * Set true after a lookup that either found the customer or reported none. It gates the
     * add-address button and is reset on a failed lookup, when the phone drops below 9 characters,
     * and after an order is sent.
     */
    private boolean isSearched;
    /**
     * The adapter holds this same list, so `updateAddressView` changes it in place and only
     * notifies the adapter rather than rebuilding it.
     */
    private List<Zone> zoneList = new ArrayList<>();
    private AddressListAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Zone number of the restaurant's origin point, read from the session; it is passed both to
     * the lookup presenter and to area selection.
     */
    private int originPoint = 0;
    private Dialog mOrderSuccessDialog;
    private AddOrderPresenterImpl presenter;
    private UserModel sessionData;
    private LoginSession loginSession;
    /**
     * The address chosen from the list; `sendOrder` refuses to continue while it is null, and it
     * is cleared whenever the customer is cleared.
     */
    private Zone mZone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginSession = new LoginSession(Objects.requireNonNull(getContext()));
        adapter = new AddressListAdapter(getContext(), zoneList);
        sessionData = loginSession.getSessionData();
        // The cast requires the session's other details to be a `RestaurantDetailsModel`; any
        // other type throws `ClassCastException` when the fragment is created.
        RestaurantDetailsModel detailsModel = (RestaurantDetailsModel) sessionData.getOtherDetails();
        originPoint = detailsModel.getOriginPoint().getZone_no();
        auAPresenter = new AutoAddressPresenter(this, String.valueOf(originPoint));
        presenter = new AddOrderPresenterImpl(this, sessionData.getuId());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_order_page, null);
        cNameInput = view.findViewById(R.id.name_edit);
        cPhoneInput = view.findViewById(R.id.phone_edit);
        // The fragment itself watches the phone field so that shortening the number discards the
        // previous lookup.
        cPhoneInput.addTextChangedListener(this);
        progressBar = view.findViewById(R.id.progress_bar);
        view.findViewById(R.id.add_address_btn).setOnClickListener(this);
        view.findViewById(R.id.send_btn).setOnClickListener(this);
        mSearchBtn = view.findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);
        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        dateTv = view.findViewById(R.id.date_tv);
        // The success dialog is built once here and reused by every successful send; because it is
        // not cancelable, only its OK button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setCancelable(false);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.order_received_dialog, null);
        TextView okBtn = v.findViewById(R.id.ok_btn);
        builder.setView(v);
        mOrderSuccessDialog = builder.create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderSuccessDialog.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                // A phone number needs at least 9 characters, so an 8-digit entry shows an error
                // and clears the address list. A valid one starts an asynchronous lookup, showing
                // the spinner and hiding the search button until a callback reaches
                // `updateAddressView`.
                if (TextUtils.isEmpty(cPhoneInput.getText().toString()) || (cPhoneInput.getText().length() < 9)) {
                    cPhoneInput.requestFocus();
                    cPhoneInput.setError(getContext().getString(R.string.short_length_text));
                    mCustomer = null;
                    updateAddressView();
                } else {
                    auAPresenter.getCustomerDetails(cPhoneInput.getText().toString());
                    progressBar.setVisibility(View.VISIBLE);
                    mSearchBtn.setVisibility(View.INVISIBLE);
                }

                break;

            case R.id.send_btn:
                sendOrder();
                break;

            case R.id.add_address_btn:

                // Checks run in order: phone empty, phone too short, no finished search, then an
                // empty name; only the first failure is reported. A not-found lookup still counts
                // as searched, so a new customer can get a first address.
                if (TextUtils.isEmpty(cPhoneInput.getText().toString())) {
                    cPhoneInput.requestFocus();
                    cPhoneInput.setError(getString(R.string.required_text));
                } else if (cPhoneInput.getText().toString().length() < 9) {
                    cPhoneInput.requestFocus();
                    cPhoneInput.setError(getString(R.string.short_length_text));
                } else if (isSearched) {
                    if (!TextUtils.isEmpty(cNameInput.getText().toString()))
                    {
                        Intent intent = new Intent(getContext(), AreaSelectionActivity.class);
                        intent.putExtra("origin_point", originPoint);
                        intent.putExtra("user_role", sessionData.getUserRole());
                        // Request code 6 is the value that `onActivityResult` matches to read the
                        // selected zone.
                        startActivityForResult(intent, 6);
                    }else
                    {
                        Toast.makeText(getContext(), "Please enter user name", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Toast.makeText(getContext(), "Please first search customer", Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so that the shown date stays current if the page is returned
        // to on a later day.
        dateTv.setText(DateUtility.formatOnlyDate(new Date().getTime()));
    }

    @Override
    public void onGetCustomerDetailsSuccessfully(Customer customer) {
        isSearched = true;
        mCustomer = customer;
        updateAddressView();
    }

    @Override
    public void onSaveLocationSuccessfully(Customer customer) {

    }

    @Override
    public void onCustomerDetailNotFound() {
        // Counts as a finished search so that the add-address flow can create the customer with
        // their first address.
        isSearched = true;
        mCustomer = null;
        updateAddressView();
        Toast.makeText(getContext(), getString(R.string.customer_detail_not_found), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCustomerDetailFailed() {
        // Leaves the search unfinished, so adding an address stays blocked until a lookup succeeds
        // or reports no customer.
        isSearched = false;
        mCustomer = null;
        updateAddressView();
        Toast.makeText(getContext(), getString(R.string.customer_details_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendingOrder() {
        Toast.makeText(getContext(), "Adding order...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOrderSentSuccessful() {
        isSearched = false;
        // `setText` fires the phone watcher with empty text, and that path clears the customer,
        // the address list, the selected address and the name field.
        cPhoneInput.setText("");
        mOrderSuccessDialog.show();
    }

    @Override
    public void onOrderSendFailed(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Stores the chosen zone object and tells the adapter which row index to highlight.
        mZone = (Zone) adapterView.getItemAtPosition(position);
        adapter.setSelected(position);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only edits that leave fewer than 9 characters discard the lookup; an edit that keeps 9
        // or more characters leaves the previous result in place.
        if (TextUtils.isEmpty(s.toString()) || (s.length() < 9)) {
            mCustomer = null;
            isSearched = false;
            updateAddressView();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Every lookup callback ends here, so this method always restores the search button and hides
     * the spinner. With a customer it fills the list from the customer's zones and copies the
     * name. Without one it clears the highlight, the selected zone and the name field.
     */
    private void updateAddressView() {
        zoneList.clear();
        progressBar.setVisibility(View.INVISIBLE);
        mSearchBtn.setVisibility(View.VISIBLE);
        if (mCustomer != null) {
            zoneList.addAll(mCustomer.getZone());
            cNameInput.setText(mCustomer.getName());

        } else {
            zoneList.clear();
            adapter.setSelected(-1);
            mCustomer = null;
            mZone = null;
            cNameInput.setText("");

        }

        // Needed because `zoneList` was changed in place behind the adapter.
        adapter.notifyDataSetChanged();

    }


    @SuppressLint("SetTextI18n")
    private void sendOrder() {

        if (TextUtils.isEmpty(cPhoneInput.getText().toString())) {
            cPhoneInput.requestFocus();
            cPhoneInput.setError(getString(R.string.required_text));
        } else if (cPhoneInput.getText().toString().length() < 9) {
            cPhoneInput.requestFocus();
            cPhoneInput.setError(getString(R.string.short_length_text));
        } else if (TextUtils.isEmpty(cNameInput.getText().toString())) {
            cNameInput.requestFocus();
            cNameInput.setError(getString(R.string.required_text));
        } else if (mZone != null) {
            AlertDialog.Builder paymentDialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
            paymentDialog.setCancelable(false);
            View v = LayoutInflater.from(Objects.requireNonNull(getContext())).inflate(R.layout.payment_method_dialog, null);
            paymentDialog.setView(v);
            TextView okBtn = v.findViewById(R.id.ok_btn);
            TextView cancelBtn = v.findViewById(R.id.cancel_btn);
            RadioButton onlineBtn = v.findViewById(R.id.radio_online);
            RadioButton cashBtn = v.findViewById(R.id.radio_cash);
            RadioButton creditCardBtn = v.findViewById(R.id.radio_credit_Card);
            EditText invoiceInput = v.findViewById(R.id.invoice_input);
            EditText amountInput = v.findViewById(R.id.amount_input);
            amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // This live check only marks the field with an error; the OK handler
                        // repeats the limit check before the order can be sent.
                        if (!TextUtils.isEmpty(s) && (Float.valueOf(s.toString()) > 9999)) {
                            amountInput.requestFocus();
                            amountInput.setError(getString(R.string.large_amount));
                        }
                    } catch (NumberFormatException ex) {
                        // a partial number such as "." is checked once it is complete
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            final Dialog dialog = paymentDialog.create();
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The method stored is the label text of the checked radio button; when none
                    // is checked, OK does nothing and the dialog stays open.
                    String paymentMethod = "";
                    if (onlineBtn.isChecked()) {
                        paymentMethod = onlineBtn.getText().toString();
                    } else if (cashBtn.isChecked()) {
                        paymentMethod = cashBtn.getText().toString();
                    } else if (creditCardBtn.isChecked()) {
                        paymentMethod = creditCardBtn.getText().toString();
                    }
                    if (!paymentMethod.isEmpty()) {
                        final Order order = new Order();
                        order.setOrder_id(String.valueOf(UUID.randomUUID()));
                        Calendar calendar = Calendar.getInstance();
                        // The creation time keeps the real clock, while the query keys below come
                        // from the calendar after the early-hours shift.
                        order.setOrder_creation_date(calendar.getTimeInMillis());
                        // orders placed up to 3 AM are keyed to the previous day
                        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3)
                            calendar.add(Calendar.DAY_OF_MONTH, -1);
                        // Example: an order placed at 03:59 on the first day of a month gets month
                        // and day keys for the last day of the previous month, while 04:00 keeps
                        // the current day.
                        order.setMonth_query_key(new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(calendar.getTime()));
                        order.setDay_query_key(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(calendar.getTime()));

                        Restaurant_Info restaurant_info = new Restaurant_Info();
                        // Restaurant details are re-read from the session at submit time rather
                        // than taken from the copy loaded in `onCreate`.
                        UserModel model = loginSession.getSessionData();
                        restaurant_info.setPicture_url(model.getPictureUrl());
                        restaurant_info.setUid(model.getuId());
                        restaurant_info.setName(model.getFullName());
                        restaurant_info.setPhone(model.getContactNumber());
                        RestaurantDetailsModel detailsModel = (RestaurantDetailsModel) model.getOtherDetails();
                        restaurant_info.setOther_details(detailsModel);

                        order.setRestaurant_info(restaurant_info);

                        order.setCity(model.getCity());

                        Customer_Info customer_info = new Customer_Info();
                        customer_info.setName(cNameInput.getText().toString());
                        customer_info.setMobile(cPhoneInput.getText().toString());
                        customer_info.setZone(mZone);

                        order.setCustomer_info(customer_info);

                        PaymentDetails paymentDetails = new PaymentDetails();
                        // An empty invoice field is stored as "000000".
                        if (invoiceInput.getText().toString().isEmpty())
                            paymentDetails.setInvoice_no("000000");
                        else
                            paymentDetails.setInvoice_no(invoiceInput.getText().toString());
                        PaymentMethod method = new PaymentMethod();
                        method.setMethod(paymentMethod);
                        try {
                            if (amountInput.getText().toString().isEmpty())
                                method.setAmount(0.0F);
                            else
                                method.setAmount(Float.valueOf(amountInput.getText().toString()));
                        } catch (NumberFormatException ex) {
                            method.setAmount(0.0F); // a partial number such as "." counts as no amount
                        }
                        // Returning here leaves the payment dialog open so the amount can be
                        // corrected; for example, 10000 is rejected and 9999 is accepted.
                        if (method.getAmount() > 9999) {
                            amountInput.requestFocus();
                            amountInput.setError(getString(R.string.large_amount));
                            return;
                        }
                        // Exactly one payment method is added, which is why the confirmation reads
                        // entry 0.
                        paymentDetails.getPayment_methods().add(method);
                        order.setPayment_details(paymentDetails);
                        order.setDriver_info(new Driver_Info());

                        // The confirmation shows the values from the built order. Yes closes the
                        // payment dialog and hands the order to the presenter; No closes only the
                        // confirmation, leaving the payment dialog open for edits.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.send_order_dialog, null);
                        TextView yesBtn = view.findViewById(R.id.yes_btn);
                        TextView noBtn = view.findViewById(R.id.no_btn);
                        TextView nameTv = view.findViewById(R.id.cust_name_tv);
                        TextView contactTv = view.findViewById(R.id.contact_tv);
                        TextView addressTv = view.findViewById(R.id.address_tv);
                        TextView paymentTv = view.findViewById(R.id.payment_method_tv);
                        TextView invoiceTv = view.findViewById(R.id.invoice_tv);
                        TextView amountTv = view.findViewById(R.id.amount_tv);
                        nameTv.setText(customer_info.getName());
                        contactTv.setText(customer_info.getMobile());
                        invoiceTv.setText(order.getPayment_details().getInvoice_no());
                        paymentTv.setText(paymentMethod);
                        // The amount is shown as a float string, so an entry of 25 displays as
                        // "25.0".
                        amountTv.setText(String.valueOf(order.getPayment_details().getPayment_methods().get(0).getAmount()));
                        Zone zone = customer_info.getZone();
                        // For example, zone number 12 with area A and address B reads "Zone-12 A
                        // B".
                        addressTv.setText(String.format("Zone-%s %s %s", zone.getZone_no(), zone.getArea_name(), zone.getAddress()));
                        builder.setView(view);
                        final Dialog d = builder.create();
                        d.show();
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                presenter.sendOrder(order);
                                d.dismiss();
                            }
                        });
                        noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();


        } else {
            Toast.makeText(getContext(), "Please select address", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onDetach() {
        // Both presenters are released before detaching.
        presenter.onActivityDestroy();
        auAPresenter.onActivityDestroy();
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 6 is handled. Any exception while reading the zone, such
        // as a null intent, is printed and no dialog is shown.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 6) {
                try {
                    Zone zone = data.getParcelableExtra("selected_zone");
                    showNewAddressDialog(zone);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the zone chosen in area selection and requires street text for it. On save it appends
     * the zone to the customer's zone list, creating the customer first when the lookup found
     * none, and sends the customer through the presenter.
     */
    private void showNewAddressDialog(final Zone zone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.add_new_address_dialog, null);
        TextView saveBtn = view1.findViewById(R.id.save_btn);
        TextView cancelBtn = view1.findViewById(R.id.cancel_btn);
        final EditText addressEdit = view1.findViewById(R.id.address_edit);
        TextView titleTv = view1.findViewById(R.id.zone_tv);
        // The title reads, for example, "Zone-12, A" for zone 12 in area A.
        titleTv.setText(String.format("Zone-%s, %s", zone.getZone_no(), zone.getArea_name()));
        builder.setView(view1);
        final Dialog dialog = builder.create();
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                    addressEdit.requestFocus();
                    addressEdit.setError(getString(R.string.required_text));
                } else {
                    if(mCustomer==null)
                        mCustomer = new Customer();
                    // The name and phone are taken from the current field values, overwriting what
                    // the lookup returned.
                    mCustomer.setName(cNameInput.getText().toString());
                    mCustomer.setMobile(cPhoneInput.getText().toString());
                    zone.setAddress(addressEdit.getText().toString());
                    List<Zone> list = mCustomer.getZone();
                    if (list == null) list = new ArrayList<>();
                    list.add(zone);
                    mCustomer.setZone(list);
                    auAPresenter.sendCustomerInfo(mCustomer, false);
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
}
