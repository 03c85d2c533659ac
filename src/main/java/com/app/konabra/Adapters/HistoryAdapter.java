/*
 * Binds a JSONArray of past trips to a RecyclerView, one row per entry. Each row shows the car
 * picture, booking id, price, date, destination and a status-dependent button label. Cancelled
 * trips show "N/A" as the price and their assigned_at time; other trips show payment.total and
 * finished_at. Tapping the row or its button opens PastDetailsActivity with the whole array as a
 * JSON string plus the row position, so the details screen picks its own entry. Two private
 * helpers, one placing a phone call and one showing a delivery-info dialog, are built from the
 * same JSON fields.
 */
package com.app.konabra.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Activity.PastDetailsActivity;
import com.app.konabra.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    int selectedPosition;

    JSONArray jsonArray;
    Activity context;
    private int currentPostion;
    private SparseBooleanArray selectedItems;

    public HistoryAdapter(JSONArray jsonArray, Activity context) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.past_itemview, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        // This copy of the adapter position is captured by both click listeners, so each click
        // sends the position the row had when it was bound.
        int position = i;

        JSONObject jsonObject = jsonArray.optJSONObject(i);
        // optJSONObject returns null for a missing key. Each entry therefore needs service_type,
        // which both click listeners read. Non-cancelled entries also need payment, whose total is
        // read outside any try block below.
        JSONObject servicejsonObject = jsonArray.optJSONObject(i).optJSONObject("service_type");
        JSONObject payment = jsonArray.optJSONObject(i).optJSONObject("payment");
        JSONObject providerProfiles = jsonArray.optJSONObject(i).optJSONObject("provider_profiles");

        final String requestData = jsonObject.optString("finished_at");
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date createdDate = null;

        // A ParseException from an unexpected finished_at value is only printed; the shown date is
        // produced by changeDateFormat below.
        try {
            createdDate = inputFormat.parse(requestData);
            SimpleDateFormat destinationFormat = new SimpleDateFormat("dd MM yyyy hh:mm aaa");
            String reportDate = destinationFormat.format(createdDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The try block turns a missing provider_profiles or payment object into a printed stack
        // trace instead of a crash. The price set here is overwritten by the status branch that
        // follows.
        try {
            Glide.with(context).load(providerProfiles.optString("car_picture")).into(holder.bookingImage);
            holder.price.setText(context.getResources().getString(R.string.money_symbols)+payment.optString("total"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Status is compared case-insensitively. A cancelled trip shows "N/A" and the time it was
        // assigned, while any other status shows the payment total and the finish time.
        if (jsonObject.optString("status").equalsIgnoreCase("CANCELLED")){

            holder.price.setText("N/A");
            String assignedAt = jsonObject.optString("assigned_at");
            // The format turns "yyyy-MM-dd HH:mm:ss" into day, short month and year followed by
            // "at" and a 12-hour time, so 14:05:00 shows as 02:05 PM with the locale's marker.
            holder.date_time.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss","d, MMM yyyy 'at' hh:mm aaa",assignedAt));
            holder.bookingId.setText(jsonObject.optString("booking_id"));

        }else {

            holder.bookingId.setText(jsonObject.optString("booking_id"));
            holder.price.setText(context.getResources().getString(R.string.money_symbols)+payment.optString("total"));
            holder.date_time.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss","d, MMM yyyy 'at' hh:mm aaa",requestData));
        }

        holder.destination.setText(jsonObject.optString("d_address"));


        // Cancelled trips get a red "Cancelled" label; every other status gets a white "View
        // Details" label.
        if (jsonObject.optString("status").equalsIgnoreCase("CANCELLED")){

            holder.receiptBtn.setText("Cancelled");
            holder.receiptBtn.setTextColor(context.getResources().getColor(R.color.acceptRed));
        }else {

            holder.receiptBtn.setText("View Details");
            holder.receiptBtn.setTextColor(context.getResources().getColor(R.color.white));
        }


        // The row and its button start the same screen with fragmentNo "2", the service's
        // is_delivery flag, the full array and this row's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context,PastDetailsActivity.class)
                        .putExtra("fragmentNo","2")
                        .putExtra("isDelivery",servicejsonObject.optString("is_delivery"))
                        .putExtra("response",jsonArray.toString())
                        .putExtra("position",position));

            }
        });


        holder.receiptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context,PastDetailsActivity.class)
                        .putExtra("fragmentNo","2")
                        .putExtra("isDelivery",servicejsonObject.optString("is_delivery"))
                        .putExtra("response",jsonArray.toString())
                        .putExtra("position",position));

            }
        });

    }

    /**
     * Parses with the old pattern and formats with the new one, both in the default locale. An
     * unparseable or empty input returns "" instead of throwing, so the row shows a blank date.
     */
    private String changeDateFormat(String currentFormat, String requiredFormat, String dateString) {
        String result = "";

        SimpleDateFormat formatterOld = new SimpleDateFormat(currentFormat, Locale.getDefault());
        SimpleDateFormat formatterNew = new SimpleDateFormat(requiredFormat, Locale.getDefault());
        Date date = null;
        try {
            date = formatterOld.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            result = formatterNew.format(date);
        }

        return result;
    }
    /**
     * ACTION_CALL dials without a confirmation screen. If CALL_PHONE is not granted, it requests
     * the permission with request code 10 and returns without dialing, so the call has to be
     * started again after the user grants it.
     */
    private void callNumber(String s) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + s));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, 10);
            return;
        }
        context.startActivity(intent);
    }
    /**
     * Shows receiver, package and instruction fields plus before and after images in a dialog that
     * closes on back, outside touch or the finish button. Missing keys become "" through
     * optString.
     */
    private void showRequestInfo(JSONObject jsonObject) {

        String receiver_name=jsonObject.optString("receiver_name");
        String receiver_mobile=jsonObject.optString("receiver_mobile");
        String package_type=jsonObject.optString("package_type");
        String package_details=jsonObject.optString("package_details");
        String pickup_instruction=jsonObject.optString("pickup_instruction");
        String delivery_instruction=jsonObject.optString("delivery_instruction");
        String before_image=jsonObject.optString("before_image");
        String after_image=jsonObject.optString("after_image");




        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.get_details_history);
        // The transparent window background lets the layout's own shape show. Full width with
        // wrapped height, centred, sizes the dialog to its content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        dialog.show();

        Button finishButton = dialog.findViewById(R.id.finishButton);
        ImageView beforeImage = dialog.findViewById(R.id.beforeImage);
        ImageView afterImage = dialog.findViewById(R.id.afterImage);

        TextView f_name=dialog.findViewById(R.id.receiverName);
        TextView p_name=dialog.findViewById(R.id.receiverMobile);
        TextView pickUpIns=dialog.findViewById(R.id.pickUpInstruction);
        TextView deliveryIns=dialog.findViewById(R.id.delieveryInstruction);
        TextView packageDetail=dialog.findViewById(R.id.packageDetails);
        TextView packageType=dialog.findViewById(R.id.packageType);


        f_name.setText(receiver_name);
        p_name.setText(receiver_mobile);
        pickUpIns.setText(pickup_instruction);
        deliveryIns.setText(delivery_instruction);
        packageDetail.setText(package_details);
        packageType.setText(package_type);

        Glide.with(context).load(before_image).into(beforeImage);
        Glide.with(context).load(after_image).into(afterImage);


        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }


    @Override
    public int getItemCount() {
        // Every entry in the array gets a row; an empty array shows none.
        return jsonArray.length();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout callLayout, infoLayout, lnrInvoiceSub;
        TextView destinationAddress, lblBasePrice, lblDiscount, lblDistance, lblDistancePrice, lblMinimPrice,
                lblPerMin, lblTaxPrice, lblTimeTaken, lblTotal, providerMobile, providerName, serviceName, sourceAddress;
        CircleImageView providerImage;
        ImageView staticMap;
        TextView bookingId, price, date_time, destination;
        ImageView bookingImage;
        Button receiptBtn;

        /**
         * Only the six views used in onBindViewHolder are looked up here.
         */
        public MyViewHolder(View view) {
            super(view);

            bookingImage = view.findViewById(R.id.bookingImage);
            bookingId = view.findViewById(R.id.bookingId);
            date_time = view.findViewById(R.id.date_time);
            price = view.findViewById(R.id.price);
            destination = view.findViewById(R.id.destination);
            receiptBtn = view.findViewById(R.id.receiptBtn);
        }
    }
}
