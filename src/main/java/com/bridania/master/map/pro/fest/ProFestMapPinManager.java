/*
 * Builds the fest map's pins from the map's category group. Each top-level category gets a
 * CategoryContainer with a tint color. A category with at most one subcategory gets one pin list
 * keyed by its own name. Otherwise each subcategory gets its own list keyed by its name and is
 * added as a child of the container. Places in categories coded stages or venue are typed STAGE
 * and all others PLACE, and results go into the parent's categoryContainers, categories and
 * categoryPins after loadData has called resetData.
 */
package com.bridania.master.map.pro.fest;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.map.pro.pin.ProPinManager;
import com.garravik.data.model.Address;
import com.garravik.data.model.Groups;
import com.garravik.data.model.Map;
import com.garravik.data.model.Pin;
import com.garravik.data.model.Pinnable;
import com.garravik.data.model.Place;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.PlaceCategoryDao;
import com.garravik.data.wrapper.TaxonomyDao;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public class ProFestMapPinManager extends ProPinManager {
	private static final String TAG = ProFestMapPinManager.class.getSimpleName();

	public ProFestMapPinManager(Context context, Map map, GoogleMap googleMap, boolean saveEnabled, long excludePoi) {
		super(context, map, googleMap, saveEnabled, false, new ArrayList<>(), excludePoi);
	}

	@Override
	public void loadData(boolean isOnResumeRefresh) {
		resetData();
		loadCategories();
	}
	
	public void loadCategories() {
		Groups categoryGroup = mMap.getCategoryGroup();

		// Without a category group nothing is added.
		if (categoryGroup != null) {
			List<Taxonomy> mapCategories = new GroupsDao().getMapCategories(categoryGroup.getGroupsId());
			
			for (Taxonomy category : mapCategories) {

				String tintColor = new TaxonomyDao().getCategoryColor(category.getTaxonomyId());
				boolean canPinsGroup = new TaxonomyDao().canPinsGroup(category.getTaxonomyId());

				//give default color if null or empty
				if (tintColor == null || tintColor.isEmpty()) tintColor = "#bc0007";

				// Stored colors may lack the '#' that Color.parseColor needs, so "1a2b3c" becomes
				// "#1a2b3c".
				if (!tintColor.startsWith("#")) tintColor = "#" + tintColor;
				CategoryContainer categoryContainer = new CategoryContainer(category.getName(), Color.parseColor(tintColor));
				categoryContainers.add(categoryContainer);
				List<Taxonomy> subCategoriesList = new TaxonomyDao().getByParentTaxonomy(category.getTaxonomyId());

				// Zero or one subcategory means no split, so places are fetched for the parent
				// category itself.
				if (subCategoriesList.size() <= 1) {
					List<Place> places = new PlaceCategoryDao().getPlacesByCategory(category.getTaxonomyId());
					ArrayList<Pin> pins = new ArrayList();

					for (Place place : places) {
						Address location = place.getAddress();

						Pin pin = new Pin();
						pin.setPinId(place.getPlaceId());

						// A pin's own color is set only when the category has one; the container
						// still falls back to the default tint above.
						String taxColor = new TaxonomyDao().getCategoryColor(category.getTaxonomyId());
						if (taxColor != null && !taxColor.isEmpty()) {
							if (!taxColor.startsWith("#")) taxColor = "#" + taxColor;
							pin.setColor(taxColor);
						}

						pin.setPinnable(place);
						pin.setCanGroup(canPinsGroup);

						if (pin != null) {
							// The type is stored on the place itself, and assignIntentBehavior in
							// the fest fragment switches on it to pick the stage or place screen.
							if (category.getCode().equals("stages") || category.getCode().equals("venue")) {
								place.setPinnableType(Pinnable.PinnableType.STAGE);
							}else{
								place.setPinnableType(Pinnable.PinnableType.PLACE);
							}
							pin.setLabel(place.getName());

							if (location != null) {
								pin.setLatitude(location.getLatitude());
								pin.setLongitude(location.getLongitude());
							}

							// Pins with a zero latitude or longitude are dropped; for example, a
							// pin at 0, 4.3 is left out.
							if (pin.getLatitude() != 0 && pin.getLongitude() != 0){
								pins.add(pin);
							}
						}
					}

					// If every place was dropped, the category keeps its container but is not
					// added to categories or categoryPins.
					if (pins.size() > 0) {
						categories.add(category.getName());
						categoryPins.put(category.getName(), pins);
					}

				} else {
					for (Taxonomy subcategory : subCategoriesList) {
						ArrayList<Pin> subPins = new ArrayList<Pin>();
						List<Place> places = new PlaceCategoryDao().getPlacesByCategory(subcategory.getTaxonomyId());
						
						// Each subcategory uses its own grouping flag and color rather than the
						// parent's.
						boolean subCanPinsGroup = new TaxonomyDao().canPinsGroup(subcategory.getTaxonomyId());

						for (Place place : places) {
							Address location = place.getAddress();
							Pin pin = new Pin();
							pin.setPinId(place.getPlaceId());

							String taxColor = new TaxonomyDao().getCategoryColor(subcategory.getTaxonomyId());
							if (taxColor != null && !taxColor.isEmpty()) {
								if (!taxColor.startsWith("#")) taxColor = "#" + taxColor;
								pin.setColor(taxColor);
							}

							pin.setPinnable(place);

							pin.setCanGroup(subCanPinsGroup);

							if (pin != null) {
								if (category.getCode().equals("stages") || category.getCode().equals("venue")) {
									place.setPinnableType(Pinnable.PinnableType.STAGE);
								}else{
									place.setPinnableType(Pinnable.PinnableType.PLACE);
								}
								pin.setLabel(place.getName());

								if (location != null) {
									pin.setLatitude(location.getLatitude());
									pin.setLongitude(location.getLongitude());
								}

								if (pin.getLatitude() != 0 && pin.getLongitude() != 0){
									subPins.add(pin);
								}
							}
						}

						// The child's color falls back to the parent's tint, which by this point
						// is always '#'-prefixed and never empty.
						String taxColor = new TaxonomyDao().getCategoryColor(subcategory.getTaxonomyId());
						if (taxColor == null || taxColor.isEmpty()) {
							taxColor = tintColor;
						}
						if (!taxColor.startsWith("#")) taxColor = "#" + taxColor;
						categoryContainer.addChild(new Category(subcategory.getName(), Color.parseColor(taxColor)));
						// Unlike the single-category branch, each subcategory is listed even when
						// subPins is empty.
						categories.add(subcategory.getName());
				    	categoryPins.put(subcategory.getName(), subPins);
					}
				}

			}
		}
	}
}
