/*
 * Decides where alphabetical letter headers go in a list of places, and builds them.
 * needsSeparator compares the first letters of consecutive names after lowercasing them and
 * stripping a leading "the ". makeSeparator shows the uppercased first letter of the item's name
 * with the same article removed.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.garravik.data.model.Place;

import java.util.Locale;

public class MapPinNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Place> {

	private final LayoutInflater mInflater;

	public MapPinNameSeparatorFactory(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null previousItem marks the list start, which gets a separator. A
	 * null name on either side, or a name that is empty without its article, suppresses it.
	 */
	public boolean needsSeparator(Place previousItem, Place newItem) {
		boolean result = newItem.getName() != null && !newItem.getName().isEmpty()
				&& !"the ".equalsIgnoreCase(newItem.getName());
		
		if (previousItem != null) {
			String name1 = previousItem.getName();
			String name2 = newItem.getName();
			
			if (name1 == null) {
				result = false;
			} else if (name2 == null) {
				result = false;
			} else {
				// Both names are lowercased with the US locale and lose a leading article, so
				// Apple and The Avenue both compare as a and share a header.
				name1 = name1.toLowerCase(Locale.US);
				name2 = name2.toLowerCase(Locale.US);
				
				if (name1.startsWith("the ")) {
					name1 = name1.substring("the ".length());
				} 
				
				if (name2.startsWith("the ")) {
					name2 = name2.substring("the ".length());
				}
				
				char char1 = name1.isEmpty() ? 0 : name1.charAt(0);
				char char2 = name2.isEmpty() ? 0 : name2.charAt(0);
				
				// Only first characters are compared, so Banana after Apple gets a separator and
				// Bakery after Banana does not; a name left empty after stripping never gets one.
				if (char1 == char2 || name2.isEmpty()) {
					result = false;
				}
			}
		}
		
		return result;
	}

	public View makeSeparator(Place object, View view) {
		if (view == null) {
			view = mInflater.inflate(R.layout.list_separator_default, null);
		}
		
		String name = object.getName();
		
		if (name.toLowerCase().startsWith("the ")) {
			name = name.substring("the ".length());
		}
		
		// The header text is the uppercased first character left after removing a leading "the ",
		// so The Zoo shows Z.
		char firstChar = Character.toUpperCase(name.charAt(0));

		((TextView) view.findViewById(R.id.text)).setText(firstChar + "");
		
		return view;
	}
}
