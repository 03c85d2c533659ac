/*
 * Sends one trimmed promo code and shows the server's message. The screen stays open so another
 * code can be entered, and the text box is cleared only once the reply arrives.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.Helper.Utils;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Adds a promo code to the rider's account.
 */
public class CouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // A local that is effectively final, so both lambdas can capture it.
        EditText promoCode = findViewById(R.id.promoCode);
        findViewById(R.id.navigation_icon).setOnClickListener(v -> finish());
        findViewById(R.id.applyButton).setOnClickListener(v -> {
            String code = promoCode.getText().toString().trim();
            // Blank or all-space input is stopped here with a toast, and no request is sent.
            if (code.length() == 0) {
                Utils.toast(this, getString(R.string.please_enter_promocode));
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("promocode", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the reply's "message" is used; nothing else in the reply is read.
            ApiCall.PostMethodHeaders(this, UrlHelper.PROMOCODE, object, response -> {
                promoCode.setText("");
                Utils.toast(this, response.optString("message"));
            });
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
