package com.bridania.master.social;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.social.base.SocialSpinnerFragment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

/** What the news and social hub shows, for the tests: its pages, their sources and the texts of a view. */
final class SocialScreens {

    private SocialScreens() {
    }

    /** Shows the hub's page at position and, for a page with sources, the source with that title. */
    static View show(AppHost host, NewsAndSocialTabActivity hub, int position, String source) throws Exception {
        hub.setSelectedNavigationIndex(position);
        host.settle(300);
        Fragment page = hub.mAdapter.getItem(position);
        if (source == null) {
            return page.getView();
        }
        Spinner spinner = find(hub.getWindow().getDecorView(), Spinner.class);
        assertNotNull("source spinner", spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SocialSpinnerFragment.SpinnerItem) spinner.getItemAtPosition(i)).getTitle().toString().equalsIgnoreCase(source)) {
                spinner.setSelection(i);
            }
        }
        host.settle(1200);
        SocialSpinnerFragment spinnerPage = (SocialSpinnerFragment) page;
        return spinnerPage.getChildFragmentManager().findFragmentByTag(spinnerPage.getCurrentTag()).getView();
    }

    /** Pulls the list of a feed page down, as the user does to refresh it. */
    static void refresh(AppHost host, View feed) throws Exception {
        SwipeRefreshLayout layout = find(feed, SwipeRefreshLayout.class);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        host.settle(2000);
    }

    static ListView list(View v) {
        return find(v, ListView.class);
    }

    /** The texts of the shown views under v, one a line. */
    static String text(View v) {
        StringBuilder out = new StringBuilder();
        texts(v, out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> cls) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
