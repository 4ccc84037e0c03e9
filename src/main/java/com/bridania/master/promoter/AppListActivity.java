/*
 * Lists every stored application configuration under a header that cannot be selected, and opens
 * the one the user chooses. Each configuration's details text is read as a date or date range.
 * Configurations whose last day falls before a one-day cutoff are moved below the rest, and a
 * "PREVIOUS CITIES" separator is supplied to SeparatorAdapter. Choosing a row saves its app id as
 * the active app and starts the splash screen. Leaving with back stores -999 as the active app id
 * instead.
 */
package com.bridania.master.promoter;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.adapter.AppListAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.model.ApplicationConfiguration;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.view.FestTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_list_activity);

        ListAdapter adapter = null;

        // An adapter that is already set is detached and reattached around addHeaderView, because
        // ListView on older Android releases throws if a header is added after an adapter is set.
        if (getListAdapter() != null) {
            adapter = getListAdapter();
            setListAdapter(null);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.app_list_header_view2,
                getListView(), false);
        // The header has null data and isSelectable false, so it cannot be clicked, but it still
        // takes list position 0.
        getListView().addHeaderView(view, null, false);

        if (adapter != null) {
            setListAdapter(adapter);
        }

        loadData();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The clicked position counts the header, and ListView.getItemAtPosition resolves it
        // through the wrapped adapter.
        ApplicationConfiguration appConfig =
                (ApplicationConfiguration) l.getItemAtPosition(position);

        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        prefs.putActiveAppId(appConfig.getAppID());

        Intent i = new Intent(this, SplashAppActivity.class);
        // Copies this activity's own intent extras onto the splash intent.
        i.putExtras(getIntent());
        // NEW_TASK combined with CLEAR_TOP starts the splash screen as the root of a task and
        // closes any activities above an existing instance of it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // From Honeycomb on this list stays on the back stack; on older releases it finishes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the active app id to -999 before the normal back handling closes the screen.
        PreferencesFactory.getGlobalPreferences().putActiveAppId(-999);

        super.onBackPressed();
    }

    private void loadData() {
        // All configurations are loaded at once, on the thread that runs onCreate.
        List<ApplicationConfiguration> appConfigs = ApplicationConfiguration.LOADER.loadAll();

        List<ApplicationConfiguration> newCities = new ArrayList<>();
        List<ApplicationConfiguration> oldCities = new ArrayList<>();

        // Both values are in seconds. The cutoff is 86400 s, one day, before now.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        // The parsed date is midnight in the default time zone. If the last day is today, midnight
        // is after the cutoff and the city counts as new. If the last day is yesterday, midnight
        // is before the cutoff and the city counts as old.
        long cutOffSeconds = currentTimeSeconds - 86400;
        // Counts the configurations whose date parsed; zero means no separator layout is used.
        int parsed = 0;

        for (ApplicationConfiguration currentConfig : appConfigs) {
            String details = currentConfig.getDetails();
            // For a range with a dash, the month from the first part is joined with the day and
            // year after the dash, unless the part after the dash has its own month name. The
            // city is therefore dated by its last day.
            String[] detailSplit = details.split("-");

            // Given details of the form "<Month> <d1>-<d2>, <year>", the second part starts with a
            // digit, so the month is joined with the untrimmed text after the dash. If that part
            // starts with a letter, as in "<Month2> <d2>, <year>", it is used on its own. Details
            // without a dash are used whole, and any text after a second dash is ignored.
            String date;
            if (detailSplit.length > 1) {
                String[] detailsDateSplit = detailSplit[0].split(" ");
                String end = detailSplit[1].trim();
                date = (!end.isEmpty() && Character.isLetter(end.charAt(0)))
                        ? end : detailsDateSplit[0] + " " + detailSplit[1];
            } else {
                date = details;
            }

            // Commas are dropped so that "<Month> <d>, <year>" fits the pattern "MMMM d y".
            if (date.contains(",")) {
                date = date.replace(",", "");
            }

            try {
                // Parses a full month name, a day and a year, using the device's default locale
                // and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM d y");
                Date d = sdf.parse(date);
                long timeMillis = d.getTime();
                parsed++;

                if (timeMillis/1000 < cutOffSeconds) {
                    oldCities.add(currentConfig);
                } else {
                    newCities.add(currentConfig);
                }
            } catch (ParseException e) {
                // A configuration whose details do not parse is kept with the upcoming cities
                // rather than dropped.
                e.printStackTrace();
                newCities.add(currentConfig);
            }
        }

        // If no date parsed, the list is shown in load order with no separator. Otherwise upcoming
        // cities come first and past ones follow, each group keeping its load order.
        if (parsed == 0) {
            setListAdapter(new AppListAdapter(appConfigs));
        } else {
            List<ApplicationConfiguration> cities = new ArrayList<>();
            cities.addAll(newCities);
            cities.addAll(oldCities);

            AppListAdapter adapter = new AppListAdapter(cities);
            List<SeparatorAdapter.SeparatorFactory<ApplicationConfiguration>> factories =
                    new ArrayList<>();

            // A separator is requested between a and b when a's sort order is greater than b's. An
            // exception from getSortOrder counts as no separator. SeparatorAdapter decides which
            // item pairs are checked.
            factories.add(new SeparatorAdapter.SeparatorFactory<ApplicationConfiguration>() {
                @Override
                public boolean needsSeparator(ApplicationConfiguration a,
                                              ApplicationConfiguration b) {
                    try {
                        return a.getSortOrder() > b.getSortOrder();
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                public View makeSeparator(ApplicationConfiguration item, View convertView) {
                    // Builds a fresh labelled text view on every call; convertView is not reused.
                    FestTextView tv = new FestTextView(getApplicationContext());
                    tv.setText("PREVIOUS CITIES");
                    tv.setBackgroundResource(R.color.white);
                    tv.setTextColor(Color.parseColor("#666666"));
                    tv.setTextSize(12);
                    tv.setCustomTypeface(CustomTypeface.TEX_GYRE_ADVENTOR_BOLD);
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(24, 24, 24, 24);

                    return tv;
                }
            });

            // The AppListAdapter is wrapped so that separators from the factory list can be
            // inserted between its rows.
            setListAdapter(new SeparatorAdapter<>(adapter, factories));
        }
    }

}
