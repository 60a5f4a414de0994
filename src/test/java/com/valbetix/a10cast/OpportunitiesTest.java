/*
 * Exercises CustomerActivity's deal list and the question screens a deal opens, against the
 * backend data behind each signed-in user. openList builds the activity with the given extras and
 * waits until the adapter holds the deals plus a header row and enough rows have been laid out;
 * list digs the ListView out of the fragment in fragment_holder. Question flows are chained by
 * hand: the test reads the intent the list started for a result, builds that activity itself, and
 * hands its result back through receiveResult so the list reacts as it would on a device. move
 * replays a drag so the seek bar's listener sees the touch start and stop around the new value.
 */
package com.valbetix.a10cast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valbetix.a10cast.Models.Customer;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpportunitiesTest extends BackendSupport {

    private CustomerActivity openList(Intent extras, int deals) throws Exception {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class,
                extras.setClass(app, CustomerActivity.class)).setup().get();
        // deals excludes the header, so for 3 deals the adapter must reach 4 items and more than 3
        // child views must exist; for 9 deals only more than 3 children are needed, since Math.min
        // caps the wait at four laid-out rows.
        ListView list = list(activity);
        // the header row comes first
        waitFor(() -> list.getAdapter().getCount() == deals + 1 && list.getChildCount() > Math.min(deals, 3));
        return activity;
    }

    /** Tom's own deals: 1 Acme CRM rollout (with ICP), 2 Globex logistics (without). */
    private CustomerActivity tapTomsDeal(int position) throws Exception {
        signIn("tom", "tom123");
        CustomerActivity activity = openList(new Intent(), 3);
        ListView list = list(activity);
        // Positions count the header as 0, so position 1 is the first deal; the row view is passed
        // because the click listener may read it.
        list.performItemClick(list.getChildAt(position), position, 0);
        return activity;
    }

    private static ListView list(Activity activity) {
        // The parameter is any Activity but the lookup needs CustomerActivity's support fragment
        // manager, so the cast fails for any other screen.
        return ((CustomerActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_holder)
                .getView().findViewById(R.id.customerListView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Moves a question's bar as a finger does: touch, move, release. */
    private static void move(ListView questions, int position, int value) throws Exception {
        // Rows are laid out after the data loads, so getChildAt would return null before the wait
        // ends.
        waitFor(() -> questions.getChildCount() > position);
        IndicatorSeekBar bar = questions.getChildAt(position).findViewById(R.id.seekerBar);
        // The listener comes from the shadow so that its start and stop callbacks surround
        // setProgress, in the order a real drag produces them.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(value);
        finger.onStopTrackingTouch(bar);
    }

    @Test
    public void myOpportunitiesListsDealsWithNudgedRowsRed() throws Exception {
        signIn("anna", "anna123");
        CustomerActivity activity = openList(new Intent(), 2);

        // Child 0 is the header, so child 1 is anna's first deal, which is expected to be the
        // nudged one.
        View nudged = list(activity).getChildAt(1);
        assertEquals("Umbrella security", text(nudged, R.id.titleText));
        assertEquals("Access control for Umbrella's sites", text(nudged, R.id.descriptionText));
        // The expected name keeps a trailing space, so the row's text is built with one after the
        // name.
        assertEquals("Anna Lee ", text(nudged, R.id.nameText));
        assertEquals("$310,000, 30-Jun-2027", text(nudged, R.id.valueText));
        assertEquals("90", text(nudged, R.id.icpTotal));
        assertEquals("76", text(nudged, R.id.dealTotal));
        assertEquals(View.GONE, nudged.findViewById(R.id.watchButton).getVisibility());
        // Nudged rows are painted with the app's lightRed colour, while the next row below keeps
        // opaque white, 0xffffffff.
        assertEquals(ContextCompat.getColor(app, R.color.lightRed), ((ColorDrawable) nudged.getBackground()).getColor());
        assertEquals(0xffffffff, ((ColorDrawable) list(activity).getChildAt(2).getBackground()).getColor());
    }

    @Test
    public void watchingARowReloadsTheListWithTheNewState() throws Exception {
        signIn("sarah", "sarah123");
        // Territory mode with orderOption 3 gives sarah 9 deals, and Globex logistics sits at
        // position 2 in that order.
        CustomerActivity activity = openList(new Intent().putExtra("territory", true).putExtra("orderOption", 3), 9);
        ListView list = list(activity);
        assertEquals("Globex logistics", ((Customer) list.getItemAtPosition(2)).getName());
        assertEquals(false, ((Customer) list.getItemAtPosition(2)).getWatched());

        ImageButton eye = list.getChildAt(2).findViewById(R.id.watchButton);
        assertEquals(View.VISIBLE, eye.getVisibility());
        eye.performClick();

        // The condition reads the item at position 2 again on each check, so it passes only once
        // the reloaded list holds a deal marked as watched.
        waitFor(() -> ((Customer) list.getItemAtPosition(2)).getWatched());
    }

    @Test
    public void theListKeepsOneFragmentAndItsRowsWhenRebuilt() throws Exception {
        signIn("anna", "anna123");
        ActivityController<CustomerActivity> controller = Robolectric.buildActivity(CustomerActivity.class,
                new Intent(app, CustomerActivity.class)).setup();
        waitFor(() -> list(controller.get()).getAdapter().getCount() == 3);

        FragmentManager fragments = controller.get().getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.fragment_holder);
        // Detaching and attaching destroys and rebuilds the fragment's view; the count must still
        // be 3, meaning the rows survive the rebuild.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(3, list(controller.get()).getAdapter().getCount());

        controller.recreate();
        // After recreate there must be one fragment, so the restored fragment is reused instead of
        // a second one being added.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void pullToRefreshStopsWhenTheServerFails() throws Exception {
        signIn("anna", "anna123");
        SwipeRefreshLayout refresh = openList(new Intent(), 2).findViewById(R.id.refresh_layout);

        // The server stops after the list has loaded, so only the refresh request fails.
        server.stop();
        refreshFailsWith(refresh, "Server error");
    }

    @Test
    public void dealQuestionsSendTheMovedAnswersAndTheListShowsTheNewScore() throws Exception {
        CustomerActivity activity = tapTomsDeal(1);
        ListView list = list(activity);

        // Acme CRM rollout already has ICP, so tapping it starts QuestionsActivity for a result
        // directly.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QuestionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class, asked.intent).setup().get();
        ListView questionList = questions.findViewById(R.id.listView);
        // The six deal questions load with their saved answers; the first bar starts at 7.
        waitFor(() -> questionList.getAdapter().getCount() == 6 && questionList.getChildCount() > 0);
        assertEquals(7, ((IndicatorSeekBar) questionList.getChildAt(0).findViewById(R.id.seekerBar)).getProgress());

        // Moving the first answer from 7 to 10 is expected to raise the deal's score from 62 to
        // 68.
        move(questionList, 0, 10);
        ((EditText) questions.findViewById(R.id.notesText)).setText("Met the CFO & team");
        questions.findViewById(R.id.submitButton).performClick();
        waitFor(questions::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(questions).getResultCode());

        // receiveResult hands the questions' result to the list under the intent it started, which
        // produces the toast and a reload that shows the new score.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(questions).getResultIntent());
        assertEquals("Acme CRM rollout's score has changed from 62 to 68", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ((Customer) list.getItemAtPosition(1)).getScore() == 68);
    }

    @Test
    public void questionsThatFailToLoadCloseTheScreenAsFailed() throws Exception {
        signIn("tom", "tom123");
        // No deal with customerId 999 is expected to exist, so the question load fails.
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class,
                new Intent(app, QuestionsActivity.class).putExtra("customerId", 999)).setup().get();

        waitFor(questions::isFinishing);
        // A failed load closes the screen as cancelled and marks the result intent with "failed",
        // which separates it from the user backing out.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(questions).getResultCode());
        assertTrue(shadowOf(questions).getResultIntent().getBooleanExtra("failed", false));
    }

    @Test
    public void aDealWithoutIcpAsksTheIcpQuestionsOnceThenTheDealQuestionsScoreTheList() throws Exception {
        CustomerActivity activity = tapTomsDeal(2);

        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Globex logistics has no ICP yet, so tapping it starts the ICP questions first.
        assertEquals(ICPQuestionsActivity.class.getName(), asked.getComponent().getClassName());
        ICPQuestionsActivity icp = Robolectric.buildActivity(ICPQuestionsActivity.class, asked).setup().get();
        ListView icpList = icp.findViewById(R.id.listView);
        waitFor(() -> icpList.getAdapter().getCount() == 4);
        move(icpList, 0, 8);

        icp.findViewById(R.id.submitButton).performClick();
        // Submitting asks for confirmation, because ICP answers are accepted only once.
        alert("ICP can only be set once").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(icp::isFinishing);
        Intent next = shadowOf(icp).getNextStartedActivity();
        assertEquals(QuestionsActivity.class.getName(), next.getComponent().getClassName());
        // FORWARD_RESULT makes the deal questions answer the list's original request rather than
        // the ICP screen, which finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // Android forwards the deal questions' result to the list, under the ICP screen's request
        QuestionsActivity questions = Robolectric.buildActivity(QuestionsActivity.class, next).setup().get();
        ListView questionList = questions.findViewById(R.id.listView);
        waitFor(() -> questionList.getAdapter().getCount() == 6);
        move(questionList, 0, 10);
        questions.findViewById(R.id.submitButton).performClick();
        waitFor(questions::isFinishing);
        // The result is delivered under the ICP intent because forwarding keeps the list's
        // original request.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, shadowOf(questions).getResultIntent());
        assertEquals("Globex logistics's score has changed from 36 to 48", ShadowToast.getTextOfLatestToast());
        ListView list = list(activity);
        waitFor(() -> ((Customer) list.getItemAtPosition(2)).getScore() == 48);
        // After the reload the row shows the new ICP total of 27 beside the deal total of 48.
        waitFor(() -> text(list.getChildAt(2), R.id.icpTotal).equals("27") && text(list.getChildAt(2), R.id.dealTotal).equals("48"));

        // Opening the ICP screen again for the same deal and submitting once more must fail with a
        // server error, since ICP is already set.
        ICPQuestionsActivity again = Robolectric.buildActivity(ICPQuestionsActivity.class, asked).setup().get();
        waitFor(() -> ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount() == 4);
        again.findViewById(R.id.submitButton).performClick();
        alert("ICP can only be set once").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("Server error");
    }
}
