/*
 * Shows and sends chat messages for one ride. onCreate marks the chat read, takes the ride id and
 * a JSON string with the driver's name and picture from the intent, then fetches the thread. That
 * fetch and each send both replace the whole list through showMessages, using the "data" array the
 * server returns. The ArrayAdapter is backed by the messages list, so showMessages refills that
 * list and notifies instead of building a new adapter.
 */
package com.app.konabra.Activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.konabra.Helper.SharedHelper;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Chat with the driver of the ride "reqID"; "proName" names the driver. Opening it reads the chat.
 */
public class ChattingActivity extends BaseActivity {
    /**
     * Works as a field initialiser because SharedHelper reaches preferences only when a getter or
     * setter runs, which is after onCreate has begun.
     */
    SharedHelper sharedHelper = new SharedHelper(this);
    TextView providerName;
    CircleImageView providerImage;
    ListView chatList;
    EditText messageText;
    Button sendButton;
    ImageView navigation_icon;
    List<String> messages = new ArrayList<>();
    ArrayAdapter<String> adapter;
    String requestId, driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        providerName = findViewById(R.id.providerName);
        providerImage = findViewById(R.id.providerImage);
        chatList = findViewById(R.id.chatList);
        messageText = findViewById(R.id.messageText);
        sendButton = findViewById(R.id.sendButton);
        navigation_icon = findViewById(R.id.navigation_icon);

        // Pairs with MyFirebaseMessagingService, which stores "unread" when a chat push arrives.
        sharedHelper.setSetMessageStatus("read");
        requestId = getIntent().getStringExtra("reqID");
        JSONObject provider = new JSONObject();
        // If proName is missing, new JSONObject(null) throws NullPointerException, which is caught
        // as well. provider then stays empty, so the name shown is "" and Glide is given "".
        try {
            provider = new JSONObject(getIntent().getStringExtra("proName"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        driver = provider.optString("provider_name");
        providerName.setText(driver);
        Glide.with(this).load(provider.optString("provider_image")).into(providerImage);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        chatList.setAdapter(adapter);
        navigation_icon.setOnClickListener(v -> finish());
        sendButton.setOnClickListener(v -> sendMessage());
        // The ride id is URL-encoded, so a space or & in it cannot break the query string.
        ApiCall.getMethodHeaders(this, UrlHelper.CHAT + "?request_id=" + Uri.encode(requestId),
                response -> showMessages(response.optJSONArray("data")));
    }

    private void sendMessage() {
        String message = messageText.getText().toString().trim();
        // Input that is empty after trimming sends nothing.
        if (message.length() == 0) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // If requestId is null, put removes the request_id key instead of throwing.
            object.put("request_id", requestId);
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiCall.PostMethodHeaders(this, UrlHelper.CHAT, object, response -> {
            // The text box is cleared inside the reply callback, after the server has answered,
            // not when the button is pressed.
            messageText.setText("");
            showMessages(response.optJSONArray("data"));
        });
    }

    private void showMessages(JSONArray data) {
        messages.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject message = data.optJSONObject(i);
            // A type of "user" in any case becomes "You"; every other type shows the driver's
            // name. For example, {"type":"USER","message":"Hi"} gives "You: Hi".
            String who = message.optString("type").equalsIgnoreCase("user") ? "You" : driver;
            messages.add(who + ": " + message.optString("message"));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
