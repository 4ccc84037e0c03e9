/*
 * Supplies letter headings for a list of Parking items. A heading goes before the first item and
 * wherever the first letter of the name changes, ignoring case. The heading view shows that letter
 * in upper case.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Parking;

public class ParkingSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Parking>{

	private final LayoutInflater mInflater;

	public ParkingSeparatorFactory(final Context context){
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public boolean needsSeparator(Parking lastItem, Parking item) {
		// With no previous item this is the first row, so it always gets a heading.
		if(lastItem == null){
			return true;
		}else{
			// Names must be non-empty, since charAt(0) throws on an empty name. For example,
			// "alpha" followed by "Beta" compares 'a' with 'b' and so needs a separator.
			final char lastChar = Character.toLowerCase(lastItem.getName().charAt(0));
			final char thisChar = Character.toLowerCase(item.getName().charAt(0));
			return lastChar != thisChar;
		}
	}

	@Override
	public View makeSeparator(Parking item, View convertView) {
		// A recycled separator view is reused when given; otherwise a new one is inflated with no
		// parent.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.list_separator_small, null);
		}

		final char nameChar = Character.toUpperCase(item.getName().charAt(0));
		((TextView)convertView.findViewById(R.id.text)).setText("" + nameChar);

		return convertView;
	}
}
