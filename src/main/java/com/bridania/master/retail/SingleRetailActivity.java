/*
 * Opens a single retail screen for the "poi_id" extra. It looks up that id's category name in the
 * app database, uses the name as the title and passes it to a POIFragment.
 */
package com.bridania.master.retail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.retail.poi.POIFragment;

public class SingleRetailActivity extends BaseActivity {
	public static String POI_ID = "poi_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing "poi_id" extra falls back to 0.
		long poiId = this.getIntent().getExtras().getLong(POI_ID, 0);
		String name = ModelQueries.getPOICategoryNameFromCategoryId(DatabaseFactory.getAppDatabase(), poiId);
        setTitle(name);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the existing one and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			ft.add(R.id.content_frame, POIFragment.newInstance(name));
			ft.commit();
		}
	}
}
