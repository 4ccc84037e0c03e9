/*
 * Supplies the ratings header for the most-delicious tab of POIWhatsHotFragmentNoMenu. A
 * SeparatorAdapter asks needsSeparator about pairs of entries and calls makeSeparator to get the
 * header view.
 */
package com.bridania.master.retail.whatshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;

public class POIWhatsHotRatingSeparatorFactoryNoMenu implements
		SeparatorAdapter.SeparatorFactory<POIWhatsHotFragmentNoMenu.WhatsHotDataSet.WhatsHotEntry> {

	private final LayoutInflater mInflater;
	
	public POIWhatsHotRatingSeparatorFactoryNoMenu(Context c) {
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public boolean needsSeparator(POIWhatsHotFragmentNoMenu.WhatsHotDataSet.WhatsHotEntry prior, POIWhatsHotFragmentNoMenu.WhatsHotDataSet.WhatsHotEntry current) {
		// True only when the prior entry is null, so no header is ever placed between two real
		// entries.
		return prior == null;
	}

	@Override
	public View makeSeparator(POIWhatsHotFragmentNoMenu.WhatsHotDataSet.WhatsHotEntry poiMapPinItem, View convertView) {
		
		// A recycled separator view is returned as it is; only a missing one is inflated.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.map_pin_item_ratings_separator, null);
			
		}
		
		return convertView;
		
	}

}
