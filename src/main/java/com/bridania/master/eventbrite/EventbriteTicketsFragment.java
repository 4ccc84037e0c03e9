/*
 * Shows the user's Eventbrite tickets for the current exposition in a swipe-to-refresh list. When
 * the device has a network, GetTicketsTask fetches the user's orders from the Eventbrite API,
 * clears the stored tickets and ticket classes, and saves one ticket per attendee. Before naming
 * each ticket's class, it fetches and stores that event's ticket classes. After a successful
 * fetch, or straight away when offline, loadTickets reads the stored tickets for each event id of
 * the current exposition into the list. Row taps go to the host activity, which onAttach requires
 * to implement OnTicketClickListener.
 */
package com.bridania.master.eventbrite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.lineup.ticket.TicketsAdapter;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.garravik.data.model.eventbrite.Attendee;
import com.garravik.data.model.eventbrite.EventbriteOrder;
import com.garravik.data.model.eventbrite.EventbriteTicket;
import com.garravik.data.model.eventbrite.EventbriteTicketClass;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.EventbriteTicketClassDao;
import com.garravik.data.wrapper.EventbriteTicketDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventbriteTicketsFragment extends BaseFragment {

    private ListView mTicketList;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeListViewLayout;
    private View mNoTickets;
    /**
     * Set in onAttach from the host activity and used by the row click handler.
     */
    public OnTicketClickListener listener;

    public EventbriteTicketsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eventbrite_ticket_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and listeners are wired only while the fragment has an activity.
        if (getActivity() != null) {
            setTitle(getString(R.string.eventbrite_tickets));

            mTicketList = (ListView) view.findViewById(R.id.tickets_list);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
            mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            mNoTickets = view.findViewById(R.id.no_tickets);

            mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateTickets();
                }
            });


            mTicketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes on the row id that the list reports, which comes from TicketsAdapter.
                    listener.onTicketClickListener(id);
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The warning shows once for the active preferences. The flag is set as soon as the dialog
        // is shown, not on OK, so leaving without tapping OK still counts as shown.
        if (!PreferencesFactory.getActiveAppPreferences().hasEventbriteDialogShown()) {
            showDialog();
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.eventbrite_shipped_tickets_warning);
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        PreferencesFactory.getActiveAppPreferences().setEventbriteDialogShown(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Online, this fetches and then loads. Offline, it shows whatever tickets were stored by
        // an earlier fetch.
        if (Utils.hasNetwork(getActivity())) {
            updateTickets();
        } else {
            loadTickets();
        }
    }


    /**
     * Also runs on swipe-to-refresh. The callback is delivered through onPostExecute, so it runs
     * on the main thread and may touch the views.
     */
    public void updateTickets() {
        GetTicketsTask getTickets = new GetTicketsTask(getActivity(), new GetTicketsTask.Callback() {

            @Override
            public void onComplete(boolean successful) {
                // On failure loadTickets is not called. The list keeps its current adapter, the
                // no-tickets view is made visible and the spinner and refresh indicator are cleared.
                if (successful) {
                    loadTickets();
                } else {
                    mNoTickets.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeListViewLayout.setRefreshing(false);
                }
            }
        });

        getTickets.execute();
    }

    /**
     * Reads only the local store, with no network. The exposition holds a comma-separated id list,
     * and the regex trims spaces around each comma, so "12 , 34" yields "12" and "34". Each id
     * must parse as a long for Long.valueOf.
     */
    public void loadTickets() {

            List<EventbriteTicket> eventbriteTicketList = new ArrayList<EventbriteTicket>();

            //get list of eventIds from exposition, and find all eventbrite tickets with that eventId
            String eventbriteEventIds = ExpositionManager.getCurrentExposition().getEventbriteEventIds();
            // When the exposition has no event ids, the no-tickets view keeps its current
            // visibility and only the spinner and refresh indicator are cleared.
            if (eventbriteEventIds != null && !eventbriteEventIds.isEmpty ()) {
                List<String> eventbriteEventIdsList = Arrays.asList(eventbriteEventIds.split("\\s*,\\s*"));
                for (String eventbriteId : eventbriteEventIdsList) {
                        List<EventbriteTicket> eventbriteEventTickets = EventbriteTicketDao.getTicketsForEvent(Long.valueOf(eventbriteId));
                        for (EventbriteTicket e : eventbriteEventTickets) {
                            eventbriteTicketList.add(e);
                        }
                    }
                // An empty result shows the no-tickets view but leaves the previous adapter on the
                // list.
                if (eventbriteTicketList.size() > 0) {
                        mNoTickets.setVisibility(View.GONE);
                        TicketsAdapter ticketsAdapter = new TicketsAdapter(getActivity(), eventbriteTicketList);
                        mTicketList.setAdapter(ticketsAdapter);
                    } else
                        mNoTickets.setVisibility(View.VISIBLE);

            }
            // Runs on every path through this method, so a load always ends the spinner and the
            // pull-to-refresh animation.
            mProgressBar.setVisibility(View.GONE);
            mSwipeListViewLayout.setRefreshing(false);

    }

    /**
     * The host activity must implement this, which onAttach enforces.
     */
    public interface OnTicketClickListener {
        public void onTicketClickListener (long id);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // naming the activity.
            listener = (OnTicketClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTicketClickListener");
        }
    }


    /**
     * Static, so it reaches the fragment only through the Callback it is given. Its result flows
     * from doInBackground to onPostExecute and then to Callback.onComplete.
     */
    private static class GetTicketsTask extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        Callback mCallback;

        public GetTicketsTask(Context context, final Callback callback) {
            mContext = context;
            mCallback = callback;
        }

        /**
         * Blocks the calling thread for up to 10 seconds while Volley runs GET
         * events/{eventId}/ticket_classes. Volley delivers responses on the main thread, so this
         * must be called from a background thread such as doInBackground. Each class in the
         * response is parsed and saved. Any failure is printed and swallowed, so the caller goes
         * on with whatever classes are already stored.
         */
        public void getTicketClassTypes(long eventId){

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            EventbriteJsonObjectRequest request = new EventbriteJsonObjectRequest(Request.Method.GET, mContext.getString(R.string.AP_EVENTBRITE_API_URL) + "events/" + eventId + "/ticket_classes", null, future, future);
            DataFetcher.getInstance(mContext).getRequestQueue().add(request);

            JSONObject response;
            try {
                response = future.get(10, TimeUnit.SECONDS);
                if (response != null) {
                    JSONArray ticketClassesArray = response.getJSONArray("ticket_classes");

                    for (int i = 0; i < ticketClassesArray.length(); i++) {
                        EventbriteTicketClass eventbriteTicketClass = JsonUtils.parseJson(ticketClassesArray.getJSONObject(i).toString(), EventbriteTicketClass.class);
                        eventbriteTicketClass.save();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Boolean doInBackground(Void... v) {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            EventbriteJsonObjectRequest request = new EventbriteJsonObjectRequest(Request.Method.GET, mContext.getString(R.string.AP_EVENTBRITE_API_URL) + "users/me/orders/", null, future, future);
            DataFetcher.getInstance(mContext).getRequestQueue().add(request);
            JSONObject response;

            try {
                // Waits at most 10 seconds. A timeout, an interruption or a request error lands in
                // the catch blocks below and returns false.
                response = future.get(10, TimeUnit.SECONDS);

                // Clearing happens only after a response has arrived, so a failed or timed-out
                // request leaves the stored tickets and classes in place.
                EventbriteTicketDao.removeAll();
                EventbriteTicketClassDao.removeAll();

                JSONArray ordersArray = response.getJSONArray("orders");

                if (ordersArray != null) {

                    // An empty orders array returns false, so the fragment shows the no-tickets
                    // view. The stored data has already been cleared by this point.
                    if (ordersArray.length() > 0) {

                        // go through all orders
                        // An order can contain multiple attendees in 1 order

                        String eventbriteEventIds = ExpositionManager.getCurrentExposition().getEventbriteEventIds();
                        // If the exposition lists no event ids, nothing is saved, yet the task
                        // still returns true. Otherwise orders for every event are saved, and
                        // loadTickets later keeps only the exposition's events.
                        if (eventbriteEventIds != null && !eventbriteEventIds.isEmpty ()) {

                                for (int i = 0; i < ordersArray.length(); i++) {
                                    EventbriteOrder order = JsonUtils.parseJson(ordersArray.getJSONObject(i).toString(), EventbriteOrder.class);
                                    List<Attendee> attendees = order.getAttendees();
                                    // Each attendee in an order becomes its own ticket, named
                                    // after the order's name and carrying that attendee's first
                                    // barcode.
                                    for (Attendee attendee : attendees) {
                                        EventbriteTicket eventbriteTicket = new EventbriteTicket();
                                        eventbriteTicket.setOwnerName(order.getName());
                                        eventbriteTicket.setEventName(order.getEvent().getText());
                                        eventbriteTicket.setBarcode(attendee.getBarcodes().get(0).getBarcode());
                                        // The event's classes must be saved before the next line
                                        // looks up the class name by event id and the attendee's
                                        // ticket class id.
                                        getTicketClassTypes(order.getEvent().getId());
                                        eventbriteTicket.setTicketClass(EventbriteTicketClassDao.getTicketClassName(order.getEvent().getId(),attendee.getTicketClassId()));
                                        eventbriteTicket.setEventId(order.getEvent().getId());
                                        eventbriteTicket.save();
                                    }


                                }


                        }

                    } else return false;
                } else return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return false;
            } catch (TimeoutException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            // Reached after the orders were processed, or skipped when the exposition has no event
            // ids.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // onPostExecute runs on the main thread, so the callback may update views.
            mCallback.onComplete(success);
        }

        public interface Callback {
            void onComplete(boolean successful);
        }

    }


}
