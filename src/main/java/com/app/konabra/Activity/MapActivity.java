/*
 * Builds the booking summary and the request body from two sources: static fields on MainActivity
 * for the service, and SharedHelper for everything else. All of these must therefore be stored
 * before this screen starts. onCreate only displays them. sendRequest, run from the confirm
 * button, copies the same stored values into one JSON body. Every stored value arrives as a
 * string, or "" when unset.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Confirms the booking that MainActivity prepared and sends it: RESULT_OK once the server has it,
 * RESULT_CANCELED on back.
 */
public class MapActivity extends BaseActivity {
    SharedHelper sharedHelper = new SharedHelper(this);
    TextView serviceName, paymentMode, scheduleText, receiverText;
    Button confirmButton;
    ImageView navigation_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        serviceName = findViewById(R.id.serviceName);
        paymentMode = findViewById(R.id.paymentMode);
        scheduleText = findViewById(R.id.scheduleText);
        receiverText = findViewById(R.id.receiverText);
        confirmButton = findViewById(R.id.confirmButton);
        navigation_icon = findViewById(R.id.navigation_icon);

        serviceName.setText(MainActivity.serviceTypeName);
        paymentMode.setText(sharedHelper.getPaymentMode());
        // Date and time are joined with a space and then trimmed. If both are unset the result is
        // "" and the line is hidden; if only a date is set, just the date shows.
        String schedule = (sharedHelper.getScheduledDate() + " " + sharedHelper.getScheduledTime()).trim();
        scheduleText.setVisibility(schedule.length() > 0 ? View.VISIBLE : View.GONE);
        scheduleText.setText(schedule);
        // Visibility depends only on the receiver name; the text is set either way. For example,
        // code "44" and mobile "7000" give "<name> +44 7000".
        receiverText.setVisibility(sharedHelper.getReceiverName().length() > 0 ? View.VISIBLE : View.GONE);
        receiverText.setText(sharedHelper.getReceiverName() + " +" + sharedHelper.getrCountryCode() + " " + sharedHelper.getReceiverMobile());

        // Goes through onBackPressed, which finishes without setting a result.
        navigation_icon.setOnClickListener(v -> onBackPressed());
        confirmButton.setOnClickListener(v -> {
            try {
                sendRequest();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void sendRequest() throws JSONException {
        JSONObject booking = new JSONObject();
        // handleSearchClick does not write S_lat or S_lng; it returns the pickup as extras. D_lat
        // and D_lng below are the drop point it stored.
        booking.put("s_latitude", sharedHelper.getS_lat());
        booking.put("s_longitude", sharedHelper.getS_lng());
        booking.put("d_latitude", sharedHelper.getD_lat());
        booking.put("d_longitude", sharedHelper.getD_lng());
        booking.put("service_type", MainActivity.serviceTypeValue);
        booking.put("payment_mode", sharedHelper.getPaymentMode());
        booking.put("use_wallet", sharedHelper.getIsWalletSelected());
        booking.put("schedule_date", sharedHelper.getScheduledDate());
        booking.put("schedule_time", sharedHelper.getScheduledTime());
        booking.put("receiver_name", sharedHelper.getReceiverName());
        booking.put("receiver_mobile", sharedHelper.getReceiverMobile());
        booking.put("receiver_country_code", sharedHelper.getrCountryCode());
        booking.put("package_type", sharedHelper.getPackageType());
        booking.put("package_details", sharedHelper.getPackageDetails());
        booking.put("pickup_instruction", sharedHelper.getPickUpInstruction());
        booking.put("delivery_instruction", sharedHelper.getDeliveryInstruction());
        ApiCall.PostMethodHeaders(this, UrlHelper.SEND_REQUEST, booking, response -> {
            // setResult comes before finish, so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
