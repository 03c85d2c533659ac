/*
 * Receives the parsed JSON object of a successful ApiCall reply.
 */
package com.app.konabra.Volley;

import org.json.JSONObject;

public interface VolleyCallback {
    void onSuccess(JSONObject response);
}
