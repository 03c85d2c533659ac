// Stand-in for the Rave (Flutterwave) payment SDK, which no registry here serves: collects the payment
// and opens the stand-in payment screen for a result.
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class RavePayManager {
    private final Activity activity;
    private double amount;
    private String currency = "", email = "", txRef = "";

    public RavePayManager(Activity activity) {
        this.activity = activity;
    }

    public RavePayManager setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public RavePayManager setCountry(String country) {
        return this;
    }

    public RavePayManager setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public RavePayManager setEmail(String email) {
        this.email = email;
        return this;
    }

    public RavePayManager setfName(String fName) {
        return this;
    }

    public RavePayManager setlName(String lName) {
        return this;
    }

    public RavePayManager setNarration(String narration) {
        return this;
    }

    public RavePayManager setTxRef(String txRef) {
        this.txRef = txRef;
        return this;
    }

    public RavePayManager setMeta(List<Meta> meta) {
        return this;
    }

    public RavePayManager setPublicKey(String publicKey) {
        return this;
    }

    public RavePayManager setEncryptionKey(String encryptionKey) {
        return this;
    }

    public RavePayManager acceptAccountPayments(boolean accept) {
        return this;
    }

    public RavePayManager acceptCardPayments(boolean accept) {
        return this;
    }

    public RavePayManager onStagingEnv(boolean staging) {
        return this;
    }

    /**
     * Country, names, narration, meta, keys and the payment switches are dropped in this stub;
     * only amount, currency, email and txRef reach the screen, unlike the SDK, which uses them.
     */
    public void initialize() {
        Intent intent = new Intent(activity, RavePayActivity.class)
                .putExtra("amount", amount).putExtra("currency", currency)
                .putExtra("email", email).putExtra("txRef", txRef);
        activity.startActivityForResult(intent, RaveConstants.RAVE_REQUEST_CODE);
    }
}
