/*
 * Drives the deal analytics and sales index screens against the backend that BackendSupport
 * starts, and checks what they show. Each test signs in first so the stored token belongs to the
 * right account. It then builds the activity with Robolectric and polls the main looper with
 * waitFor until a known view holds the server's figure before asserting. Offline behaviour is
 * tested by setting the ConnectivityManager shadow's active network to null. The German-locale
 * test puts the previous default locale back in finally, so later tests format dates as before.
 */
package com.valbetix.a10cast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.valbetix.a10cast.Views.FillCircle;
import com.valbetix.a10cast.Views.SemiCircleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsTest extends BackendSupport {
    /**
     * Must match the tooltip text exactly, typographic quotes and dash included, because shows
     * compares a TextView's whole text.
     */
    private static final String ICP_TIP = "Measures how well this opportunity matches your companies ‘sweet-spot’ using your tailored criteria – should I expect to win this deal?";

    /**
     * Signs in with the account that owns deal 103 and opens it with the territory flag. Waiting
     * for the deal total of 62 means the analytics answer has been applied, so callers can assert
     * at once.
     */
    private OpportunityActivity openAcme() throws Exception {
        signIn("sarah", "sarah123");
        OpportunityActivity deal = Robolectric.buildActivity(OpportunityActivity.class,
                new Intent(app, OpportunityActivity.class).putExtra("oppid", 103).putExtra("territory", true)
                        .putExtra("customerName", "Acme CRM rollout")).setup().get();
        waitFor(() -> text(deal, R.id.dealTotal).equals("62"));
        return deal;
    }

    /**
     * Casts without a check, so the id must name a TextView on this activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first child of the given RelativeLayout, which must be a FillCircle, and returns
     * its fill colour.
     */
    private static int fill(Activity activity, int layout) {
        return ((FillCircle) ((RelativeLayout) activity.findViewById(layout)).getChildAt(0)).getFillColor();
    }

    /**
     * Uses the Robolectric shadow to find the resource the watch button's left compound drawable
     * was created from. Tests can then compare resource ids instead of bitmaps.
     */
    private static int eye(Activity activity) {
        Drawable left = ((Button) activity.findViewById(R.id.watchButton)).getCompoundDrawables()[0];
        return shadowOf(left).getCreatedFromResId();
    }

    @Test
    public void dealAnalyticsShowTheDealAndItsTooltips() throws Exception {
        OpportunityActivity deal = openAcme();

        assertEquals("Acme CRM rollout - Deal Analytics", deal.getTitle().toString());
        assertEquals("$120,000", text(deal, R.id.valueTextView));
        assertEquals("15-Feb-2027", text(deal, R.id.closeTextView));
        assertEquals("80", text(deal, R.id.icpTotal));
        assertEquals("Up 7 since last update", text(deal, R.id.directionMessage));
        assertEquals(5, ((RadarChart) deal.findViewById(R.id.chart)).getData().getDataSets().get(0).getEntries().size());
        // The velocity fill must equal the background colour, and that colour's green channel must
        // beat red and blue. Together the two asserts pin the fill as green without hard-coding
        // its RGB value.
        int green = fill(deal, R.id.velocityLayout);
        assertEquals(ContextCompat.getColor(app, R.color.backgroundColour), green);
        assertTrue(Color.green(green) > Color.red(green) && Color.green(green) > Color.blue(green));
        assertEquals(ContextCompat.getColor(app, R.color.orangeColor), fill(deal, R.id.volatilityLayout));
        assertEquals(R.drawable.eye_on, eye(deal));

        ViewGroup content = deal.findViewById(android.R.id.content);
        // Tapping the ICP score layout adds the tip to the content view. The tip is the newest
        // child of content, so tapping that child must remove the text again.
        deal.findViewById(R.id.icpScoreLayout).performClick();
        assertTrue(shows(content, ICP_TIP));
        View tip = content.getChildAt(content.getChildCount() - 1);
        tip.performClick();
        assertFalse(shows(content, ICP_TIP));
    }

    @Test
    public void watchFlipsTheEyeAndNudgeMarksTheRepsRow() throws Exception {
        OpportunityActivity deal = openAcme();

        // The eye starts as eye_on, so one tap must switch it to the plain eye. The change is
        // polled with waitFor rather than asserted at once.
        deal.findViewById(R.id.watchButton).performClick();
        waitFor(() -> eye(deal) == R.drawable.eye);

        deal.findViewById(R.id.nudgeButton).performClick();
        alert("Nudge sent");
        // The territory list is opened with order option 3. The row at index 1 is expected to
        // carry the nudge, shown as a light red background.
        CustomerActivity territory = Robolectric.buildActivity(CustomerActivity.class,
                new Intent(app, CustomerActivity.class).putExtra("territory", true).putExtra("orderOption", 3)).setup().get();
        ListView list = territory.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)
                .getView().findViewById(R.id.customerListView);
        waitFor(() -> list.getChildCount() > 1);
        assertEquals(ContextCompat.getColor(app, R.color.lightRed),
                ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void analyticsNeedAConnectionToNudgeAndMakeThePowerpoint() throws Exception {
        OpportunityActivity deal = openAcme();

        // With a connection, the PowerPoint action succeeds and shows its alert. After the network
        // is removed, the nudge and the PowerPoint action each show their own alert title, "No
        // internet" and "Connection error", so each title is matched exactly.
        shadowOf(deal).clickMenuItem(R.id.action_ppt);
        alert("Power generated");

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        deal.findViewById(R.id.nudgeButton).performClick();
        alert("No internet");
        shadowOf(deal).clickMenuItem(R.id.action_ppt);
        alert("Connection error");
        SwipeRefreshLayout refresh = deal.findViewById(R.id.refresh_layout);
        // A refresh started while offline must still end with the spinner turned off.
        pullToRefresh(refresh);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void closeDateShowsUnderAGermanLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so finally restores it even when an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            OpportunityActivity deal = openAcme();
            // The expected text is built with the same pattern under the German default, so the
            // month abbreviation follows the locale. Month 1 in GregorianCalendar is February,
            // matching 15-Feb-2027 in the English run.
            assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new GregorianCalendar(2027, 1, 15).getTime()),
                    text(deal, R.id.closeTextView));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void salesIndexShowsTheGaugesTotalDirectionAndAwards() throws Exception {
        signIn("tom", "tom123");
        ForecastActivity index = Robolectric.buildActivity(ForecastActivity.class).setup().get();
        // The total of 60 is the sign that the index answer has arrived and been shown.
        waitFor(() -> text(index, R.id.totalScoreText).equals("60"));

        assertEquals("My Sales Index", index.getTitle().toString());
        assertEquals("Tom Baker", text(index, R.id.nameText));
        assertEquals("14", text(index, R.id.forecastingTotal));
        assertEquals("10", text(index, R.id.closingTotal));
        assertEquals("Up 3 since last period", text(index, R.id.directionMessage));
        assertEquals("My Sales Index History:", text(index, R.id.forecastTextView));

        // Tom has one award, a cup; Dan has none
        assertEquals(View.VISIBLE, index.findViewById(R.id.trophyLayout).getVisibility());
        ImageView cup = index.findViewById(R.id.trophyImage1);
        assertEquals(View.VISIBLE, cup.getVisibility());
        assertEquals(R.drawable.award_cup, shadowOf(cup.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, index.findViewById(R.id.trophyImage2).getVisibility());
        signIn("dan", "dan123");
        ActivityController<ForecastActivity> controller;
        // the server answers under its own lock, so holding it keeps the answers back until the
        // screen has turned; the first one then reaches the replaced page, which leaves it to the
        // new page's own request
        synchronized (server) {
            controller = Robolectric.buildActivity(ForecastActivity.class).setup();
            controller.recreate();
        }
        // The recreated activity must hold exactly one fragment.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        ForecastActivity none = controller.get();
        // both answers are in once neither page's progress dialog shows
        waitFor(() -> text(none, R.id.totalScoreText).equals("48")
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("Dan Cole", text(none, R.id.nameText));
        assertEquals(View.GONE, none.findViewById(R.id.trophyLayout).getVisibility());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = none.findViewById(R.id.refresh_layout);
        // The offline refresh on this screen must show the title "No Internet" with a capital I.
        // This differs from the analytics screen's "No internet".
        refreshFailsWith(refresh, "No Internet");

        // with no scores to show, each gauge still has its grey half ring at the laid-out size
        ForecastActivity offline = Robolectric.buildActivity(ForecastActivity.class).setup().get();
        View gauge = ((ViewGroup) offline.findViewById(R.id.forecastingView)).getChildAt(0);
        // Waits for a non-zero width so that layout has run before the private field is read.
        waitFor(() -> gauge.getWidth() > 0);
        // Reflection is needed because baseLength is private. A positive value shows the gauge
        // sized its base from the laid-out view.
        Field baseLength = SemiCircleView.class.getDeclaredField("baseLength");
        baseLength.setAccessible(true);
        assertTrue(baseLength.getFloat(gauge) > 0);
    }
}
