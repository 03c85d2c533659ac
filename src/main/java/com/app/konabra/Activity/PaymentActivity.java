/*
 * Lets the user pick a payment method among wallet, card, cash and the payPal option, and lists
 * saved cards under the card option. Each option's CardView sends clicks to the single onClick,
 * which calls one of four setters; each setter shows one check mark and hides the other three, and
 * only the card setter reveals the cards list. onCreate binds views, wires listeners, starts with
 * cash selected and then fills the recycler view with three card entries built locally in getData.
 * The add card button opens AddCard.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Adapters.PaymentCardAdapter;
import com.app.konabra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout cardsLayout;
    ImageView navigation_icon;
    ImageView walletSelected;
    ImageView cardSelected;
    ImageView cashSelected;
    ImageView payPalSelected;
    CardView walletParent;
    CardView cardParent;
    CardView cashParent;
    CardView payPalParent;
    CardView addCard;
    RecyclerView cardsRecyclerView;
    /**
     * Starts empty and is filled by getData before being handed to the adapter.
     */
    JSONArray cardDetails = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initViews();
        initListeners();
        // Cash is the selection on opening; this must follow initViews because the setter changes
        // bound views.
        setCashSelected();
        try {
            getData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends three card objects holding name, expiry, number, cvv and an isSelected flag stored
     * as the string "false", then attaches an adapter over them with a vertical layout; it runs
     * once from onCreate, and a second call would append the same three entries again.
     */
    private void getData() throws JSONException {
        JSONObject cardDetail_1 = new JSONObject();
        cardDetail_1.put("cardName", "Jane Sample");
        cardDetail_1.put("cardExpiryDate", "12/27");
        cardDetail_1.put("cardNumber", "4444333322221111");
        cardDetail_1.put("isSelected", "false");
        cardDetail_1.put("cvvNumber", "354");
        cardDetails.put(cardDetail_1);

        JSONObject cardDetail_2 = new JSONObject();
        cardDetail_2.put("cardName", "John Example");
        cardDetail_2.put("cardExpiryDate", "10/22");
        cardDetail_2.put("cardNumber", "34343434343434");
        cardDetail_2.put("isSelected", "false");
        cardDetail_2.put("cvvNumber", "187");
        cardDetails.put(cardDetail_2);

        JSONObject cardDetail_3 = new JSONObject();
        cardDetail_3.put("cardName", "Sam Placeholder");
        cardDetail_3.put("cardExpiryDate", "04/15");
        cardDetail_3.put("cardNumber", "5589999888888885");
        cardDetail_3.put("isSelected", "false");
        cardDetail_3.put("cvvNumber", "206");
        cardDetails.put(cardDetail_3);

        PaymentCardAdapter paymentCardAdapter = new PaymentCardAdapter(cardDetails, PaymentActivity.this);
        cardsRecyclerView.setLayoutManager(new LinearLayoutManager(PaymentActivity.this, RecyclerView.VERTICAL, false));
        cardsRecyclerView.setAdapter(paymentCardAdapter);
        paymentCardAdapter.notifyDataSetChanged();
    }

    private void initListeners() {
        addCard.setOnClickListener(this);
        walletParent.setOnClickListener(this);
        cardParent.setOnClickListener(this);
        cashParent.setOnClickListener(this);
        payPalParent.setOnClickListener(this);
        navigation_icon.setOnClickListener(this);
    }

    private void initViews() {
        addCard = findViewById(R.id.addCard);
        cardsLayout = findViewById(R.id.cardsLayout);
        navigation_icon = findViewById(R.id.navigation_icon);

        walletSelected = findViewById(R.id.walletSelected);
        cardSelected = findViewById(R.id.cardSelected);
        cashSelected = findViewById(R.id.cashSelected);
        payPalSelected = findViewById(R.id.payPalSelected);

        walletParent = findViewById(R.id.walletParent);
        cardParent = findViewById(R.id.cardParent);
        cashParent = findViewById(R.id.cashParent);
        payPalParent = findViewById(R.id.payPalParent);

        cardsRecyclerView = findViewById(R.id.cardsRecyclerView);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bound fields, so clicks from any other view
        // fall through and do nothing.
        if (v == addCard) {
            moveToAddCard();
        } else if (v == walletParent) {
            setWalletSelected();
        } else if (v == cardParent) {
            setCardSelected();
        } else if (v == cashParent) {
            setCashSelected();
        } else if (v == payPalParent) {
            setPayPalSelected();
        } else if (v == navigation_icon) {
            finish();
        }
    }

    private void setPayPalSelected() {
        cardsLayout.setVisibility(View.GONE);
        walletSelected.setVisibility(View.GONE);
        cardSelected.setVisibility(View.GONE);
        cashSelected.setVisibility(View.GONE);
        payPalSelected.setVisibility(View.VISIBLE);
    }

    private void setCashSelected() {
        cardsLayout.setVisibility(View.GONE);
        walletSelected.setVisibility(View.GONE);
        cardSelected.setVisibility(View.GONE);
        cashSelected.setVisibility(View.VISIBLE);
        payPalSelected.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The only setter that makes the saved cards list visible.
     */
    private void setCardSelected() {
        cardsLayout.setVisibility(View.VISIBLE);
        walletSelected.setVisibility(View.GONE);
        cardSelected.setVisibility(View.VISIBLE);
        cashSelected.setVisibility(View.GONE);
        payPalSelected.setVisibility(View.GONE);
    }

    private void setWalletSelected() {
        cardsLayout.setVisibility(View.GONE);
        walletSelected.setVisibility(View.VISIBLE);
        cardSelected.setVisibility(View.GONE);
        cashSelected.setVisibility(View.GONE);
        payPalSelected.setVisibility(View.GONE);
    }

    /**
     * AddCard is started without finishing this screen, so back returns here; the card list is
     * built only in onCreate and is not rebuilt on return.
     */
    private void moveToAddCard() {
        startActivity(new Intent(PaymentActivity.this, AddCard.class));
    }
}
