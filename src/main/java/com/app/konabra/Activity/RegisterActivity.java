/*
 * Checks the sign-up form one rule at a time and toasts the first failing rule's message. It then
 * posts the account details with PostMethod and closes on the reply. isValidInputs and register
 * read the same fields, so a value that passes a trimmed check is also sent trimmed.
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
import com.hbb20.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Signs a new rider up; the rider then signs in.
 */
public class RegisterActivity extends BaseActivity {
    EditText firstName, lastName, emailId, mobileNumber, passWord, confirmPassword;
    CountryCodePicker countryCodePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        emailId = findViewById(R.id.emailId);
        mobileNumber = findViewById(R.id.mobileNumber);
        passWord = findViewById(R.id.passWord);
        confirmPassword = findViewById(R.id.confirmPassword);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        findViewById(R.id.navigation_icon).setOnClickListener(v -> finish());
        findViewById(R.id.registerButton).setOnClickListener(v -> {
            // The literal "true" means every check passed. Any other return is the message to
            // toast, and it is computed again for the toast.
            if (isValidInputs().equalsIgnoreCase("true")) {
                register();
            } else {
                Utils.toast(this, isValidInputs());
            }
        });
    }

    /**
     * Order decides which message appears: first name, last name, empty email, email format,
     * mobile, empty password, then mismatch. For example, an empty first name together with a bad
     * email reports only the first name.
     */
    private String isValidInputs() {
        // Names and mobile are trimmed before the empty test, so spaces alone fail. Email and
        // passwords are checked and sent exactly as typed.
        if (firstName.getText().toString().trim().length() == 0) {
            return getString(R.string.please_enter_first_name);
        } else if (lastName.getText().toString().trim().length() == 0) {
            return getString(R.string.please_enter_last_name);
        } else if (emailId.getText().toString().length() == 0) {
            return getString(R.string.please_enter_valid_email);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString()).matches()) {
            return getString(R.string.please_enter_valid_email_addresss);
        } else if (mobileNumber.getText().toString().trim().length() == 0) {
            return getString(R.string.please_enter_mobile);
        } else if (passWord.getText().toString().length() == 0) {
            return getString(R.string.please_enter_valid_password);
        } else if (!passWord.getText().toString().equals(confirmPassword.getText().toString())) {
            return getString(R.string.password_mismatch);
        }
        return "true";
    }

    private void register() {
        JSONObject object = new JSONObject();
        try {
            object.put("first_name", firstName.getText().toString().trim());
            object.put("last_name", lastName.getText().toString().trim());
            object.put("email", emailId.getText().toString());
            object.put("mobile", mobileNumber.getText().toString().trim());
            // Sent separately from the mobile number, taken from the picker's current selection.
            object.put("country_code", countryCodePicker.getSelectedCountryCode());
            object.put("password", passWord.getText().toString());
            object.put("password_confirmation", confirmPassword.getText().toString());
            // A fixed literal, the same on every registration.
            object.put("device_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Finishing returns to the screen that opened this one; nothing from the reply is stored.
        ApiCall.PostMethod(this, UrlHelper.REGISTER, object, response -> {
            Utils.toast(this, response.optString("message"));
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
