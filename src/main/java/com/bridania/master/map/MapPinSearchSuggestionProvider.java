/*
 * Content provider that serves search suggestions for map pins. Only query does real work, while
 * the other operations log the call and return 0, null or false. query takes the URI's last path
 * segment as the search text and finds POI rows whose name contains it. Each match becomes a
 * suggestion row holding an id, the name as display text, an icon chosen from the pin's type name,
 * and the name again as intent data.
 */
package com.bridania.master.map;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;

public class MapPinSearchSuggestionProvider extends ContentProvider {
	private static final String TAG = MapPinSearchSuggestionProvider.class.getSimpleName();

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.d(TAG, "delete() called");
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		Log.d(TAG, "getType() called");
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.d(TAG, "insert() called");
		return null;
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG, "onCreate() called");
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
	                    String sortOrder) {
		Log.d(TAG, "query() called");
		// The search text is the last path segment, e.g. a URI ending in /stage searches for
		// stage.
		return getSuggestions(uri.getLastPathSegment());
	}

	private Cursor getSuggestions(String query) {
		MatrixCursor suggestions = new MatrixCursor(new String[]{
				BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_ICON_1, /* holds a drawable resource ID */
				SearchManager.SUGGEST_COLUMN_INTENT_DATA
		});
		Log.d(TAG, "Query done for map pin which contains: " + query);

		// escape quotes so the search text cannot alter the SQL statement
		String escapedQuery = query == null ? null : query.replace("'", "''");

		Database mDb = DatabaseFactory.getAppDatabase();
		MapPinTables.fill(mDb);
		// The % on both sides of the LIKE pattern matches the text anywhere in the name, e.g. beer
		// matches Craft Beer Tent.
		Cursor c = mDb.rawQuery("SELECT MapPinId, MapPinName, MapPinTypeId FROM POI WHERE MapPinName LIKE '%" + escapedQuery + "%'");

		try{
			if ( c.moveToFirst() )
			{
				do
				{
					int resourceIcon;
					// Column 2 is MapPinTypeId, following the SELECT order; it is turned into a
					// string for the type-name lookup.
					long typeId = c.getLong(2);
					String fullName = ModelQueries.getPOITypeNameFromTypeId(mDb, String.valueOf(typeId));
					// Names are compared ignoring case, and any name not listed falls to the
					// default list icon.
					if(fullName.equalsIgnoreCase("Retail")){
						resourceIcon = R.drawable.poi_retail_icon;
					}else if(fullName.equalsIgnoreCase("Vendors")){
						resourceIcon = R.drawable.poi_vendor_icon;
					}else if(fullName.equalsIgnoreCase("Attractions")){
						resourceIcon = R.drawable.poi_attractions_icon;
					}else if(fullName.equalsIgnoreCase("Essentials")){
						resourceIcon = R.drawable.poi_essentials_icon;
					}else if(fullName.equalsIgnoreCase("VIP")){
						resourceIcon = R.drawable.vip_tab;
					}else if(fullName.equalsIgnoreCase("Eat & Drink")){
						resourceIcon = R.drawable.poi_eat_icon;
					}else{
						resourceIcon = R.drawable.list_view_default_ic;
					}
					// The order must match the suggestion columns above: id, display text, icon
					// resource, intent data.
					Object[] columnValues = new Object[]{
							c.getInt(0), // id
							c.getString(1), // term
							resourceIcon,
							c.getString(1)};
					suggestions.addRow(columnValues);
				} while ( c.moveToNext() );
			}
		}finally{c.close();}
		return suggestions;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.d(TAG, "update() called");
		return 0;
	}
}
