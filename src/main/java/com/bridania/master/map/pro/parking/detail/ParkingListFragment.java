/*
 * Lists all parking lots by name and opens the detail screen for a tapped lot. On view creation it
 * requests the data set under one fixed key, showing a progress dialog unless an adapter is
 * already set. load reads every parking id from the app database, fetches each model, sorts the
 * list and caches it in parkingCache. onReady builds the adapter once, wraps it in a
 * SeparatorAdapter with a parking separator factory and dismisses the dialog. onResume hands the
 * adapter a fresh copy of the cache.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapPinTables;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ParkingListFragment extends BaseListFragment implements DataSet.DataSetLoader {
    private static final String TAG = ParkingListFragment.class.getSimpleName();
    /**
     * Filled by load. reload copies its list, calling load first while the cache is still null.
     */
    private ParkingDataSet parkingCache;

    /**
     * Created once in onReady and null until the first data set arrives, which is why onPause and
     * onResume check it.
     */
    private ParkingListAdapter mParkingAdapter;

    private Callback mCallback;
    /**
     * Created only when no adapter was set at view creation.
     */
    private ProgressDialog mDialog;

    public interface Callback {
        void onClickTraffic();
        void onClickWeather();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListAdapter adapter = null;
        if (getListAdapter() != null) {
            adapter = getListAdapter();
            setListAdapter(null);
        }

        // An adapter kept from an earlier view is set again at once and no dialog is shown.
        // Otherwise the dialog covers the first load.
        if (adapter != null) {
            setListAdapter(adapter);
        } else {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setIndeterminate(true);
            mDialog.setMessage(getString(R.string.map_parking_loading));
            mDialog.show();
        }

        // Requested in both cases. The result arrives in onReady.
        ModelCore.getCore().requestDataSet("POI2", this);
    }

    @Override
    public void onDestroyView() {
        // A dialog that is still showing is dismissed before the view goes away.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (mParkingAdapter != null) {
            mParkingAdapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mParkingAdapter != null) {
            // The adapter gets a new list copied from parkingCache, so changes to that list leave
            // the cache untouched.
            ParkingDataSet data = (ParkingDataSet) reload(parkingCache);
            mParkingAdapter.onResume();
            mParkingAdapter.setData(data);
            mParkingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.parking_traffic) {
            mCallback.onClickTraffic();
        } else if (id == R.id.parking_weather) {
            mCallback.onClickWeather();
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ParkingDetailActivity.class);
        // This id becomes the ModelId extra that ParkingDetailActivity reads.
        intent.putExtra("ModelId", id);
        startActivity(intent);
    }

    @Override
    public DataSet load() {
        ParkingDataSet data = new ParkingDataSet();

        Database db = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();
        MapPinTables.fill(db);
        List<Long> parkingIds = ModelQueries.getAllParking(db);

        for(long parkingId : parkingIds) {
            Parking parking=null;

            // A lot whose model cannot be loaded is logged and left out, so the list can be
            // shorter than the id list.
            try {
                parking = (Parking) core.requestModel(Model.ModelType.PARKING, parkingId);
                data.parkingList.add(parking);
            } catch (Exception e) {
                Log.e(TAG, "Null parking model from id "+parkingId,e);
            }
        }

        // Names are lower-cased in Locale.US before comparing. For example, "apple Lot" sorts
        // before "Bay Garage", although a plain compareTo would put the uppercase B first.
        Collections.sort(data.parkingList, new Comparator<Parking>() {
            @Override
            public int compare(Parking object1, Parking object2) {
                final String lowerLhs = object1.getName().toLowerCase(Locale.US);
                final String lowerRhs = object2.getName().toLowerCase(Locale.US);
                return lowerLhs.compareTo(lowerRhs);
            }
        });

        // Caching the list here lets reload and onResume reuse it without querying again.
        parkingCache = data;
        return data;
    }

    @Override
    public DataSet reload(DataSet set) {
        ParkingDataSet data = new ParkingDataSet();

        if(parkingCache==null) {
            load();
        }

        data.parkingList.clear();
        List<Parking> parkingList = parkingCache.parkingList;
        data.parkingList.addAll(parkingList);
        return data;
    }

    @Override
    public void onReady(DataSet set) {
        // Skipped when the fragment is no longer attached.
        if(getActivity() != null) {
            ParkingDataSet data = (ParkingDataSet) set;

            // On later calls the existing adapter is kept and only refreshed; the data set passed
            // in is not given to it.
            if (mParkingAdapter == null) {
                mParkingAdapter = new ParkingListAdapter(data);
                mParkingAdapter.onResume();

                List<SeparatorAdapter.SeparatorFactory<Parking>> factories = new ArrayList<>();
                factories.add(new ParkingSeparatorFactory(getActivity()));

                setListAdapter(new SeparatorAdapter<Parking>(mParkingAdapter, factories));
            }

            mDialog.dismiss();

            mParkingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Plain holder for the sorted list. The adapter reads parkingList directly.
     */
    static class ParkingDataSet implements DataSet {
        public List<Parking> parkingList = new ArrayList<>();
    }
}
