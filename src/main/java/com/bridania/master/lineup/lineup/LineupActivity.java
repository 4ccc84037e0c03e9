/*
 * Hosts the lineup screen by adding a LineupFragment to the content frame. An optional
 * "default_extra" string from the intent is parsed as a number and passed to the fragment as
 * "lineup_filter_id". This happens only when the number matches a stored event type. A value that
 * does not parse or does not match is logged and dropped, and the fragment then gets empty
 * arguments.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;

public class LineupActivity extends BaseActivity {

    private static final String TAG = LineupActivity.class.getSimpleName();
    private boolean mFromTimeline;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(R.string.lineup_title);

        Bundle extras = getIntent().getExtras();

        mFromTimeline = BundleChecker.getExtra("from_timeline", false, extras).booleanValue();

        /*
        SELECT DEFAULT LINEUP
        */
        // Get the extra from the intent
        Bundle args = new Bundle();
        // Null, missing or empty extras all skip the preselection.
        String defaultValue = BundleChecker.getExtra("default_extra", null, getIntent().getExtras());
        if(!TextUtils.isEmpty(defaultValue)){
            // Here lets see if a lineup matches
            try{
                // A non-numeric value throws here; the catch below logs it and leaves args empty.
                long defaultLineupFilterValue=Long.valueOf(defaultValue);
                // There was a default value extra
                ArrayList<Long> eventTypes = ModelQueries.getAllEventTypes(DatabaseFactory.getAppDatabase());
                // The parsed long is boxed to a Long, so contains compares values against the
                // stored event-type ids.
                if(    eventTypes.contains(defaultLineupFilterValue)) {
                    args.putLong("lineup_filter_id", defaultLineupFilterValue);
                }else{
                    Log.d(TAG, String.format("A default value existed but a matching eventType was not found:%s",defaultValue));
                }
            }catch(Exception e){
                Log.d(TAG, String.format("A default value existed but it was not what was expected:%s",defaultValue),e);
            }
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, LineupFragment.class.getName(), args));
            ft.commit();
        }
    }
}
