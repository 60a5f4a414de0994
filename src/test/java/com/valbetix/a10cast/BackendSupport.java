package com.valbetix.a10cast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server from stubs/ on a free loopback port for each test and points the
 * app's endpoint at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendSupport {
    protected BackendServer server;
    protected Context app;
    protected final Utils utils = new Utils();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0, "stubs/server/data.json");
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("a10cast", Context.MODE_PRIVATE).edit()
                .putString("endpoint", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** Waits, without running it, until a task such as a response is queued on the main looper. */
    protected static void waitForQueued() throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > deadline) {
                fail("nothing queued in time");
            }
            Thread.sleep(10);
        }
    }

    /** Starts a refresh as a pull does: the spinner shows and the layout's listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Pulls to refresh, waits for the alert with that title, and checks the spinner stopped. */
    protected static void refreshFailsWith(SwipeRefreshLayout layout, String title) throws Exception {
        pullToRefresh(layout);
        alert(title);
        assertFalse(layout.isRefreshing());
    }

    /** Logs in through ExecuteMethod as LoginActivity does and stores the token. */
    protected void signIn(String username, String password) throws Exception {
        final ExecuteMethod login = new ExecuteMethod(app);
        login.setLoginBase64(Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.DEFAULT));
        login.setMethod("login");
        final boolean[] done = new boolean[1];
        login.executeWithCompletion(() -> done[0] = true, () -> fail("login request failed"));
        waitFor(() -> done[0]);
        utils.setToken(app, login.getResult().getString("token"));
        utils.setIsSalesManager(app, !login.getResult().getString("userType").equals("SalesRep"));
    }

    /** Waits for a shown alert with that title. */
    protected static AlertDialog alert(String title) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the activity that the given one started last, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Whether a shown TextView under root has exactly this text. */
    protected static boolean shows(View root, String text) {
        if (!root.isShown()) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
