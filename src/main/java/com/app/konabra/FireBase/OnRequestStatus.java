package com.app.konabra.FireBase;

import org.json.JSONObject;

/**
 * EventBus event posted for each push: its data, with "type" and "message".
 */
public class OnRequestStatus {
    private final JSONObject jsonObject;

    public OnRequestStatus(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
