/*
 * One-method listener that receives a JSON response, usable as a lambda.
 */
package com.app.konabra.Helper;

import org.json.JSONObject;

public interface Callback {
    void onSuccess(JSONObject response);
}
