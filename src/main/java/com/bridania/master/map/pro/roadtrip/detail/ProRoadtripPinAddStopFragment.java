/*
 * Runs the add-stop form: it fills a spinner with the types from its arguments and takes either a
 * street address or the device's last known location. It then posts the result through
 * ProRoadtripPinRequester while a progress dialog is shown. The host activity must implement
 * Callback, which receives cancel. Checking the current-location box disables the address fields,
 * and save reads the same box to choose coordinates or address. After posting, the form stays open
 * and only reports the outcome with a toast.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripLocation;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripType;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.List;

public class ProRoadtripPinAddStopFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Implemented by the host activity, which the fragment reaches through mCallback for the
     * cancel button.
     */
    public interface Callback {
        void onClickCancel();
    }

    private EditText etName;
    private EditText etStreet;
    private EditText etCity;
    private EditText etState;
    private EditText etZip;
    private Spinner spCategory;
    private CheckBox cbUseCurrLoc;
    private LocationManager locationManager;
    private ProgressDialog pd;

    private Callback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is captured here, and onClick forwards cancel to it.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(
            R.layout.roadtrip_add_stop, container, false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        etName = (EditText) getActivity().findViewById(R.id.activity_map_addstop_name);
        etStreet = (EditText) getActivity().findViewById(R.id.activity_map_addstop_streetaddress);
        etCity = (EditText) getActivity().findViewById(R.id.activity_map_addstop_city);
        etState = (EditText) getActivity().findViewById(R.id.activity_map_addstop_state);
        etZip = (EditText) getActivity().findViewById(R.id.activity_map_addstop_zip);
        spCategory = (Spinner) getActivity().findViewById(R.id.activity_map_addstop_category);
        cbUseCurrLoc = (CheckBox) getActivity().findViewById(R.id.activity_map_addstop_currentlocation);
        // Checking the box disables the four address fields and unchecking re-enables them, so the
        // enabled fields always match what onClickSave will read.
        cbUseCurrLoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    etStreet.setEnabled(false);
                    etCity.setEnabled(false);
                    etState.setEnabled(false);
                    etZip.setEnabled(false);
                }else
                {
                    etStreet.setEnabled(true);
                    etCity.setEnabled(true);
                    etState.setEnabled(true);
                    etZip.setEnabled(true);
                }
            }
        });

        // These two ids are the ones onClick handles itself; other ids go to the base class.
        registerForClickListener(new int[]{R.id.activity_map_addstop_cancel});
        registerForClickListener(new int[]{R.id.activity_map_addstop_save});

        // An array read back from a Bundle is a Parcelable[], so casting it whole to
        // RoadtripType[] would throw; each element is cast below instead.
        Parcelable[] rTypes = (Parcelable[]) BundleChecker.getExtra(
            ProRoadtripPinAddStopActivity.INTENT_ROADTRIP_TYPES,
            null,
            getArguments()
        );
        // The list keeps the array's order, which becomes the spinner's order.
        List<RoadtripType> roadtripTypes = new ArrayList<>(rTypes.length);
        for (int i = 0; i < rTypes.length; i++) {
            roadtripTypes.add((RoadtripType)rTypes[i]);
        }
        spCategory.setAdapter(new RoadtripTypeAdapter(roadtripTypes, getActivity()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_map_addstop_cancel) {
            mCallback.onClickCancel();
        } else if (id == R.id.activity_map_addstop_save) {
            onClickSave();
        } else {
            super.onClick(v);
        }
    }

    private void onClickSave() {
        final RoadtripLocation location = new RoadtripLocation();

        // The name is sent as typed, even when empty.
        location.mRoadtripPinName = etName.getText().toString();
        // The selection is the RoadtripType returned by the adapter's getItem.
        location.mRoadtripType = (RoadtripType)spCategory.getSelectedItem();

        if (cbUseCurrLoc.isChecked()) {
            // Only cached fixes are used: the GPS provider's last known location first, then the
            // network provider's. No new fix is requested.
            Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (loc == null) {
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // With neither fix, the box is unchecked, which re-enables the address fields through
            // the listener. Nothing is posted, so the user can enter an address instead.
            if (loc == null) {
                Toast.makeText(getActivity(), "Sorry your location is not available", Toast.LENGTH_SHORT).show();
                cbUseCurrLoc.setChecked(false);
                return;
            }
            // Only coordinates are filled on this path and only address fields on the other, so
            // each submission carries one kind of position.
            location.mLat = loc.getLatitude();
            location.mLong = loc.getLongitude();
        } else {
            location.mAddress = etStreet.getText().toString();
            location.mCity = etCity.getText().toString();
            location.mState = etState.getText().toString();
            location.mZip = etZip.getText().toString();
        }

        // The dialog opens before the post, and both callbacks dismiss it while the screen is
        // still there (a left screen has closed it).
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.progress_submitting));
        pd.show();

        // onComplete labels the analytics event with the type name from the location handed back
        // to it.
        ProRoadtripPinRequester.postRoadtripLocation(new ProRoadtripPinRequester.RoadtripLocationCallback() {
            @Override
            public void onError() {
                if (getActivity() == null) return;
                pd.dismiss();
                Toast.makeText(getActivity(), "Error Submitting Pin", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(RoadtripLocation location) {
                if (getActivity() == null) return;
                pd.dismiss();
                Toast.makeText(getActivity(), "Pin Submitted Successfully", Toast.LENGTH_SHORT).show();
                // The form stays open after a successful submit; only the toast and this event
                // record it.
                AnalyticsManagerVersion4.trackEvent(
                        getActivity(),
                        getString(R.string.analytics_category_roadtrip),
                        getString(R.string.analytics_action_submission),
                        location.mRoadtripType.mMapPinTypeDisplayName
                );
            }
        }, location);
    }

    /**
     * Static, so it holds no reference to the fragment. Each row shows a type's display name.
     */
    private static class RoadtripTypeAdapter extends BaseAdapter {
        List<RoadtripType> mRoadtripTypes;

        public RoadtripTypeAdapter(List<RoadtripType> roadtripTypes, Context ctx) {
            mRoadtripTypes = roadtripTypes;
        }

        @Override
        public int getCount() {
            return mRoadtripTypes.size();
        }

        @Override
        public RoadtripType getItem(int position) {
            return mRoadtripTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the types' mMapPinTypeId values.
            return mRoadtripTypes.get(position).mMapPinTypeId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused and only given new text; a new row is inflated only when
            // none is passed in.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(
                            R.layout.roadtrip_add_stop_category_view,
                            parent,
                            false
                        );
            }

            TextView tvLabel = (TextView) v.findViewById(R.id.roadtrip_add_stop_category_item_text);
            tvLabel.setText(getItem(position).mMapPinTypeDisplayName);

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // The drop-down list uses its own layout, but both layouts share the text view id
            // looked up below.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(
                            R.layout.roadtrip_add_stop_category_item,
                            parent,
                            false
                        );
            }

            TextView tvLabel = (TextView) v.findViewById(R.id.roadtrip_add_stop_category_item_text);
            tvLabel.setText(getItem(position).mMapPinTypeDisplayName);

            return v;
        }
    }
}
