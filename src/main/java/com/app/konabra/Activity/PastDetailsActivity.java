/*
 * Shows the details of one booking picked by index from a JSON array of bookings passed in the
 * launching intent. initViews binds the views, parses the array and fills the driver, car, date,
 * address, payment and map fields; clickListener then wires the buttons using the shared fields
 * array, position, providerjsonObject and paymentjsonObject that initViews set. A fragmentNo extra
 * of "2" selects the past layout, where the main button opens a fare receipt; any other value
 * selects the upcoming layout, where that button reads cancel and posts a cancellation. Calling
 * the driver needs CALL_PHONE, and onRequestPermissionsResult retries the call once the permission
 * is granted.
 */
package com.app.konabra.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.app.konabra.Fragment.UpcomingFragment;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;
import com.app.konabra.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
import com.whinc.widget.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastDetailsActivity extends BaseActivity {

    Button viewReceiptButton, deliveryDetailsButton;
    ImageView navigation_icon;

    CircleImageView carImage;

    TextView driverName, bookingId, carName, dateTime, carType, carRegistration, fromAddress, toAddress;
    ImageView driverImage, callImage;
    ImageView staticMapImg;
    TextView titleTxt;
    RatingBar ratingBar;
    ImageView paymentTypeImage;
    TextView paymentType;
    /**
     * fragmentNo is "2" for a past booking and anything else for an upcoming one; response holds
     * the raw JSON array text taken from the intent.
     */
    private String fragmentNo, response;
    /**
     * Parsed list of bookings; every booking field in this class is read through
     * array.optJSONObject(position).
     */
    private JSONArray array;
    /**
     * Index of the booking shown, defaulting to 0 (the first booking) when the intent carries no
     * position extra.
     */
    private int position;
    /**
     * Replaced in initViews by the intent's isDelivery extra; only "1", compared
     * case-insensitively, makes the delivery details button visible.
     */
    private String modeType = "0"; //0 means viewReceipt , 1 means deliveryDetails
    /**
     * After initViews the provider and provider profile objects are never null, because missing
     * keys fall back to empty objects, while paymentjsonObject may stay null.
     */
    private JSONObject providerjsonObject, providerProfilesjsonObject, paymentjsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_details);
        // initViews must run before clickListener, since the listeners read the fields it fills.
        initViews();
        clickListener();
    }

    private void initViews() {
        viewReceiptButton = findViewById(R.id.viewReceiptButton);
        deliveryDetailsButton = findViewById(R.id.deliveryDetailsButton);
        navigation_icon = findViewById(R.id.navigation_icon);
        driverName = findViewById(R.id.driverName);
        ratingBar = findViewById(R.id.ratingBar);
        bookingId = findViewById(R.id.bookingId);
        carName = findViewById(R.id.carName);
        dateTime = findViewById(R.id.dateTime);
        carType = findViewById(R.id.carType);
        carRegistration = findViewById(R.id.carRegistration);
        fromAddress = findViewById(R.id.fromAddress);
        toAddress = findViewById(R.id.toAddress);
        driverImage = findViewById(R.id.driverImage);
        callImage = findViewById(R.id.callImage);
        viewReceiptButton = findViewById(R.id.viewReceiptButton);
        staticMapImg = findViewById(R.id.staticMapImg);
        deliveryDetailsButton = findViewById(R.id.deliveryDetailsButton);
        titleTxt = findViewById(R.id.titleTxt);
        carImage = findViewById(R.id.carImage);
        paymentType = findViewById(R.id.paymentType);
        paymentTypeImage = findViewById(R.id.paymentTypeImage);

        Intent intent = getIntent();
        if (intent != null) {
            // fragmentNo and isDelivery are dereferenced later without a null check, so the
            // launching screen has to supply both extras.
            modeType = intent.getStringExtra("isDelivery");
            response = intent.getStringExtra("response");
            fragmentNo = intent.getStringExtra("fragmentNo");
            position = intent.getIntExtra("position", 0);
            try {
                // A parse failure is only logged and not rethrown.
                array = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Past branch: the title becomes past details, and a booking whose status is CANCELLED
        // (any case) hides the receipt button.
        if (fragmentNo.equalsIgnoreCase("2")) {
            titleTxt.setText(getString(R.string.past_details));
            if (array.optJSONObject(position).optString("status").equalsIgnoreCase("CANCELLED")) {
                viewReceiptButton.setVisibility(View.GONE);
            } else {
                viewReceiptButton.setVisibility(View.VISIBLE);
            }

            if (modeType.equalsIgnoreCase("1")) {
                deliveryDetailsButton.setVisibility(View.VISIBLE);
            } else {
                deliveryDetailsButton.setVisibility(View.GONE);
            }

            // Past bookings show the time a driver was assigned, taken from assigned_at.
            String timestamp = array.optJSONObject(position).optString("assigned_at");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(timestamp);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy hh:mm aaa");
                String strDate = dateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reformats the yyyy-MM-dd HH:mm:ss timestamp into day, short month name, year and a
            // 12-hour time, so an hour of 14:05 is shown as 02:05 PM; an unparseable value yields
            // an empty string.
            dateTime.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", timestamp));
        } else {
            titleTxt.setText(getString(R.string.upcoming_details));

            // Upcoming bookings show the scheduled time from schedule_at instead.
            String timestamp = array.optJSONObject(position).optString("schedule_at");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(timestamp);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy hh:mm aaa");
                String strDate = dateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateTime.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", timestamp));
            // In both upcoming cases the receipt button stays visible but is relabelled cancel;
            // the click handler later tests this label to choose the cancel path, so the label and
            // the handler must stay in step.
            if (modeType.equalsIgnoreCase("1")) {
                deliveryDetailsButton.setVisibility(View.VISIBLE);
                viewReceiptButton.setVisibility(View.VISIBLE);
                viewReceiptButton.setText(getString(R.string.cancel));
            } else {
                viewReceiptButton.setText(getString(R.string.cancel));
                viewReceiptButton.setVisibility(View.VISIBLE);
                deliveryDetailsButton.setVisibility(View.GONE);
            }
        }

        // optJSONObject gives null when a key is absent. A booking with no driver yet has no
        // provider or provider_profiles, so both fall back to empty. payment is checked only when
        // the receipt is opened.
        providerjsonObject = array.optJSONObject(position).optJSONObject("provider");
        if (providerjsonObject == null) {
            providerjsonObject = new JSONObject();
        }
        paymentjsonObject = array.optJSONObject(position).optJSONObject("payment");

        // optInt yields 0 when rating is absent, as with the empty fallback object for a booking
        // with no driver.
        ratingBar.setCount(providerjsonObject.optInt("rating"));

        driverName.setText(providerjsonObject.optString("first_name"));
        Glide.with(this)
                .load(providerjsonObject.optString("avatar"))
                .into(driverImage);
        bookingId.setText(array.optJSONObject(position).optString("booking_id"));


        // Same empty-object fallback as for provider, so the car fields below show empty text
        // rather than failing.
        providerProfilesjsonObject = array.optJSONObject(position).optJSONObject("provider_profiles");
        if (providerProfilesjsonObject == null) {
            providerProfilesjsonObject = new JSONObject();
        }
        Glide.with(this)
                .load(providerProfilesjsonObject.optString("car_picture"))
                .into(carImage);
        carName.setText(providerProfilesjsonObject.optString("car_make"));
        carType.setText(providerProfilesjsonObject.optString("car_model"));
        carRegistration.setText(providerProfilesjsonObject.optString("car_registration"));
        fromAddress.setText(array.optJSONObject(position).optString("s_address"));
        toAddress.setText(array.optJSONObject(position).optString("d_address"));

        // The mode text is shown as received; only cash and card (any case) pick an icon, and any
        // other mode leaves the image view as the layout defines it.
        String paymentMode = array.optJSONObject(position).optString("payment_mode");
        paymentType.setText(paymentMode);
        if (paymentMode.equalsIgnoreCase("cash")) {
            Glide.with(this)
                    .load(R.drawable.n_money)
                    .into(paymentTypeImage);
        } else if (paymentMode.equalsIgnoreCase("card")) {
            Glide.with(this)
                    .load(R.drawable.credit_card)
                    .into(paymentTypeImage);
        }


        // The booking carries a static_map image URL, which Glide loads into the map view.
        Glide.with(this)
                .load(array.optJSONObject(position).optString("static_map"))
                .into(staticMapImg);


    }

    /**
     * Parses dateValue with fromFormat and prints it with toFormat, both in the device's default
     * locale, so month names follow the device language; a parse error is logged and the method
     * returns an empty string.
     */
    private String changeDateFormat(String fromFormat, String toFormat, String dateValue) {
        String finalDateString = "";
        SimpleDateFormat originalFormat = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat targetFormat = new SimpleDateFormat(toFormat, Locale.getDefault());
        Date currentDate = null;
        try {
            currentDate = originalFormat.parse(dateValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (currentDate != null) {
            finalDateString = targetFormat.format(currentDate);
        }
        return finalDateString;
    }

    private void clickListener() {
        // Hands the delivery dialog the current booking array and provider object; the dialog
        // itself still reads the booking at position.
        deliveryDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeliveryDialog(array, providerjsonObject);
            }
        });
        viewReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label picks the action: the cancel text (case-insensitive) opens
                // the cancel dialog with the booking's id, otherwise only a past booking with a
                // non-null, non-empty payment object opens the receipt, and every other case does
                // nothing.
                if (viewReceiptButton.getText().toString().equalsIgnoreCase(getString(R.string.cancel))) {
                    showCancelled(array.optJSONObject(position).optString("id"));
                } else if (fragmentNo.equalsIgnoreCase("2")) {
                    if (paymentjsonObject != null && paymentjsonObject.length() != 0)
                        showReceiptDialog();
                }
            }
        });
        navigation_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mobile comes from the provider object, which is empty when no driver is
                // attached.
                callNumber(providerjsonObject.optString("mobile"));
            }
        });
    }

    /**
     * Builds a cancel dialog with four preset reasons; tapping one overwrites the text box with a
     * fixed string that the user may still edit, and submit sends whatever the box holds at that
     * moment.
     */
    private void showCancelled(final String id) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.cancel_dialog);
        // The transparent window background lets the layout's own shape show, and the window is
        // stretched to full width with wrapped height.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();


        final TextView mistake = dialog.findViewById(R.id.mistake);
        final TextView driver = dialog.findViewById(R.id.driver);
        final TextView cab = dialog.findViewById(R.id.cab);
        final TextView plan = dialog.findViewById(R.id.plan);
        final EditText editText = dialog.findViewById(R.id.editText);
        Button submitButton = dialog.findViewById(R.id.submitButton);

        mistake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(getResources().getString(R.string.ordered_by));
            }
        });
        driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(getResources().getString(R.string.driver_asked));
            }
        });
        cab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(getResources().getString(R.string.hailed_another));
            }
        });
        plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(getResources().getString(R.string.planc_change));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A JSON error while building the request body is logged and the dialog stays
                    // open.
                    cancelRequests(id, editText.getText().toString(), dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends request_id and reason as a JSON body to the CANCEL_REQUEST endpoint through
     * ApiCall.PostMethodHeaders; only the success callback is handled here, which closes the
     * dialog and asks UpcomingFragment to reload its list with this activity as context.
     */
    public void cancelRequests(String id, String reason, final Dialog dialog) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("request_id", id);
        params.put("reason", reason);
        ApiCall.PostMethodHeaders(
                PastDetailsActivity.this,
                UrlHelper.CANCEL_REQUEST, params, new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        dialog.dismiss();
                        UpcomingFragment.getData(PastDetailsActivity.this);
                    }
                });
    }

    private void callNumber(String number) {
        // ACTION_CALL dials without user confirmation, which is why CALL_PHONE must be granted
        // before startActivity.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(PastDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 10 must match the case in onRequestPermissionsResult, which retries
            // this call after a grant.
            ActivityCompat.requestPermissions(PastDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Shows the fare breakdown; it reads paymentjsonObject without a null check, relying on the
     * click handler to call it only with a non-empty payment object.
     */
    private void showReceiptDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.receipt_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        Button closeReceipt = dialog.findViewById(R.id.closeReceipt);
        closeReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView bookingId = dialog.findViewById(R.id.bookingId);
        TextView distanceTravelled = dialog.findViewById(R.id.distanceTravelled);
        TextView basePrice = dialog.findViewById(R.id.basePrice);
        TextView taxPrice = dialog.findViewById(R.id.taxPrice);
        TextView totalAmount = dialog.findViewById(R.id.totalAmount);
        TextView distancePrice = dialog.findViewById(R.id.distancePrice);
        TextView timeTaken = dialog.findViewById(R.id.TimeTaken);
        TextView timeFare = dialog.findViewById(R.id.TimeFare);

        bookingId.setText(array.optJSONObject(position).optString("booking_id"));
        // Every value is read with optInt, so fractional amounts lose their decimals, e.g. a total
        // of 12.75 is shown as 12; distance gets a KM suffix, time a mins suffix, and money values
        // are prefixed by the money_symbols string.
        distanceTravelled.setText(paymentjsonObject.optInt("distance_taken") + " KM");
        basePrice.setText(getResources().getString(R.string.money_symbols) + "" + paymentjsonObject.optInt("fixed"));
        distancePrice.setText(getResources().getString(R.string.money_symbols) + "" + paymentjsonObject.optInt("distance_price"));
        timeTaken.setText(paymentjsonObject.optInt("time_taken") + " mins");
        timeFare.setText(getResources().getString(R.string.money_symbols) + "" + paymentjsonObject.optInt("time_price"));
        taxPrice.setText(getResources().getString(R.string.money_symbols) + "" + paymentjsonObject.optInt("tax"));
        totalAmount.setText(getResources().getString(R.string.money_symbols) + "" + paymentjsonObject.optInt("total"));
    }


    /**
     * The parameters share names with the fields and receive the same objects from clickListener,
     * but position is still read from the field.
     */
    private void showDeliveryDialog(JSONArray array, JSONObject providerjsonObject) {
        final Dialog deliveryDetailsDialog = new Dialog(this);
        deliveryDetailsDialog.setCancelable(true);
        deliveryDetailsDialog.setCanceledOnTouchOutside(true);
        deliveryDetailsDialog.setContentView(R.layout.delivery_info_dialog);
        deliveryDetailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = deliveryDetailsDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        deliveryDetailsDialog.show();

        Button close = deliveryDetailsDialog.findViewById(R.id.closeDetails);
        TextView driverName = deliveryDetailsDialog.findViewById(R.id.driverName);
        TextView mobileNumber = deliveryDetailsDialog.findViewById(R.id.mobileNumber);
        TextView receiverName = deliveryDetailsDialog.findViewById(R.id.receiverName);
        TextView receiverMobile = deliveryDetailsDialog.findViewById(R.id.receiverMobile);
        TextView pickUpInstruction = deliveryDetailsDialog.findViewById(R.id.pick_up_instruction);
        TextView deliveryInstruction = deliveryDetailsDialog.findViewById(R.id.deliveryInstruction);
        TextView packageDetails = deliveryDetailsDialog.findViewById(R.id.packageDetails);
        TextView packageType = deliveryDetailsDialog.findViewById(R.id.packageType);

        CircleImageView driverImage = deliveryDetailsDialog.findViewById(R.id.driverImage);
        CircleImageView afterImage = deliveryDetailsDialog.findViewById(R.id.afterImage);
        CircleImageView beforeImage = deliveryDetailsDialog.findViewById(R.id.beforeImage);

        // Driver name and photo come from the provider object, so a booking without a driver shows
        // empty values.
        driverName.setText(providerjsonObject.optString("first_name"));
        Glide.with(this)
                .load(providerjsonObject.optString("avatar"))
                .into(driverImage);
        // Receiver, instruction and package fields come straight from the booking object;
        // optString turns a missing key into empty text.
        receiverName.setText(array.optJSONObject(position).optString("receiver_name"));
        receiverMobile.setText(array.optJSONObject(position).optString("receiver_mobile"));
        pickUpInstruction.setText(array.optJSONObject(position).optString("pickup_instruction"));
        deliveryInstruction.setText(array.optJSONObject(position).optString("delivery_instruction"));
        packageDetails.setText(array.optJSONObject(position).optString("package_details"));
        packageType.setText(array.optJSONObject(position).optString("package_type"));
        // The booking's before_image and after_image URLs fill the two round images.
        Glide.with(this)
                .load(array.optJSONObject(position).optString("before_image"))
                .into(beforeImage);
        Glide.with(this)
                .load(array.optJSONObject(position).optString("after_image"))
                .into(afterImage);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryDetailsDialog.dismiss();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // An empty grantResults array, as when the request is interrupted, falls into the
                // denied branch and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callNumber(providerjsonObject.optString("mobile"));
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
