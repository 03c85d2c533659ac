/*
 * Feeds place-suggestion rows to an autocomplete list, splitting each description at its first
 * comma into a title line and a detail line.
 */
package com.app.konabra.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.konabra.Models.PlaceAutoComplete;
import com.app.konabra.R;

import java.util.List;
import java.util.StringTokenizer;

public class AutoCompleteAdapter extends ArrayAdapter<PlaceAutoComplete> {	

	List<PlaceAutoComplete>Places;
	Context context;
	ViewHolder holder;
	private Activity mActivity;

	public AutoCompleteAdapter(Context context,List<PlaceAutoComplete>result, Activity mActivity)
	{
		super(context, R.layout.autocomplete_row,result);	
		this.context=context;
		this.Places=result;		
		this.mActivity =mActivity;

	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;

		// Inflates a row only when none can be recycled, caching its text views in a ViewHolder
		// tag so reused rows skip findViewById.
		if(convertView==null)
		{
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = mInflater.inflate(R.layout.autocomplete_row, parent, false);		

			holder = new ViewHolder();		
			holder.name=convertView.findViewById(R.id.place_name);
			holder.location=convertView.findViewById(R.id.place_detail);
			convertView.setTag(holder);
		}		
		else
			holder=(ViewHolder) convertView.getTag();

		holder.Place=Places.get(position);

		// For a description "A, B, C" the tokens are "A", " B" and " C", so the name shows "A" and
		// the detail shows " B, C". A description made only of commas, or an empty one, has no
		// first token, and nextToken throws.
		StringTokenizer tokens = new StringTokenizer(holder.Place.getPlaceDesc(), ",");

		holder.name.setText(tokens.nextToken());
		String detail="";
		// Join the remaining parts of the description with commas
		while(tokens.hasMoreTokens())
		{
			detail+=tokens.nextToken();
			if(tokens.hasMoreTokens())
				detail+=",";
		}
		holder.location.setText(detail);
		return convertView;
	}



	@Override
	public int getCount() {
		// Counts the list passed to the constructor, so changes to that list show up on the next
		// redraw.
		return Places.size();
	}

	class ViewHolder {
		PlaceAutoComplete Place;
		TextView name,location;

	}

}
