/*
 * Checks the entered email in two steps, empty first and then format, each with its own toast. It
 * posts the email with PostMethod, as RegisterActivity does, rather than PostMethodHeaders. The
 * server's message is toasted and the screen closes.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;

import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.Helper.Utils;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks the server to send a password reset to the rider's email.
 */
public class ForgotPassword extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        EditText emailId = findViewById(R.id.emailId);
        findViewById(R.id.navigation_icon).setOnClickListener(v -> finish());
        findViewById(R.id.submitButton).setOnClickListener(v -> {
            // The text is not trimmed: a trailing space makes the EMAIL_ADDRESS match fail, so the
            // user sees the format message, not the empty one.
            String email = emailId.getText().toString();
            if (email.length() == 0) {
                Utils.toast(this, getString(R.string.please_enter_valid_email));
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Utils.toast(this, getString(R.string.please_enter_valid_email_addresss));
            } else {
                JSONObject object = new JSONObject();
                try {
                    object.put("email", email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The screen finishes inside the reply callback, after the message is toasted.
                ApiCall.PostMethod(this, UrlHelper.FORGOT_PASSWORD, object, response -> {
                    Utils.toast(this, response.optString("message"));
                    finish();
                });
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
