/*
 * Shows the stored referral code. On the share button it sends a plain-text message with that code
 * through a chooser titled with the app name.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the rider's referral code and shares it.
 */
public class ShareActivity extends BaseActivity {
    SharedHelper sharedHelper = new SharedHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        TextView referralCode = findViewById(R.id.referralCode);
        // Shows "" when no code is stored. The code is read again on each share, so the message
        // uses the value stored at that moment.
        referralCode.setText(sharedHelper.getReferralCode());
        findViewById(R.id.navigation_icon).setOnClickListener(v -> finish());
        findViewById(R.id.shareButton).setOnClickListener(v -> {
            // share_message is a format string, and the code fills its argument.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message, sharedHelper.getReferralCode()));
            startActivity(Intent.createChooser(share, getString(R.string.app_name)));
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
