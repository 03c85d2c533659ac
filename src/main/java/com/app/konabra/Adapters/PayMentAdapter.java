/*
 * Shows the list of payment options held in a JSONArray and tracks which one is chosen. Each
 * element is a JSON object whose "type" picks the row layout and whose "isSelected" string marks
 * the choice. Binding the row flagged "true" writes its payment mode into MainActivity's static
 * fields and into SharedHelper, so the choice is published as a side effect of drawing the row. A
 * click rewrites the flags so only the clicked row holds "true", then redraws the list, and the
 * next bind of that row publishes the new choice.
 */
package com.app.konabra.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Activity.MainActivity;
import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.R;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rows read from the JSONArray reference passed to the constructor, so flag changes made by clicks
 * land in that same array.
 */
public class PayMentAdapter extends RecyclerView.Adapter<PayMentAdapter.MyViewHolder> {
    JSONArray jsonArray;
    Context context;
    private SparseBooleanArray selectedItems;
    private int currentPostion;
    int selectedPosition;
    int type;

    public PayMentAdapter(JSONArray jsonArray, Context context, int type) {
        this.jsonArray = jsonArray;
        this.context = context;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.payment_type_list_item, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final SharedHelper sharedHelper = new SharedHelper(context);

        // Every element must be a JSON object: optJSONObject returns null for anything else, and
        // each chained call here would then throw.
        holder.serviceTitle.setText(jsonArray.optJSONObject(position).optString("name"));
        holder.serviceTitle.setTextColor(context.getResources().getColor(R.color.black));

        // Each branch sets every visibility it relies on because recycled holders keep whatever
        // the previous row left. Type "1" and unknown types show the card layout without a number,
        // "2" shows it with the number, and "3" swaps in the wallet layout labelled with the
        // option name.
        if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("1")) {
            holder.walletLayout.setVisibility(View.GONE);
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.GONE);
            Glide.with(context)
                    .load("")
                    .into(holder.serviceImg);
        } else if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("2")) {
            holder.walletLayout.setVisibility(View.GONE);
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load("")
                    .into(holder.serviceImg);
        } else if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("3")) {
            holder.walletLayout.setVisibility(View.VISIBLE);
            holder.cardLayout.setVisibility(View.GONE);
            Glide.with(context)
                    .load("")
                    .into(holder.serviceImg);
            holder.cardNumber.setVisibility(View.GONE);
            holder.walletTxt.setText(jsonArray.optJSONObject(position).optString("name"));
        } else {
            holder.walletLayout.setVisibility(View.GONE);
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.GONE);
            Glide.with(context)
                    .load("")
                    .into(holder.serviceImg);
        }

        // A missing flag reads as an empty string and counts as not selected.
        String selected = jsonArray.optJSONObject(position).optString("isSelected");

        if (selected.equalsIgnoreCase("true")) {

            // Type to mode mapping: "1" is CASH, "2" is CARD, "3" is WALLET, and any other value
            // is MOBILE; only WALLET sets the wallet flag to "1".
            if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("1")) {
                MainActivity.paymentMode = "CASH";
                MainActivity.isWalletSelected = "0";
            } else if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("2")) {
                MainActivity.paymentMode = "CARD";
                MainActivity.isWalletSelected = "0";
            } else if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("3")) {
                MainActivity.paymentMode = "WALLET";
                MainActivity.isWalletSelected = "1";
            } else {
                MainActivity.paymentMode = "MOBILE";
                MainActivity.isWalletSelected = "0";
            }

            // Mirrored into SharedHelper; this runs on every bind of the selected row, including
            // plain scrolling, not only after a click.
            sharedHelper.setPaymentMode(MainActivity.paymentMode);
            sharedHelper.setIsWalletSelected(MainActivity.isWalletSelected);
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selected is the flag captured at bind time, so tapping the row that already
                // holds "true" skips the rewrite but still redraws. Example: with rows A (true)
                // and B, tapping B sets A to "false" and B to "true", and the rebind of B sets the
                // mode for B's type.
                if (!selected.equalsIgnoreCase("true")) {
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
                // Redraws every row, and that redraw is what republishes the selection through the
                // bind logic above.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView serviceTitle,walletTxt, walletAmount, cardNumber;
        ImageView serviceImg;
        CheckBox checkBox;
        RadioButton radioButton;
        RelativeLayout walletLayout,cardLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            serviceTitle = itemView.findViewById(R.id.serviceItem);
            serviceImg = itemView.findViewById(R.id.serviceImg);
            radioButton = itemView.findViewById(R.id.radioButton);
            cardNumber = itemView.findViewById(R.id.cardNumber);
            checkBox = itemView.findViewById(R.id.checkBox);
            walletAmount = itemView.findViewById(R.id.walletAmount);
            walletTxt = itemView.findViewById(R.id.walletTxt);
            walletLayout = itemView.findViewById(R.id.walletLayout);
            cardLayout = itemView.findViewById(R.id.cardLayout);
        }
    }

}
