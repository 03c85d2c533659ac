/*
 * Lists saved locations from a JSONArray, each object giving a title and an address line. Tapping
 * a row hands its address, latitude and longitude strings to
 * SourceAndDestinationActivity.handleSearchClick together with the hosting activity. The close
 * icon removes the entry from the local array, redraws, and then posts its location_id to the
 * delete endpoint without waiting for or reading the server's answer.
 */
package com.app.konabra.Adapters;

import android.app.Activity;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.konabra.Activity.SourceAndDestinationActivity;
import com.app.konabra.Helper.UrlHelper;
import com.app.konabra.R;
import com.app.konabra.Volley.ApiCall;
import com.app.konabra.Volley.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.MyViewHolder> {
    JSONArray jsonArray;
    /**
     * Kept as an Activity; it is passed both to handleSearchClick and to the API call.
     */
    Activity context;
    private boolean isLongPressed = false;
    private String TAG = SavedAdapter.class.getSimpleName();
    private SparseBooleanArray selectedItems;
    private int currentPostion;
    int selectedPosition;

    public SavedAdapter(JSONArray jsonArray, Activity context) {
        this.jsonArray = jsonArray;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.save_autocomplete_row, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final JSONObject jsonObject = jsonArray.optJSONObject(position);

        holder.name.setText(jsonObject.optString("title"));
        holder.location.setText(jsonObject.optString("address"));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SourceAndDestinationActivity.handleSearchClick(jsonObject.optString("address"),
                        jsonObject.optString("latitude"), jsonObject.optString("longitude"), context);
            }
        });

        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // JSONArray.remove exists only from API level 19 (KITKAT); below that the row
                // stays in the list while the server delete is still sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    jsonArray.remove(position);
                }
                notifyDataSetChanged();
                try {
                    // The id comes from the object captured at bind time, so the request names the
                    // entry that was tapped even though the array has already been shortened.
                    deleteALocation(jsonObject.optString("location_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Builds a body holding only location_id and sends it through
     * ApiCall.PostMethodHeadersNoProgress; the success callback does nothing, so the list change
     * made before the call stands whatever the server returns.
     */
    private void deleteALocation(String locationId) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("location_id", locationId);
        ApiCall.PostMethodHeadersNoProgress(context, UrlHelper.DELETE_LOCATION, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView location, name;
        LinearLayout rootView, closeIcon;

        public MyViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.place_name);
            location = itemView.findViewById(R.id.place_detail);
            rootView = itemView.findViewById(R.id.rootView);
            closeIcon = itemView.findViewById(R.id.closeIcon);

        }
    }

}
