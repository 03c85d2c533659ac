/*
 * Lets the user top up a wallet balance through a Flutterwave Rave payment and then credit it on
 * the server. onCreate looks up the views, attaches the click listeners and shows the cached
 * balance. The preset buttons only fill the amount field, and the add button calls processPayment,
 * which launches the Rave payment screen. onActivityResult receives the outcome and, on success,
 * calls addMoneyToWallet, which reads the amount again from the input field and posts it. The
 * server's wallet_balance then replaces both the displayed and the cached balance.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;
import com.app.konabra.Volley.VolleyCallback;
import com.flutterwave.raveandroid.Meta;
import com.flutterwave.raveandroid.RaveConstants;
import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RavePayManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WalletActivity extends BaseActivity {

    private ImageView navigation_icon;
    TextView wallet_amount;
    EditText walletInput;
    Button hundred_amount,two_hundred_amount,five_hundred_amount,addMoney;
    /**
     * Supplies the cached balance, name, email and request id used to build the payment, and
     * stores the new balance after a top-up.
     */
    SharedHelper sharedHelper=new SharedHelper(this);
    private String TAG = WalletActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // Views must be found before listeners are attached and the balance is shown, because both
        // steps use the fields set here.
        initViews();
        initListeners();
        setValues();
    }

    private void setValues(){
        // Shows the locally cached balance after the currency symbol; only a successful top-up
        // replaces it with the server's value.
        wallet_amount.setText(getResources().getString(R.string.money_symbols) + sharedHelper.getWalletBalance());
    }

    private void initListeners() {
        navigation_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The preset buttons only fill the amount field; nothing is charged until the add button
        // is pressed, and the amount typed or set last is the one used.
        hundred_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletInput.setText("100");
            }
        });

        two_hundred_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletInput.setText("200");
            }
        });

        five_hundred_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletInput.setText("500");
            }
        });

        addMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPayment();
            }
        });
    }

    /**
     * Parses the entered amount, then hands the payment to RavePayManager; the outcome arrives
     * asynchronously in onActivityResult with RAVE_REQUEST_CODE.
     */
    public void processPayment(){
        double amount;
        try {
            // Empty or non-numeric text throws NumberFormatException and stops here with a toast,
            // so "" or "abc" starts no payment while "100" becomes 100.0.
            amount = Double.parseDouble(walletInput.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, getResources().getString(R.string.please_enter_valid_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        List<Meta> meta=new ArrayList<>();
        meta.add(new Meta("Wallet","Money"));

        // The transaction reference is the fixed prefix followed by the helper's current request
        // id.
        String txRef = "LNDTXREF-"+sharedHelper.getCurrentRequestId();

        // Payments are in Ghana cedis for country GH, by card or bank account. The staging
        // environment is chosen when the installed app is flagged debuggable, so debug builds pay
        // against the test environment and release builds pay live.
        new RavePayManager(this)
                .setAmount(amount)
                .setCountry("GH")
                .setCurrency("GHS")
                .setEmail(sharedHelper.getEmail())
                .setfName(sharedHelper.getfName())
                .setlName(sharedHelper.getlName())
                .setNarration("Wallet Payment")
                .setTxRef(txRef)
                .setMeta(meta)
                .setPublicKey(UrlHelper.PUBLIC_KEY)
                .setEncryptionKey(UrlHelper.ENCRYPTION_KEY)
                .acceptAccountPayments(true)
                .acceptCardPayments(true)
                .onStagingEnv((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .initialize();

    }

    /**
     * Sends the text still in the input field as "amount", so the field must keep the paid amount
     * until the payment result returns. On success it clears the field and shows and caches
     * wallet_balance; if that key is missing, optString yields "" and only the symbol is shown.
     */
    private void addMoneyToWallet() throws JSONException {
        JSONObject object=new JSONObject();
        object.put("amount",walletInput.getText().toString());

        ApiCall.PostMethodHeaders(WalletActivity.this, UrlHelper.ADD_MONEY, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                walletInput.setText("");
                wallet_amount.setText(getResources().getString(R.string.money_symbols) + response.optString("wallet_balance") );
                sharedHelper.setWalletBalance(response.optString("wallet_balance"));
            }
        });
    }

    private void initViews() {
        navigation_icon = findViewById(R.id.navigation_icon);
        wallet_amount = findViewById(R.id.wallet_amount);
        hundred_amount = findViewById(R.id.hundred_amount);
        two_hundred_amount = findViewById(R.id.two_hundred_amount);
        five_hundred_amount = findViewById(R.id.five_hundred_amount);
        addMoney = findViewById(R.id.addMoney);
        walletInput = findViewById(R.id.walletInput);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the Rave screen that carry data are handled; its "response" extra is
        // logged for every result code.
        if (requestCode == RaveConstants.RAVE_REQUEST_CODE && data != null) {
            String message = data.getStringExtra("response");

            Log.d(TAG, "onActivityResult: " + message);

            // Only a successful payment credits the wallet on the server; a JSONException from
            // building the request body is printed and the wallet is not credited.
            if (resultCode == RavePayActivity.RESULT_SUCCESS) {
                // Handle success
                Toast.makeText(this, getResources().getString(R.string.payment_successfull), Toast.LENGTH_SHORT).show();
                try {
                    addMoneyToWallet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (resultCode == RavePayActivity.RESULT_ERROR){
                // Handle error
                Toast.makeText(this, getResources().getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
            }else if (resultCode == RavePayActivity.RESULT_CANCELLED){
                // Handle cancelled
                Toast.makeText(this, getResources().getString(R.string.payment_cancelled), Toast.LENGTH_SHORT).show();
            }


        }
    }
}
