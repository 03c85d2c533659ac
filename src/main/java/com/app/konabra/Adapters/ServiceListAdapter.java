/*
 * Shows the available service types from a JSONArray as cells, each one third of the screen wide.
 * Each object's "isSelected" string decides whether its cell uses the highlighted layout or the
 * normal one. Binding the selected cell publishes its id and name to MainActivity's static fields
 * and its id to SharedHelper. Clicking an unselected cell dismisses MainActivity's tooltip, moves
 * the "true" flag to that cell and redraws, so the new service is published during the next bind.
 */
package com.app.konabra.Adapters;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Activity.MainActivity;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;
import com.bumptech.glide.Glide;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.tooltip.Tooltip;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.MyViewHolder> {
    JSONArray jsonArray;
    Context context;
    private boolean isLongPressed = false;
    private String TAG = ServiceListAdapter.class.getSimpleName();
    private SparseBooleanArray selectedItems;
    private int currentPostion;
    int selectedPosition;

    public ServiceListAdapter(JSONArray jsonArray, Context context) {
        this.jsonArray = jsonArray;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the root view layout params,
        // which the next line edits; inflating with a null root would leave getLayoutParams()
        // returning null.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_type_list_item, parent, false);
        // Example: on a 1080-pixel-wide display each cell is 360 pixels wide, so three cells fill
        // the width; integer division drops any remainder.
        v.getLayoutParams().width = getScreenWidth() / 3;
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final SharedHelper sharedHelper = new SharedHelper(context);
        Log.d(TAG, "onBindViewHolder: " + jsonArray.optJSONObject(position));
        // Missing keys read as empty strings, and a missing flag means not selected.
        final String selected = jsonArray.optJSONObject(position).optString("isSelected");
        final String Image = jsonArray.optJSONObject(position).optString("image");
        final String title = jsonArray.optJSONObject(position).optString("name");
        jsonArray.optJSONObject(position).optString("description");

        jsonArray.optJSONObject(position).optString("fixed");
        jsonArray.optJSONObject(position).optString("price");
        jsonArray.optJSONObject(position).optString("time");
        holder.serviceTitle.setText(title);



        // Both branches set visibility, image target, colour and text size because recycled
        // holders keep the previous row's styling. The selected cell gets the highlighted layout
        // with its image in carImage, accent colour and 14sp text; every other cell gets the
        // normal layout, carImage2, black and 10sp.
        if (selected.equalsIgnoreCase("true")) {
            // Runs on every bind of the selected cell, so scrolling it back into view republishes
            // the same id and name.
            MainActivity.serviceTypeValue = jsonArray.optJSONObject(position).optString("id");
            MainActivity.serviceTypeName = title;
            sharedHelper.setServiceId(jsonArray.optJSONObject(position).optString("id"));
            holder.normalLayout.setVisibility(View.GONE);
            holder.highlightedLayout.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(Image)
                    .into(holder.carImage);
            holder.serviceTitle.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.serviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        }
        else{
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.highlightedLayout.setVisibility(View.GONE);
            Glide.with(context)
                    .load(Image)
                    .into(holder.carImage2);
            holder.serviceTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.serviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the cell that is already selected leaves the flags and the tooltip
                // alone but still redraws.
                if (!selected.equalsIgnoreCase("true")) {
                    MainActivity.dismissToolTip();
                    // Every flag is reset to "false" before the clicked cell is set to "true",
                    // which leaves only that cell selected. Example: with A (true), B and C,
                    // tapping C gives A "false", B "false" and C "true".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonArray.optJSONObject(i).remove("isSelected");
                        try {
                            jsonArray.optJSONObject(i).put("isSelected", "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jsonArray.optJSONObject(position).put("isSelected", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                notifyDataSetChanged();

            }
        });


    }

    /**
     * Builds a cancellable tooltip above the highlighted layout that closes when tapped. Its three
     * lines pair the base price, minimum price and time labels with the given values, and runs of
     * spaces of different lengths separate each label from its value.
     */
    private void showToolTip(MyViewHolder holder, String basePrice, String minPrice, String time) {
        new Tooltip.Builder(holder.highlightedLayout, R.style.Tooltip2)
                .setCancelable(true)
                .setGravity(Gravity.TOP)
                .setDismissOnClick(true)
                .setCornerRadius(15f)
                .setText(context.getResources().getString(R.string.base_price) +
                        "               " + basePrice + "\n" +
                        context.getResources().getString(R.string.min_price) +
                        "     " + minPrice + "\n" +
                        context.getResources().getString(R.string.time) +
                        "                     " + time)
                .show();
    }

    /**
     * Returns the default display's width in pixels as reported by Display.getSize;
     * onCreateViewHolder divides it by three.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView serviceTitle;
        private RelativeLayout parentLayout,highlightedLayout;
        private FrameLayout normalLayout;
        private CircleImageView carImage, carImage2;
        private ToolTipView mPurpleToolTipView;
        private ToolTipRelativeLayout mToolTipFrameLayout;

        LinearLayout childLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            serviceTitle = itemView.findViewById(R.id.serviceTitle);
            carImage = itemView.findViewById(R.id.carImage);
            carImage2 = itemView.findViewById(R.id.carImage2);
            normalLayout = itemView.findViewById(R.id.normalLayout);
            highlightedLayout = itemView.findViewById(R.id.highlightedLayout);

        }
    }

}
