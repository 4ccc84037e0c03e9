/*
 * Exercises reviews of a show and of a stage against the test server. It opens the reviews from
 * the show's event screen and checks the notice given before the show starts. It then moves the
 * show's start into the past in the local database, writes a review, and checks both the server's
 * ratings body and the first list item. It also recreates the review screen and writes a stage
 * review from the stage's Reviews tab. write finds the open review dialog by searching the
 * fragments recursively.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.stub.StandInServer;
import com.garravik.data.model.Event;
import com.garravik.data.model.Rating;
import com.garravik.data.wrapper.EventDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A show's row opens its reviews; a show can be reviewed once it has started; the review reaches the server and shows in the list; stages take reviews too. */
@RunWith(HostRunner.class)
public class EventReviewTest {

    @Test
    public void reviewsOfShowsAndStagesReachTheServer() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        // the show's row on its event screen shows its review line, which opens the reviews
        host.start(EventDetailActivity.class, EventDetailActivity.createEventIntent(host.top(), 301,
                StandInServer.shared().baseUrl() + "/events/301")).settle(1500);
        View line = host.top().findViewById(R.id.artist_detail_schedule_reviews_container);
        assertTrue(line.isShown());
        line.performClick();
        Activity reviews = host.waitFor(EventReviewActivity.class, 5000);
        host.settle(1500);
        // before the show only a notice
        reviews.findViewById(R.id.event_review_write_review_container).performClick();
        // Before the start time, an alert with this message is shown.
        assertEquals("Come back after the show to write a review.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        reviews.finish();

        // the show has begun
        Event show = new EventDao().getItem(301);
        // 3600000 ms is one hour, so by the app's own clock the show began an hour ago.
        show.setStartsAtInMillis(TimeUtils.getCurrentTime() - 3600000L);
        // Saved so the reopened review screen reads the new start time.
        show.save();
        // A fresh review screen is opened so the changed start time is used.
        reviews = open(host, 301);
        reviews.findViewById(R.id.event_review_write_review_container).performClick();
        host.settle(300);
        write((FragmentActivity) reviews, "Lovely harmonies");
        host.settle(2000);
        // The review text is matched inside the JSON the server returns for the show's ratings.
        assertTrue(AppHost.get("/events/301/ratings").contains("\"review\":\"Lovely harmonies\""));
        // The new review is expected at position 0 of the list.
        Rating shown = (Rating) ((ListView) reviews.findViewById(R.id.event_review_list_view)).getAdapter().getItem(0);
        assertEquals("Lovely harmonies", shown.getReview());
        // the device turns: Android recreates the screen, which still shows the show
        Activity turned = Robolectric.buildActivity(EventReviewActivity.class,
                new Intent().putExtra("event_id", 301L)).setup().recreate().get();
        // After recreate(), the screen still shows the name of the show given by the event_id
        // extra.
        assertEquals(show.getName(), ((TextView) turned.findViewById(R.id.event_review_name)).getText().toString());

        // a stage's Reviews tab
        host.start(StageActivity.class, new Intent().putExtra("StageId", 102L)
                .putExtra("place_url", StandInServer.shared().baseUrl() + "/places/102"));
        host.settle(2000);
        ViewGroup tabs = (ViewGroup) host.top().findViewById(R.id.profile_tab_bar);
        // The Reviews tab is found by its tag; the loop does not stop, so every child with that
        // tag is clicked.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("Reviews".equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
        host.top().findViewById(R.id.artist_detail_review_website_container).performClick();
        host.settle(300);
        write((FragmentActivity) host.top(), "Shady and green");
        host.settle(2000);
        assertTrue(AppHost.get("/places/102/ratings").contains("\"review\":\"Shady and green\""));
    }

    /**
     * Starts the review screen for eventId and returns whatever activity is on top after settling.
     */
    private static Activity open(AppHost host, long eventId) throws Exception {
        host.start(EventReviewActivity.class, new Intent().putExtra("event_id", eventId));
        host.settle(1500);
        return host.top();
    }

    /** Four stars and a text in the open review dialog, then submit. */
    private static void write(FragmentActivity activity, String text) {
        Dialog dialog = dialog(activity.getSupportFragmentManager().getFragments());
        // rate4 is the fourth star.
        dialog.findViewById(R.id.rate4).performClick();
        ((EditText) dialog.findViewById(R.id.write_review)).setText(text);
        dialog.findViewById(R.id.rating_submit).performClick();
    }

    /**
     * Depth-first over the fragment tree. Null lists and null entries are skipped, and the first
     * DialogFragment met returns its dialog; otherwise each fragment's child manager is searched.
     * A null result means no dialog fragment was found.
     */
    private static Dialog dialog(List<Fragment> fragments) {
        if (fragments == null) return null;
        for (Fragment f : fragments) {
            if (f == null) continue;
            if (f instanceof DialogFragment) return ((DialogFragment) f).getDialog();
            Dialog d = dialog(f.getChildFragmentManager().getFragments());
            if (d != null) return d;
        }
        return null;
    }
}
