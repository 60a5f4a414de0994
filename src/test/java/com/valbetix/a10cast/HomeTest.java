/*
 * Exercises the home screen for a rep, a manager with deals and a manager without deals, then
 * covers logout, refresh failures and the variance PowerPoint button. openHome signs in, passes
 * the stored manager flag as the salesManager extra, and waits for the notifications to load. page
 * waits until the top RecyclerView has a view holder at a position before returning that holder's
 * view.
 */
package com.valbetix.a10cast;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends BackendSupport {

    private HomeActivity openHome(String username, String password) throws Exception {
        signIn(username, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("salesManager", utils.getSalesManager(app))).setup().get();
        RecyclerView notifications = home.findViewById(R.id.notificationRecyclerView);
        waitFor(() -> notifications.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The top page at this position once laid out. */
    private View page(HomeActivity home, int position) throws Exception {
        RecyclerView top = home.findViewById(R.id.topRecyclerView);
        // findViewHolderForAdapterPosition returns null until that position is laid out, hence the
        // wait.
        waitFor(() -> top.findViewHolderForAdapterPosition(position) != null);
        return top.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void repGetsNotificationsInTwoColumnsAndTheSalesRepPage() throws Exception {
        HomeActivity home = openHome("tom", "tom123");

        RecyclerView notifications = home.findViewById(R.id.notificationRecyclerView);
        GridLayoutManager grid = (GridLayoutManager) notifications.getLayoutManager();
        int count = notifications.getAdapter().getItemCount();
        // Five notifications sit in a two-column grid. Position 0 takes one column, and the last,
        // index 4, spans both.
        assertEquals(5, count);
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(count - 1));
        waitFor(() -> shows(notifications, "Open opportunities"));

        page(home, 0).findViewById(R.id.opportunityButton).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), opened.getComponent().getClassName());
        // The rep's opportunity list is opened with repId 0.
        assertEquals(0, opened.getIntExtra("repId", -1));
        // The toggle buttons stay hidden for a rep.
        assertEquals(View.GONE, home.findViewById(R.id.buttonView).getVisibility());
    }

    @Test
    public void managerWithDealsGetsBothPagesAndTheToggleButtons() throws Exception {
        HomeActivity home = openHome("sarah", "sarah123");
        // The toggle buttons are polled because they become visible only after the manager's data
        // has loaded.
        waitFor(() -> home.findViewById(R.id.buttonView).getVisibility() == View.VISIBLE);

        assertNotNull(page(home, 0).findViewById(R.id.forecastButton));
        // Pressing the sales toggle brings up the second page, whose individual button must open
        // the sales team screen.
        home.findViewById(R.id.salesButton).performClick();
        page(home, 1).findViewById(R.id.individualButton).performClick();
        assertEquals(SalesTeamActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void managerWithoutDealsGetsTheSalesPageWithWorkingButtons() throws Exception {
        HomeActivity home = openHome("mike", "mike123");
        RecyclerView top = home.findViewById(R.id.topRecyclerView);
        // For a manager without deals, exactly one top page is expected.
        waitFor(() -> top.getAdapter().getItemCount() == 1);

        View sales = page(home, 0);
        sales.findViewById(R.id.territoryButton).performClick();
        assertEquals(FocusDealActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        sales.findViewById(R.id.individualButton).performClick();
        assertEquals(SalesTeamActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, home.findViewById(R.id.buttonView).getVisibility());
    }

    @Test
    public void logoutAsksThenClosesHomeWhileBackIsIgnored() throws Exception {
        HomeActivity home = openHome("tom", "tom123");

        // Back must leave home open; only confirming the Logout alert finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.findViewById(R.id.logoutButton).performClick();
        alert("Logout").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
    }

    @Test
    public void pullToRefreshStopsOnAServerErrorAndWithoutAConnection() throws Exception {
        HomeActivity home = openHome("tom", "tom123");
        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh_layout);

        // With the server stopped, the refresh must end with a "Server error" alert. With the
        // network removed, it must end with "Connection error" instead.
        server.stop();
        refreshFailsWith(refresh, "Server error");

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refreshFailsWith(refresh, "Connection error");
    }

    @Test
    public void varianceButtonGeneratesThePowerpointAndNeedsAConnection() throws Exception {
        HomeActivity home = openHome("tom", "tom123");
        // The same button is clicked twice. The second click, made offline, must give the
        // connection alert rather than the success one.
        View variance = page(home, 0).findViewById(R.id.varianceButton);

        variance.performClick();
        alert("Power generated");

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        variance.performClick();
        alert("Connection error");
    }
}
