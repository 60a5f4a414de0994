/*
 * Covers the screens a manager reaches past the deal list: FocusDealActivity's filter buttons and
 * search dialog, SalesTeamActivity's staff list and the rep screen it opens, SalesTeamAdapter's
 * filter on its own, and SearchableActivity run from search intents. Each test signs in as a user
 * whose backend data fixes the counts and names it expects, then uses follow to take the next
 * started activity and checks its "oppid" extra or its pages. Loads and filtering happen
 * asynchronously, so counts are awaited in waitFor conditions before any position is read.
 */
package com.valbetix.a10cast;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetix.a10cast.Adapters.SalesTeamAdapter;
import com.valbetix.a10cast.Fragments.CustomerFragment;
import com.valbetix.a10cast.Fragments.ForecastFragment;
import com.valbetix.a10cast.Models.Customer;
import com.valbetix.a10cast.Models.Staff;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeamTest extends BackendSupport {

    /**
     * Lists that show a header put the first deal at position 1, while the search dialog and the
     * search screen put it at 0.
     */
    private static String name(ListView list, int position) {
        return ((Customer) list.getItemAtPosition(position)).getName();
    }

    @Test
    public void filterButtonsOpenTheOrderedTerritoryAndSearchListsAsOneTypes() throws Exception {
        signIn("sarah", "sarah123");
        FocusDealActivity focus = Robolectric.buildActivity(FocusDealActivity.class).setup().get();

        // The Value button opens the territory list titled "Value": 10 items, a header and 9
        // deals, ordered with Umbrella security first.
        focus.findViewById(R.id.valueButton).performClick();
        CustomerActivity byValue = follow(focus, CustomerActivity.class);
        assertEquals("Value", byValue.getTitle().toString());
        ListView territory = byValue.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)
                .getView().findViewById(R.id.customerListView);
        waitFor(() -> territory.getAdapter().getCount() == 10);
        assertEquals("Umbrella security", name(territory, 1));
        assertEquals("Hooli cloud migration", name(territory, 2));
        assertEquals("Soylent supply chain", name(territory, 9));

        shadowOf(focus).clickMenuItem(R.id.search_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText entry = dialog.findViewById(R.id.manualEntry);
        ListView found = dialog.findViewById(R.id.lstCustomers);
        // "ACME crm" finds "Acme CRM rollout", so the match ignores case.
        entry.setText("ACME crm");
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("Acme CRM rollout", name(found, 0));
        // A null view is enough because the click is handled by position alone.
        found.performItemClick(null, 0, 0);
        assertEquals(103, follow(focus, OpportunityActivity.class).getIntent().getIntExtra("oppid", 0));

        // Emptying the field clears the results at once, since the count is checked without
        // waiting.
        entry.setText("");
        assertEquals(0, found.getAdapter().getCount());
        // a response to older text comes after the field has changed
        entry.setText("Hooli");
        // Clearing right after typing Hooli means the Hooli answer arrives late; flushing queued
        // work and idling the main looper delivers it, and the list must stay empty, so answers to
        // older text are dropped.
        entry.setText("");
        waitForQueued();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void salesTeamFiltersByNameAndOpensTheRepsTwoPages() throws Exception {
        signIn("sarah", "sarah123");
        SalesTeamActivity team = Robolectric.buildActivity(SalesTeamActivity.class).setup().get();
        ListView staff = team.findViewById(R.id.listView);
        // sarah's team has 11 members, which is enough to show the search box.
        waitFor(() -> staff.getAdapter().getCount() == 11);
        EditText search = team.findViewById(R.id.searchText);
        assertEquals(View.VISIBLE, search.getVisibility());

        // Three names contain "an", with Anna Lee listed first.
        search.setText("an");
        waitFor(() -> staff.getAdapter().getCount() == 3);
        assertEquals("Anna Lee", ((Staff) staff.getItemAtPosition(0)).getName());
        staff.performItemClick(null, 0, 0);
        IndividualOpportunityActivity rep = follow(team, IndividualOpportunityActivity.class);

        assertEquals("Anna Lee", rep.getTitle().toString());
        // The rep screen places its TabLayout as the pager's first child, with Opportunities on
        // the first tab.
        TabLayout tabs = (TabLayout) ((ViewGroup) rep.findViewById(R.id.vpPager)).getChildAt(0);
        assertEquals("Opportunities", tabs.getTabAt(0).getText().toString());
        assertEquals("Sales Index", tabs.getTabAt(1).getText().toString());
        View deals = null, index = null;
        // The two pages are found by type, because the order of the fragment manager's list is not
        // relied on here.
        for (Fragment page : rep.getSupportFragmentManager().getFragments()) {
            if (page instanceof CustomerFragment) deals = page.getView();
            if (page instanceof ForecastFragment) index = page.getView();
        }
        ListView repDeals = deals.findViewById(R.id.customerListView);
        TextView repName = index.findViewById(R.id.nameText);
        waitFor(() -> repDeals.getAdapter().getCount() == 3 && repName.getText().length() > 0);
        assertEquals("Umbrella security", name(repDeals, 1));
        // The index page names the rep together with their place in the 11-member team.
        assertEquals("Anna Lee (1 out of 11)", repName.getText().toString());
        repDeals.performItemClick(null, 1, 0);
        assertEquals(106, follow(rep, OpportunityActivity.class).getIntent().getIntExtra("oppid", 0));
    }

    @Test
    public void teamFilterPassesOverAStaffMemberWithoutAName() throws Exception {
        Staff dan = new Staff();
        dan.setName("Dan Cole");
        // The unnamed Staff comes first so the filter has to pass over a null name; the filter
        // result arrives asynchronously, so the count is awaited.
        SalesTeamAdapter adapter = new SalesTeamAdapter(app, new ArrayList<>(Arrays.asList(new Staff(), dan)));

        adapter.getFilter().filter("an");
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Dan Cole", adapter.getItem(0).getName());
    }

    @Test
    public void teamPullToRefreshStopsWhenTheServerFails() throws Exception {
        signIn("mike", "mike123");
        SalesTeamActivity team = Robolectric.buildActivity(SalesTeamActivity.class).setup().get();
        // mike's team has a single member, so the list holds exactly one row.
        waitFor(() -> ((ListView) team.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        SwipeRefreshLayout refresh = team.findViewById(R.id.refresh_layout);

        server.stop();
        refreshFailsWith(refresh, "Server error");
    }

    @Test
    public void aRecreatedRepScreenHandsOnItsRestoredOpportunitiesPage() throws Exception {
        signIn("sarah", "sarah123");
        ActivityController<IndividualOpportunityActivity> controller;
        // holding the server's lock keeps its answers back until the screen has turned; the
        // replaced pages leave theirs, and the restored pages load their own
        synchronized (server) {
            controller = Robolectric.buildActivity(IndividualOpportunityActivity.class,
                    new Intent(app, IndividualOpportunityActivity.class).putExtra("userId", 4).putExtra("userName", "Anna Lee")).setup();
            // Recreating while the lock is held replaces the first screen before any of its loads
            // can finish.
            controller.recreate();
        }
        // The wait ends when no dialog is still showing and every page of the rebuilt screen has
        // loaded its own data.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)
                && controller.get().getSupportFragmentManager().getFragments().stream().allMatch(page ->
                page instanceof ForecastFragment ? ((TextView) page.getView().findViewById(R.id.nameText)).length() > 0
                        : ((ListView) page.getView().findViewById(R.id.customerListView)).getAdapter().getCount() == 3));

        Fragment restored = controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(restored instanceof CustomerFragment);
        // The static getter must return the restored page, not the fragment of the screen that was
        // replaced.
        assertSame(restored, IndividualOpportunityActivity.getCustomerFragment());
    }

    @Test
    public void searchBoxStaysHiddenForATeamUnderTen() throws Exception {
        signIn("mike", "mike123");
        SalesTeamActivity team = Robolectric.buildActivity(SalesTeamActivity.class).setup().get();
        waitFor(() -> ((ListView) team.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        // With one member, under ten, the search box stays GONE.
        assertEquals(View.GONE, team.findViewById(R.id.searchText).getVisibility());
    }

    @Test
    public void searchIntentListsMatchingDealsAndRerunsAfterAWatch() throws Exception {
        signIn("sarah", "sarah123");
        // The manifest must route ACTION_SEARCH within this package to SearchableActivity, or
        // system searches would not reach it.
        assertEquals(SearchableActivity.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), 0).activityInfo.name);
        ActivityController<SearchableActivity> controller = Robolectric.buildActivity(SearchableActivity.class,
                new Intent(Intent.ACTION_SEARCH).setClass(app, SearchableActivity.class)
                        .putExtra(SearchManager.QUERY, "Cloud migration")).setup();
        SearchableActivity search = controller.get();
        ListView results = search.findViewById(R.id.customerListView);
        // One result row must be both in the adapter and laid out before its watch button can be
        // clicked.
        waitFor(() -> results.getAdapter().getCount() == 1 && results.getChildCount() == 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Hooli cloud migration", name(results, 0));

        results.getChildAt(0).findViewById(R.id.watchButton).performClick();
        waitFor(() -> ((Customer) results.getItemAtPosition(0)).getWatched());
        results.performItemClick(null, 0, 0);
        assertEquals(109, follow(search, OpportunityActivity.class).getIntent().getIntExtra("oppid", 0));

        // newIntent reuses the same activity, so the same results list must rerun the search for
        // the new query.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "stark"));
        waitFor(() -> results.getAdapter().getCount() == 1 && name(results, 0).equals("Stark energy audit"));
    }
}
