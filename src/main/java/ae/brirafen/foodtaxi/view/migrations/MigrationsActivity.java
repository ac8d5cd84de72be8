/*
 * Shows how many customers were fetched and reports migration progress as text of the form
 * "total/value" beside a progress bar. It serves as the view for both a customer contract and a
 * migrations contract. On creation it builds the migrations presenter, binds the views and then
 * asks a CustomerPresenter for all customers. The fetch success callback fixes total and shows
 * "N/0". The migration callbacks either show "N/N, Done!" or a toast with the failure message.
 */
package ae.brirafen.foodtaxi.view.migrations;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer;
import ae.brirafen.foodtaxi.presenter.customer.CustomerContract;
import ae.brirafen.foodtaxi.presenter.customer.CustomerPresenter;
import ae.brirafen.foodtaxi.presenter.migrations.MigrationsActivityContract;
import ae.brirafen.foodtaxi.presenter.migrations.MigrationsPresenterImpl;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MigrationsActivity extends AppCompatActivity implements CustomerContract.CustomerView, MigrationsActivityContract.ActivityView {

    private TextView progressTv;
    private ProgressBar progressBar;
    private Button startButton;

    private MigrationsActivityContract.Presenter presenter;

    /**
     * Size of the last successful customer fetch; it stays 0 until that callback, so any progress
     * text shown earlier starts with 0.
     */
    private int total = 0;

    private List<Customer> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrations);
        presenter = new MigrationsPresenterImpl(this);
        initViews();
        // Runs after initViews so that progressTv is already bound when the success or failure
        // callback writes to it.
        new CustomerPresenter(this, "1").getAllCustomers();
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        progressTv = findViewById(R.id.progress_tv);
        startButton = findViewById(R.id.start_btn);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startButton.setEnabled(false);
            }
        });
    }

    @Override
    public void setProgressValue(int value) {
        progressTv.setText("");
        // The first figure is total and the second is the passed value, so total 40 and value 5
        // give "40/5".
        progressTv.setText(String.format("%s/%s", total, value));
    }

    @Override
    public void setProgress(boolean state) {
        if (state) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the bar but keeps its layout space, so the surrounding views do not
            // shift.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetAllCustomersSuccessful(List<Customer> customerList) {
        total = customerList.size();
        // addAll appends, so a second successful fetch makes mList grow while total only holds the
        // latest list's size.
        mList.addAll(customerList);
        String text = String.format("%s/%s", total, 0);
        progressTv.setText(text);
    }

    @Override
    public void onGetAllCustomersFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMigratedSuccessfully() {
        String text = String.format("%s/%s, Done!", total, total);
        progressTv.setText(text);
    }

    @Override
    public void onMigrateFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
