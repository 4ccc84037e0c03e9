/*
 * Shows a list screen for tickets, keeping the schedule day id it was opened with, and opens a
 * tapped row's ticket page in WebActivity. onCreate reads the intent extra and adds a
 * non-selectable header above the list. onListItemClick turns the row id into a URL through
 * ModelQueries. onPause forwards to the adapter field only when it is set.
 */
package com.bridania.master.lineup.ticket;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.web.WebActivity;

public class TicketsActivity extends ListActivity implements DataSet.DataSetLoader {

    private long passedScheduleDay;
    private TicketsAdapter mTicketsAdapter = null;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tickets_activity);

        // The extra falls back to -1 when the intent does not carry "ScheduleDayId".
        passedScheduleDay = getIntent().getLongExtra("ScheduleDayId", -1L);

        // Passing false as isSelectable keeps taps on the header from reaching onListItemClick.
        // The header takes list position 0, so rows are identified by their id rather than by
        // position.
        getListView().addHeaderView(LayoutInflater.from(this).inflate(R.layout.tickets_header_view, null), null, false);
        getListView().setBackgroundColor(Color.GRAY);

    }

    /** {@inheritDoc} */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, WebActivity.class);
        // The adapter's row id is the key for the ticket URL lookup, and the result is handed on
        // as the "Url" extra.
        intent.putExtra("Url", ModelQueries.getTicketUrl(DatabaseFactory.getAppDatabase(), id));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // The adapter pauses before the superclass does.
        if (mTicketsAdapter != null) {
            mTicketsAdapter.onPause();
        }
        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    public DataSet load() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public DataSet reload(DataSet oldDataSet) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void onReady(DataSet newDataSet) {

    }
}
