/*
 * Wraps one private SharedPreferences file for reading and writing settings. Each getter supplies
 * a default when its key is absent. Writes go through the two put helpers, which use apply.
 * SharedPreferences updates its in-memory copy at once, so a read straight after a write sees the
 * new value even before the disk write ends. A connectivity check and a one-button alert sit
 * alongside.
 */
package com.valbetix.a10cast.supporting_files;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valbetix.a10cast.R;

/**
 * The values the app keeps between screens and runs (login token, saved login, remember-me,
 * biometrics, manager flag and the chosen server endpoint) in SharedPreferences, and the checks and
 * alerts that every screen shares.
 */
public class Utils {
    /**
     * The file name that every accessor opens. Code that reads these keys directly, as the tests
     * do, must use the same name.
     */
    private static final String PREFERENCES = "a10cast";

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void put(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    private void put(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The chosen endpoint, the first of R.array.endpoints until setEndpoint moves on. Method names
     * are appended to it.
     */
    public String getEndpoint(Context context) {
        String[] endpoints = context.getResources().getStringArray(R.array.endpoints);
        // Falls back to the first array entry only while no endpoint is stored. A stored value is
        // returned even if it is no longer in the array.
        return preferences(context).getString("endpoint", endpoints[0]);
    }

    /**
     * Moves to the endpoint after the current one in R.array.endpoints, wrapping to the first.
     */
    public void setEndpoint(Context context) {
        String[] endpoints = context.getResources().getStringArray(R.array.endpoints);
        String current = getEndpoint(context);
        // Stays 0 when the current endpoint matches no array entry, so an unknown stored value
        // resets to the first entry.
        int next = 0;
        for (int i = 0; i < endpoints.length; i++) {
            if (endpoints[i].equals(current)) {
                // Example with three endpoints: a current value at index 2 gives (2+1)%3 = 0 and
                // wraps to the first. If the same string appears twice, the later match decides.
                next = (i + 1) % endpoints.length;
            }
        }
        put(context, "endpoint", endpoints[next]);
    }

    public String getToken(Context context) {
        // Returns an empty string rather than null when no token is stored.
        return preferences(context).getString("token", "");
    }

    public void setToken(Context context, String token) {
        put(context, "token", token);
    }

    public boolean getRememberMe(Context context) {
        return preferences(context).getBoolean("rememberMe", false);
    }

    public void setRememberMe(Context context, boolean rememberMe) {
        put(context, "rememberMe", rememberMe);
    }

    public boolean getSalesManager(Context context) {
        return preferences(context).getBoolean("salesManager", false);
    }

    /**
     * Writes the same key that getSalesManager reads, although the method names differ.
     */
    public void setIsSalesManager(Context context, boolean salesManager) {
        put(context, "salesManager", salesManager);
    }

    public String getUsername(Context context) {
        return preferences(context).getString("username", "");
    }

    public void setUsername(Context context, String username) {
        put(context, "username", username);
    }

    public String getPassword(Context context) {
        return preferences(context).getString("password", "");
    }

    public void setPassword(Context context, String password) {
        put(context, "password", password);
    }

    public boolean isBiometrics(Context context) {
        return preferences(context).getBoolean("biometrics", false);
    }

    public void setBiometrics(Context context, boolean biometrics) {
        put(context, "biometrics", biometrics);
    }

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked. A null NetworkInfo, as when no network is active,
        // counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void showErrorInAlert(Context context, String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog, and the caller is never
        // told when the alert closes.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
