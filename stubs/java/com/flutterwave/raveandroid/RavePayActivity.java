// Stand-in for the Rave (Flutterwave) payment screen, a billing service that can't be had here.
// It takes no payment: it answers unpaid (RESULT_CANCELLED) with a "response". Only a test's own
// call to answerNextPaymentWith may make it answer otherwise, once.
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RavePayActivity extends Activity {
    public static final int RESULT_SUCCESS = 111;
    public static final int RESULT_ERROR = 222;
    public static final int RESULT_CANCELLED = 333;

    private static int nextResult = RESULT_CANCELLED;

    public static void answerNextPaymentWith(int resultCode) {
        nextResult = resultCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int result = nextResult;
        nextResult = RESULT_CANCELLED;
        String status = result == RESULT_SUCCESS ? "successful" : result == RESULT_ERROR ? "failed" : "cancelled";
        String response = "{\"status\":\"" + status + "\",\"txRef\":\"" + getIntent().getStringExtra("txRef")
                + "\",\"amount\":" + getIntent().getDoubleExtra("amount", 0) + "}";
        setResult(result, new Intent().putExtra("response", response));
        finish();
    }
}
