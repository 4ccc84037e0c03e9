/*
 * Lets the user share a schedule, location or general Facebook object with all friends or with
 * chosen friends, or remove an earlier share. On view creation the object is built from the
 * activity's intent, and the activity finishes if no type matches. Friends are then fetched,
 * followed by the user's already shared objects of the same type, and only then is the list built
 * in updateFriendsUI. Buttons and the share menu item set shareMode and call publishToFacebook,
 * which may first request publish permissions and resume in onSessionStateChanged. Every share or
 * unshare request shows a progress dialog and finishes the activity on both success and error.
 */
package com.bridania.master.facebook.sharing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsFragment;
import com.bridania.master.util.BitmapCache;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FacebookObjectShareWithFriendsFragment extends BaseFragment {
    private static final String TAG = FacebookObjectShareWithFriendsFragment.class.getSimpleName();

    /**
     * Null until updateFriendsUI first runs, and replaced by a new instance each time that method
     * runs.
     */
    private FacebookObjectShareWithFriendsAdapter mAdapter = null;

    private ListView mListView;
    private TextView txtView_Loading;
    /**
     * The same list object is handed to each new adapter as its full list, so selection flags set
     * on these friends are what the adapter shows and reports.
     */
    private List<FacebookFriend> facebookFriends;
    private FacebookObject shareableFacebookObject;
    private SearchView mSearchView;

    /* Facebook Session stuff */
    private ProgressDialog progressDialog;
    /**
     * True while a publish permission request started here is pending; onSessionStateChanged uses
     * it to continue the held share once the session opens.
     */
    private boolean mRequestingPermissions;
    /**
     * Remembers the chosen action across the permission round trip so triggerShare knows what to
     * run; it starts as undefined, which triggerShare ignores.
     */
    private ShareMode shareMode;

    private enum ShareMode {
        undefined,
        all_friends,
        select_friends,
        unshare,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search and share items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.facebook_object_share_with_friends_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    shareMode = ShareMode.undefined;
	
	    // The three types are tried in order and the first non-null result wins; each factory
	    // returns null when the intent's type extra names another type.
	    shareableFacebookObject = FacebookSchedule.createFromShareIntent(getActivity().getIntent());
	
	    if (shareableFacebookObject == null) {
	       shareableFacebookObject = FacebookLocation.createFromShareIntent(getActivity().getIntent());
	    }
	    if (shareableFacebookObject == null) {
	       shareableFacebookObject = FacebookGeneral.createFromShareIntent(getActivity().getIntent());
	    }
	
	    if (shareableFacebookObject == null) {
	    	Log.e(TAG, "No FacebookObject was found to share");
		    // Everything below dereferences shareableFacebookObject, so the screen closes instead.
		    getActivity().finish();
		    return;
	    }
	
	    String title = "";
	    if (shareableFacebookObject.getType() == FacebookObject.Type.Location) {
	    	title = getString(R.string.map_pro_location_sharing_title);
	    }
	    else {
		    title = getString(R.string.schedule_share_options_title);
	    }
	    setTitle(title);
	
	    // The dialog branch is picked by comparing the title text just chosen, so general objects,
	    // which get the schedule title, also get the schedule dialog.
	    if(title.equals(getString(R.string.schedule_share_options_title))) {
		    SharedPreferences myPrefs = getActivity().getSharedPreferences("ScheduleSharePrefs", Context.MODE_PRIVATE);
		    // The one-time flag lives in the "ScheduleSharePrefs" file; schedule uses the key
		    // "dialogShown" and location uses "dialogShown1", so each dialog is shown once.
		    boolean dialogShown = myPrefs.getBoolean("dialogShown", false);
		
		    if (!dialogShown) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setMessage(R.string.schedule_share_options_dialog_text);
		        // With cancel disabled, only the Ok button closes the dialog; its listener is
		        // empty because the button dismisses the dialog by itself.
		        builder.setCancelable(false);
		        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        }
		        });
		        builder.show();
		
		        // The flag is written right after show(), so the dialog counts as seen even if the
		        // screen closes before Ok is tapped.
		        SharedPreferences.Editor editor = myPrefs.edit();
		        editor.putBoolean("dialogShown", true);
		        editor.commit();
		    }
	    }
	    else if(title.equals(getString(R.string.map_pro_location_sharing_title))) {
		    SharedPreferences myPrefs = getActivity().getSharedPreferences("ScheduleSharePrefs", Context.MODE_PRIVATE);
		    boolean dialogShown = myPrefs.getBoolean("dialogShown1", false);
		
		    if (!dialogShown) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setMessage(R.string.map_sharing_options_dialog_text);
		        builder.setCancelable(false);
		        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        }
		        });
		        builder.show();
		
		        SharedPreferences.Editor editor = myPrefs.edit();
		        editor.putBoolean("dialogShown1", true);
		        editor.commit();
		    }
	    }
	
	    // setup facebook friends
	    facebookFriends = new ArrayList<>(0);
	
	    mListView = (ListView)view.findViewById(R.id.my_schedule_share_options_list);
	    txtView_Loading = (TextView)view.findViewById(R.id.my_schedule_share_options_loading_txt);
	
	    // This is a two-step asynchronous chain: friends first, then the user's existing shares.
	    // An error here does nothing, so the list stays empty and the loading text stays up.
	    FacebookShareUtil.retrieveFacebookFriends(new FacebookShareUtil.RetrieveFacebookFriendsCallback() {
		    @Override
		    public void onError(Exception exception) {
		    }
		
		    @Override
		    public void onComplete(List<FacebookFriend> faceBookFriendList) {
		        facebookFriends = faceBookFriendList;
		
		        // This case-sensitive order does not last, because updateFriendsUI sorts the list
		        // again ignoring case.
		        Collections.sort(facebookFriends, new Comparator<FacebookFriend>() {
			        @Override
			        public int compare(FacebookFriend lhs, FacebookFriend rhs) {
				        return lhs.name.compareTo(rhs.name);
			        }
		        });
		
		        // Fetching existing shares of the same type lets the screen preselect friends and
		        // gives unshare an id; on error the list is still built, just without
		        // preselection.
		        FacebookShareUtil.retrieveMySharedFacebookObjects(shareableFacebookObject.getType(), new FacebookShareUtil.RetrieveMySharedFacebookObjectsCallback() {
			        @Override
			        public void onError(Exception exception) {
				        if (facebookFriends != null) {
				            updateFriendsUI();
				        }
			        }

			        @Override
			        public void onComplete(List<FacebookObject> facebookObjects) {
				        /* Take the first element of the list facebookObjects */
				        if (facebookObjects != null && facebookObjects.size() > 0) {
				            // Only the first returned object is used. If two come back, the
				            // second's id and privacy are ignored.
				            shareableFacebookObject.id = facebookObjects.get(0).id;
				            shareableFacebookObject.privacy = facebookObjects.get(0).privacy;
				        }
				        updateFriendsUI();
			        }
		        });
		    }
	    });
	
        // These two button ids are dispatched in onClick below.
        registerForClickListener(
                R.id.schedule_share_with_friends_unshare_btn,
                R.id.schedule_share_with_friends_btn
        );
    }

	@Override
	public void onResume() {
	    super.onResume();

	    // On the first resume the adapter is still null, because updateFriendsUI has not run yet.
	    if (mAdapter != null) {
	        mAdapter.onResume();
	    }

	    // This rebuilds the adapter on every resume. Selections survive because they are stored on
	    // the FacebookFriend objects, not in the adapter.
	    updateFriendsUI();
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.schedule_share_with_friends_btn) {
            onClickAllFriends();
        }
        else if (id == R.id.schedule_share_with_friends_unshare_btn) {
            onClickUnshare();
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.facebook_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            mSearchView = (SearchView)MenuItemCompat.getActionView(searchItem);
            if (mSearchView != null) {
                mSearchView.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                mSearchView.setQueryHint(getString(R.string.search_hint));
                mSearchView.setSubmitButtonEnabled(false);

                // The hint colour is set on the SearchView's inner text field, found by the
                // support library's search_src_text id.
                SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete)mSearchView.findViewById(R.id.search_src_text);

                textView.setHintTextColor(getResources().getColor(R.color.hint_color));

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Filtering is asynchronous. performFiltering runs off the UI thread, and
                        // publishResults swaps the visible list on the UI thread.
                        mAdapter.getFilter().filter(newText);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // The share item shares with selected friends only. The all-friends and unshare actions
        // come from the buttons.
        if (id == R.id.menu_share) {
            onClickShare();
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        // The share continues only if this fragment asked for permissions and the session is now
        // open. Clearing the flag first keeps later state changes from sharing again.
        if (mRequestingPermissions && (session != null && session.isOpened())) {
            mRequestingPermissions = false;

            triggerShare();
        }
    }

    private void updateFriendsUI() {
	    if (shareableFacebookObject == null) {
	        return;
	    }
	    // select the friends the object is already shared with
	    List<String> selectedFriendsIds = FacebookObject.parseStringToList(shareableFacebookObject.privacy);
	    if (selectedFriendsIds != null && selectedFriendsIds.size() > 0) {
	        for (FacebookFriend facebookFriend: facebookFriends) {
	            if (selectedFriendsIds.contains(facebookFriend.id)) {
	                facebookFriend.setSelected(true);
	            }
	        }
	    }
	
	    // sort friend list by name, ignoring case
	    Collections.sort(facebookFriends, new Comparator<FacebookFriend>() {
	        @Override
	        public int compare(FacebookFriend object1, FacebookFriend object2) {
	            // Lowercasing with a fixed locale makes the order ignore case. For example,
	            // "alice" sorts before "Bob", whereas a raw compare would put "Bob" first because
	            // 'B' (66) is less than 'a' (97).
	            return object1.name.toLowerCase(Locale.US).compareTo(object2.name.toLowerCase(Locale.US));
	        }
	    });
	
	    // The new adapter wraps the same friends list and starts unfiltered.
	    mAdapter = new FacebookObjectShareWithFriendsAdapter(getActivity(), facebookFriends);
	    mAdapter.onResume();
	
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(mAdapter);
	
	    if (mSearchView != null) {
	        // Leftover search text is cleared, since the new adapter shows every friend.
	        mSearchView.setQuery("", false);
	    }
	
	    // If the adapter has 0 rows, the loading text is VISIBLE; any row hides it. With an empty
	    // friend list the text therefore stays shown.
	    txtView_Loading.setVisibility(mAdapter.getCount() != 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void onClickAllFriends() {
        shareMode = ShareMode.all_friends;
        publishToFacebook();
    }

    public void onClickUnshare() {
        // Unshare needs an id, which comes from the intent extra or from the existing-shares
        // lookup; a null or empty id makes the tap do nothing.
        if (shareableFacebookObject.id == null || "".equalsIgnoreCase(shareableFacebookObject.id)) {
            return;
        }
        shareMode = ShareMode.unshare;
        publishToFacebook();
    }

    protected void onClickShare() {
        // If no friend is selected, the menu tap does nothing. Selected friends hidden by the
        // current search still count.
        List<String> selectedFriendsIds = mAdapter.getSelectedFriendIds();
        if (selectedFriendsIds != null && selectedFriendsIds.size() > 0) {
            shareMode = ShareMode.select_friends;
            publishToFacebook();
        }
    }

    /************************************************************************************************
     *  Facebook Session stuff
     ***********************************************************************************************/

    private void showProgressDialog(String msg) {
        // One dialog instance is reused: any showing one is dismissed first, and then only the
        // message changes.
        hideProgressDialog();

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void triggerShare() {
        // The undefined mode falls to default and does nothing. Both share modes log the same
        // analytics event with the schedule label, whatever the object type; unshare logs nothing.
        switch (shareMode) {
            case all_friends:
                shareWithAllFriends();
                AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_social), getResources().getString(R.string.analytics_action_share), getResources().getString(R.string.analytics_label_facebook_schedule));
                break;
            case select_friends:
                shareWithSelectFriends();
                AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_social), getResources().getString(R.string.analytics_action_share), getResources().getString(R.string.analytics_label_facebook_schedule));
                break;
            case unshare:
                unshareWithFriends();
                break;
            default:
                break;
        }
    }

    private void shareWithAllFriends() {
        Log.d(TAG, "shareWithAllFriends");
        showProgressDialog("Sharing...");

        // Success and error both close the activity, so the user leaves this screen either way;
        // errors are only logged.
        FacebookShareUtil.share(shareableFacebookObject, FacebookShareUtil.Privacy.ALL_FRIENDS, new FacebookShareUtil.ShareCallback() {
            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "Error share:", exception);
                hideProgressDialog();
                getActivity().finish();
            }

            @Override
            public void onComplete(String id) {
                Log.d(TAG, "share successful!");
                hideProgressDialog();
                getActivity().finish();
            }
        });
    }

    private void shareWithSelectFriends() {
        Log.d(TAG, "shareWithSelectFriends");
        showProgressDialog("Sharing...");

        // Selected ids are collected again at send time from the adapter's full list, not the
        // filtered one.
        FacebookShareUtil.share(shareableFacebookObject, mAdapter.getSelectedFriendIds(), new FacebookShareUtil.ShareCallback() {
            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "Error share", exception);
                hideProgressDialog();
                getActivity().finish();
            }

            @Override
            public void onComplete(String id) {
                Log.d(TAG, "share successful!");
                hideProgressDialog();
                getActivity().finish();
            }
        });
    }

    private void unshareWithFriends() {
        Log.d(TAG, "unshareWithFriends");
        showProgressDialog("Unsharing...");

        // Unsharing deletes the shared object, using the id set on shareableFacebookObject.
        FacebookShareUtil.deleteFacebookObject(shareableFacebookObject, new FacebookShareUtil.FacebookObjectCallback() {
            @Override
            public void onError(Exception exception) {
                Log.e(TAG, "Error unshare:", exception);
                hideProgressDialog();
                getActivity().finish();
            }

            @Override
            public void onComplete(FacebookObject thisFacebookObject) {
                Log.d(TAG, "unshare successful!");
                hideProgressDialog();
                getActivity().finish();
            }
        });
    }


    /**
     * This will check to see if the app has publish permissions and if not it
     * will send a new request to get those permissions.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private void publishToFacebook() {
        // Without an active session nothing happens and shareMode stays set. If publish
        // permissions are missing, a request is sent and this method returns;
        // onSessionStateChanged then calls triggerShare.
        Session session = Session.getActiveSession();
        if (session != null) {
            // While a request is already pending, no new request is sent and the share is
            // triggered directly.
            if (!mRequestingPermissions) {
                List<String> permissionsList = session.getPermissions();
                if (!permissionsList.containsAll(SettingsFragment.PUBLISH_PERMISSIONS)) {
                    mRequestingPermissions = true;
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(getActivity(), SettingsFragment.PUBLISH_PERMISSIONS);
                    session.requestNewPublishPermissions(newPermissionsRequest);
                    return;
                }
            }

            triggerShare();
        }
    }


    /************************************************************************************************
     *  FacebookObjectShareWithFriendsAdapter
     ***********************************************************************************************/

    private static class FacebookObjectShareWithFriendsAdapter extends LifeCycleAdapter implements AdapterView.OnItemClickListener, Filterable {
        private Context mContext;
        /**
         * mFriends is the full list shared with the fragment. mFriendsFiltered is what the
         * ListView shows, so every position index refers to it.
         */
        private List<FacebookFriend> mFriends;
        private List<FacebookFriend> mFriendsFiltered;
        private NameFilter mFilter = new NameFilter();
        private LayoutInflater mInflater;
        protected BitmapCache mCache;

	    public FacebookObjectShareWithFriendsAdapter(Context context, List<FacebookFriend> facebookFriends) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mFriends = facebookFriends;
            // The visible list is a separate copy, so replacing it in publishResults never changes
            // the full list.
            mFriendsFiltered = new ArrayList<>(mFriends);
            mCache = new BitmapCache();
        }

        @Override
        public int getCount() {
            return mFriendsFiltered.size();
        }

        @Override
        public FacebookFriend getItem(int position) {
            return mFriendsFiltered.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position in the current filtered list, so it changes when the
            // filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new row is inflated only when none is offered, and its
            // ViewHolder is stored in the tag for later reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.facebook_object_share_with_friends_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // A recycled row first gets the default icon, so it never shows the previous friend's
            // picture while the new one loads.
            holder.profImg.setImageResource(R.drawable.list_view_default_ic);

	        FacebookFriend facebookFriend = mFriendsFiltered.get(position);
            float pixelsDensity = 32;
	        // The 32dp icon size is converted to pixels. At density 2.0 that is 64px, so a 64x64
	        // profile image is requested.
	        float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelsDensity, convertView.getContext().getResources().getDisplayMetrics());
            String profImgUrl = facebookFriend.getProfileImageUrl((int)iconSize, (int)iconSize);

            mCache.bindImage(profImgUrl, holder.profImg);

            holder.name.setText(facebookFriend.name);
            // Recycled rows carry the previous friend's styling, so selection styling is applied
            // every time.
            updateItemView(convertView, position);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        FacebookFriend fbFriend = getItem(position);
            // The toggle changes the shared FacebookFriend object, so the choice survives
            // filtering and is seen by getSelectedFriendIds. Only the tapped row is restyled.
            fbFriend.setSelected(!fbFriend.isSelected());

            updateItemView(view,position);
        }

	    private void updateItemView(View view, int position){
	        TextView nameText = (TextView)view.findViewById(R.id.schedule_share_options_item_name);
            ImageView addBtn = (ImageView)view.findViewById(R.id.schedule_share_options_item_add);

            // Selected rows get the alternate background, the accent-coloured name and the
            // selected icon; unselected rows get the selector background and default colour.
            if(getItem(position).isSelected()){
                view.setBackgroundResource(R.color.my_schedule_bg_alt);
                nameText.setTextColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
                addBtn.setBackgroundResource(R.drawable.schedule_share_ic_s);
            }
            else{
                view.setBackgroundResource(R.drawable.my_schedule_sharing_item_bg_selector);
                nameText.setTextColor(mContext.getResources().getColor(R.color.day_pick_text));
                addBtn.setBackgroundResource(R.drawable.schedule_share_ic_u);
            }
        }

	    public List<String> getSelectedFriendIds() {
	        List<String> selectedFacebookFriendsIds = new ArrayList<>();

		    // The full list is walked, so friends hidden by the current search are still included.
		    for (FacebookFriend fbFriend : mFriends) {
	            if (fbFriend.isSelected()) {
	                selectedFacebookFriendsIds.add(fbFriend.id);
	            }
	        }

		    return  selectedFacebookFriendsIds;
        }

        private static class ViewHolder {
            public final ImageView profImg;
            public final TextView name;

            public ViewHolder(View v) {
                profImg = (ImageView)v.findViewById(R.id.schedule_share_options_item_img);
                name = (TextView)v.findViewById(R.id.schedule_share_options_item_name);
            }
        }

	    private class NameFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<FacebookFriend> filteredList = new ArrayList<>();
                // Matching is a case-insensitive substring test. For example, "li" matches "Alice"
                // and "Eli", and empty text matches every friend.
                String filterText = constraint.toString().toLowerCase(Locale.US);

	            for (FacebookFriend fbFriend : mFriends) {
	                String name = fbFriend.name.toLowerCase(Locale.US);

                    if (name.contains(filterText)) {
                        filteredList.add(fbFriend);
                    }
                }

                results.count = filteredList.size();
                results.values = filteredList;

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered result becomes the visible list, and the ListView is told to
                // redraw.
                mFriendsFiltered = (List<FacebookFriend>)results.values;
                notifyDataSetChanged();
            }
        }
    }
}
