/*
 * Checks three password fields when the change button is pressed, then posts them and closes on
 * the server's reply. isValidInputs returns either the first failing rule's message or the literal
 * "true". The click handler toasts whichever message came back. changePassword builds the JSON
 * body only after every check has passed.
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
 * Changes the rider's password: the old one, then the new one twice.
 */
public class ChangePasswordActivity extends BaseActivity {
    EditText oldPassword, newPassword, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        oldPassword = findViewById(R.id.oldPassword);
        newPassword = findViewById(R.id.newPassword);
        confirmPassword = findViewById(R.id.confirmPassword);
        findViewById(R.id.navigation_icon).setOnClickListener(v -> finish());
        findViewById(R.id.changeButton).setOnClickListener(v -> {
            // On failure isValidInputs runs a second time to get the message; it reads the same
            // fields, so the result is the same.
            if (isValidInputs().equalsIgnoreCase("true")) {
                changePassword();
            } else {
                Utils.toast(this, isValidInputs());
            }
        });
    }

    /**
     * Checks run in this order: empty old password, empty new password, then new and confirmation
     * unequal. Nothing is trimmed, so a new password of only spaces passes, and " abc" does not
     * match "abc".
     */
    private String isValidInputs() {
        if (oldPassword.getText().toString().length() == 0) {
            return getString(R.string.please_enter_old_password);
        } else if (newPassword.getText().toString().length() == 0) {
            return getString(R.string.please_enter_valid_password);
        } else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            return getString(R.string.password_mismatch);
        }
        return "true";
    }

    private void changePassword() {
        JSONObject object = new JSONObject();
        // put throws JSONException only for a null key or a non-finite number, so string puts like
        // these do not reach the catch.
        try {
            object.put("old_password", oldPassword.getText().toString());
            object.put("password", newPassword.getText().toString());
            object.put("password_confirmation", confirmPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the reply's "message" is read, and the screen closes inside the reply callback.
        ApiCall.PostMethodHeaders(this, UrlHelper.CHANGE_PASSWORD, object, response -> {
            Utils.toast(this, response.optString("message"));
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
