/*
 * Lists saved payment cards from a JSONArray, showing each object's name, expiry, number, CVV and
 * a brand derived from the number. The "isSelected" string on each object drives a check icon, and
 * clicks edit those flags in place and then redraw the list. Tapping the flagged card clears only
 * its own flag, so after such a tap no card may be flagged.
 */
package com.app.konabra.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.R;
import com.craftman.cardform.Card;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentCardAdapter extends RecyclerView.Adapter<PaymentCardAdapter.MyViewHolder> {
    JSONArray jsonArray;
    Context context;


    public PaymentCardAdapter(JSONArray jsonArray, Context context) {
        this.jsonArray = jsonArray;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.credit_card_items, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PaymentCardAdapter.MyViewHolder holder, final int position) {


        holder.cardName.setText(jsonArray.optJSONObject(position).optString("cardName"));
        holder.cardExpiryDate.setText(jsonArray.optJSONObject(position).optString("cardExpiryDate"));
        holder.cardNumber.setText(jsonArray.optJSONObject(position).optString("cardNumber"));
        holder.cvvNumber.setText(jsonArray.optJSONObject(position).optString("cvvNumber"));
        // The card form library's Card is built from the number alone, with zero month and year
        // and an empty CVC; only getBrand is read from it.
        Card card = new Card(jsonArray.optJSONObject(position).optString("cardNumber"), 0, 0, "");
        holder.cardType.setText(card.getBrand());

        // Captured at bind time; the click handler below decides from this snapshot, which stays
        // current because every click redraws all rows.
        final String selected = jsonArray.optJSONObject(position).optString("isSelected");
        if (selected.equalsIgnoreCase("true")) {
            holder.cardSelected.setVisibility(View.VISIBLE);
        } else {
            holder.cardSelected.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle off: only this card's flag becomes "false" and the other cards keep
                // theirs.
                if (selected.equalsIgnoreCase("true")) {
                    jsonArray.optJSONObject(position).remove("isSelected");
                    try {
                        jsonArray.optJSONObject(position).put("isSelected", "false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Toggle on: every flag is reset to "false" first, then the clicked card is
                    // set to "true", so only this card is flagged. Example: with cards A (true)
                    // and B, tapping B gives A "false" and B "true".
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


                // Rebinds all rows so the check icon moves to match the new flags.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView cardNumber, cardName, cardExpiryDate, cvvNumber, cardType;
        ImageView cardSelected;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardName = itemView.findViewById(R.id.cardName);
            cardNumber = itemView.findViewById(R.id.cardNumber);
            cvvNumber = itemView.findViewById(R.id.cvvNumber);
            cardType = itemView.findViewById(R.id.cardType);
            cardExpiryDate = itemView.findViewById(R.id.cardExpiryDate);
            cardSelected = itemView.findViewById(R.id.cardSelected);

        }
    }

}
