/*
 * Shows at most three trips from a JSONArray in a RecyclerView, each with a heading, booking id,
 * service name, driver, date, drop address and amount. The heading depends on row position and
 * status, and the cancelled, scheduled and other branches choose different date fields and
 * amounts. A tap opens PastDetailsActivity with the whole array and the row position, and with
 * fragmentNo "1" for scheduled trips and "2" otherwise.
 */
package com.app.konabra.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class LastTripsAdapter extends RecyclerView.Adapter<LastTripsAdapter.MyViewHolder> {

    int selectedPosition;

    JSONArray jsonArray;
    Activity context;
    private int currentPostion;
    private SparseBooleanArray selectedItems;



    public LastTripsAdapter(JSONArray jsonArray, Activity context) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.last_trips_itemview, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        JSONObject jsonObject = jsonArray.optJSONObject(i);
        JSONObject user = jsonArray.optJSONObject(i).optJSONObject("user");
        JSONObject provider = jsonArray.optJSONObject(i).optJSONObject("provider");
        // A missing provider becomes an empty object, so the later optString calls return ""
        // instead of throwing on null.
        if (provider == null) {
            provider = new JSONObject();
        }
        JSONObject servicejsonObject = jsonArray.optJSONObject(i).optJSONObject("service_type");
        JSONObject payment = jsonArray.optJSONObject(i).optJSONObject("payment");

        // service_type must be present, because its name is read here without a null check.
        holder.serviceName.setText(servicejsonObject.optString("name"));


        final String requestData = jsonObject.optString("assigned_at");
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date createdDate = null;

        try {
            createdDate = inputFormat.parse(requestData);
            SimpleDateFormat destinationFormat = new SimpleDateFormat("dd MM yyyy hh:mm aaa");
            String reportDate = destinationFormat.format(createdDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The first row is headed "last trip" and later rows "recent", unless the trip is
        // scheduled. A cancelled trip's heading is replaced below.
        if (i==0){
            if (jsonObject.optString("status").equalsIgnoreCase("SCHEDULED")){

                holder.headingTextView.setText(context.getResources().getString(R.string.scheduled));
            }else {
                holder.headingTextView.setText(context.getResources().getString(R.string.last_trip));
            }
        }else {

            if(jsonObject.optString("status").equalsIgnoreCase("SCHEDULED")){
                holder.headingTextView.setText(context.getResources().getString(R.string.scheduled));
            }else {
                holder.headingTextView.setText(context.getResources().getString(R.string.recent));
            }
        }

       // For a cancelled trip the amount and driver show "N/A", the date comes from assigned_at
       // and the heading becomes "cancelled".
       if (jsonObject.optString("status").equalsIgnoreCase("CANCELLED")){

           holder.totalAmount.setText("N/A");
           String assignedAt = jsonObject.optString("assigned_at");
           holder.dateTimeTxt.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss","d, MMM yyyy 'at' hh:mm aaa",assignedAt));
           holder.headingTextView.setText(context.getResources().getString(R.string.cancelled));
           holder.bookingId.setText(jsonObject.optString("booking_id"));
           holder.driverName.setText("N/A");
           Glide.with(context).load("").into(holder.driverImage);


       }else {

           // Other trips show the driver's first name and the assigned_at date. A scheduled trip
           // then swaps in schedule_at and an "N/A" amount, while any remaining status needs a
           // payment object for its total.
           holder.driverName.setText(provider.optString("first_name"));
           holder.bookingId.setText(jsonObject.optString("booking_id"));
           holder.dateTimeTxt.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss","d, MMM yyyy 'at' hh:mm aaa",requestData));

           if(jsonObject.optString("status").equalsIgnoreCase("SCHEDULED")){

               holder.bookingId.setText(jsonObject.optString("booking_id"));
               String scheduleAt = jsonObject.optString("schedule_at");
               holder.dateTimeTxt.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss","d, MMM yyyy 'at' hh:mm aaa",scheduleAt));
               holder.totalAmount.setText("N/A");
           }else {

               holder.totalAmount.setText(context.getResources().getString(R.string.money_symbols)+payment.optString("total"));


           }

           Glide.with(context).load(provider.optString("avatar")).into(holder.driverImage);

       }




        holder.dropPointTxt.setText(jsonObject.optString("d_address"));



        // The listener captures the bind-time index i. Scheduled trips open details with
        // fragmentNo "1"; cancelled and other trips use "2".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (jsonObject.optString("status").equalsIgnoreCase("CANCELLED")){

                    context.startActivity(new Intent(context,PastDetailsActivity.class)
                            .putExtra("fragmentNo","2")
                            .putExtra("isDelivery",servicejsonObject.optString("is_delivery"))
                            .putExtra("response",jsonArray.toString())
                            .putExtra("position",i));

                }else if (jsonObject.optString("status").equalsIgnoreCase("SCHEDULED")){

                    context.startActivity(new Intent(context,PastDetailsActivity.class)
                            .putExtra("fragmentNo","1")
                            .putExtra("isDelivery",servicejsonObject.optString("is_delivery"))
                            .putExtra("response",jsonArray.toString())
                            .putExtra("position",i));
                }else {

                    context.startActivity(new Intent(context,PastDetailsActivity.class)
                            .putExtra("fragmentNo","2")
                            .putExtra("isDelivery",servicejsonObject.optString("is_delivery"))
                            .putExtra("response",jsonArray.toString())
                            .putExtra("position",i));


                }


            }
        });


    }

    /**
     * Reformats a date string from one pattern to another in the default locale, returning "" when
     * parsing fails so the row shows no date rather than crashing.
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



    @Override
    public int getItemCount() {
        // Caps the list at three rows: 5 entries give 3, 4 give 3, 3 give 3 and 2 give 2. The
        // array passed in keeps every entry, and all of it is sent to the details screen on a tap.
        if (jsonArray.length()>=4){
            return 3;
        }
        return jsonArray.length();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView headingTextView,bookingId,serviceName,driverName,dateTimeTxt,dropPointTxt,totalAmount;
        CircleImageView driverImage;

        /**
         * Looks up once per inflated row the eight views that onBindViewHolder fills.
         */
        public MyViewHolder(View view) {
            super(view);

            headingTextView = view.findViewById(R.id.headingTextView);
            bookingId = view.findViewById(R.id.bookingId);
            serviceName = view.findViewById(R.id.serviceName);
            driverImage = view.findViewById(R.id.driverImage);
            driverName = view.findViewById(R.id.driverName);
            dateTimeTxt = view.findViewById(R.id.dateTimeTxt);
            totalAmount = view.findViewById(R.id.totalAmount);
           dropPointTxt = view.findViewById(R.id.dropPointTxt);


        }
    }
}
