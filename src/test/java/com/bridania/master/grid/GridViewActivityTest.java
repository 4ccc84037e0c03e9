/*
 * Opens the grid twice, once from the drawer and once from the lineup's menu on its second page.
 * It checks where cells sit: stage labels go in the side layout, and cells go in the grid layout,
 * placed by RelativeLayout margins and widths. Switching the day spinner swaps the cells, and
 * clicking a cell opens the event screen with its id. The static helpers read names and layout
 * params from the grid's children.
 */
package com.bridania.master.grid;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.event.EventDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's and the Times tab's grid show the day's shows by stage and time; a cell opens the event. */
@RunWith(HostRunner.class)
public class GridViewActivityTest {

    @Test
    public void gridPlacesShowsByStageAndDay() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        LandingActivity landing = host.waitFor(LandingActivity.class, 20000);

        // from the drawer: Neon Harbor, also in the featured group, at its own time
        landing.findViewById(R.id.menu_item_grid).performClick();
        GridViewActivity grid = host.waitFor(GridViewActivity.class, 5000);
        host.settle(1500);
        View neon = cell((ViewGroup) grid.findViewById(R.id.relativeLayoutGrid), "Neon Harbor");
        assertEquals("8:30 PM", ((TextView) neon.findViewById(R.id.grid_view_item_start_time)).getText().toString());
        // Closed so that the grid checked next is a fresh one opened from the lineup.
        grid.finish();

        host.start(LineupTabActivity.class, new Intent());
        host.settle(1500);
        LineupTabActivity lineup = (LineupTabActivity) host.top();
        ((ViewPager) lineup.findViewById(R.id.pager)).setCurrentItem(1);
        host.settle(1500);
        // The menu item is clicked only after the pager has moved to page 1, the Times tab.
        shadowOf(lineup).clickMenuItem(R.id.menu_gridview);
        grid = host.waitFor(GridViewActivity.class, 5000);
        host.settle(1500);

        RelativeLayout stages = (RelativeLayout) grid.findViewById(R.id.sideLayout);
        RelativeLayout cells = (RelativeLayout) grid.findViewById(R.id.relativeLayoutGrid);
        // Child order of each layout is compared, so these checks also fix the order in which
        // stages and cells are added.
        assertEquals(Arrays.asList("Grove Stage", "Main Stage", "Tent Stage"), texts(stages));
        assertEquals(Arrays.asList("Marigold Road", "Velvet Static", "DJ Tidewater", "Neon Harbor", "The Lantern Choir"), names(cells));
        // Neon Harbor (Main Stage, 8:30 PM) sits in the second row, three and a half hours after
        // Velvet Static (5 PM); Marigold Road plays one hour
        neon = cell(cells, "Neon Harbor");
        // Marigold Road plays one hour, so its cell width is the grid's pixels per hour.
        int hour = width(cell(cells, "Marigold Road"));
        // The stage label at index 1 is Main Stage, and a cell shares its row's top margin.
        assertEquals(top(stages.getChildAt(1)), top(neon));
        // From 5 PM to 8:30 PM is 3.5 hours, written as 7 * hour / 2 to stay in integers: with 200
        // pixels per hour, Neon Harbor starts 700 pixels right of Velvet Static.
        assertEquals(left(cell(cells, "Velvet Static")) + 7 * hour / 2, left(neon));

        // Saturday from the day spinner
        Spinner days = (Spinner) MenuItemCompat.getActionView(shadowOf(grid).getOptionsMenu().findItem(R.id.menu_spinner));
        // Index 1 of the day spinner is Saturday.
        days.setSelection(1);
        host.settle(500);
        // The grid layout is looked up again after the day change, before its cells are read.
        cells = (RelativeLayout) grid.findViewById(R.id.relativeLayoutGrid);
        // Copper Satellites appears twice, once for each of its two Saturday shows.
        assertEquals(Arrays.asList("Copper Satellites", "The Lantern Choir", "DJ Tidewater", "Velvet Static", "Copper Satellites"), names(cells));

        cell(cells, "DJ Tidewater").performClick();
        EventDetailActivity event = host.waitFor(EventDetailActivity.class, 5000);
        host.settle(1000);
        assertEquals(308L, event.getIntent().getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    /**
     * Casts every child to TextView, so the side layout must hold only labels.
     */
    private static List<String> texts(ViewGroup g) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * Children without a name view are skipped, so only show cells are listed.
     */
    private static List<String> names(ViewGroup cells) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView name = (TextView) cells.getChildAt(i).findViewById(R.id.grid_view_item_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /**
     * Returns the first cell with that exact name, so for a name shown twice only the earlier
     * child is found.
     */
    private static View cell(ViewGroup cells, String name) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView t = (TextView) cells.getChildAt(i).findViewById(R.id.grid_view_item_name);
            if (t != null && name.equals(t.getText().toString())) return cells.getChildAt(i);
        }
        throw new AssertionError("no cell " + name);
    }

    /**
     * Positions are read from the layout margins, not from laid-out view bounds.
     */
    private static int top(View v) {
        return ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin;
    }

    private static int left(View v) {
        return ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
    }

    private static int width(View v) {
        return v.getLayoutParams().width;
    }
}
