/*
 * Home screen with a horizontal pager of pages, a two-column notification grid, pull-to-refresh
 * and a logout button. loadData fetches notifications; for sales managers, checkOpportunities then
 * fetches opportunities to decide whether an "opportunities" page is included. createHomeArrayList
 * rebuilds the page keys in values, which HomeAdapter renders. It shows the two toggle buttons
 * only when there is more than one page. The buttons scroll the pager, and their colours follow
 * salesSelected and opportunitiesSelected. The back button is ignored; leaving the screen goes
 * through the logout confirmation.
 */
package com.valbetix.a10cast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valbetix.a10cast.Adapters.HomeAdapter;
import com.valbetix.a10cast.Adapters.NotificationAdapter;
import com.valbetix.a10cast.Models.Notification;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    private Utils utils;
    private RecyclerView topRecyclerView;
    private RecyclerView notificationRecyclerView;
    private ArrayList<Notification> notifications;
    private NotificationAdapter notificationAdapter;
    private HomeAdapter homeAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayList<String> values;
    private GridLayoutManager manager;
    private Button salesButton;
    private Button opportunityButton;
    /**
     * Exactly one of salesSelected and opportunitiesSelected is true at any time. The button click
     * handlers set them as a pair, and changeButton reads them.
     */
    private boolean salesSelected;
    private boolean opportunitiesSelected;
    private LinearLayout buttonView;
    private boolean isSalesManager;
    /**
     * Stays false until checkOpportunities gets a successful response listing at least one
     * customer.
     */
    private boolean salesManagerOpportunities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        utils = new Utils();
        opportunitiesSelected = true;
        salesSelected = false;
        // Decides which pages createHomeArrayList builds and whether a second opportunities
        // request is made.
        isSalesManager = getIntent().getBooleanExtra("salesManager", false);

        notifications = new ArrayList<Notification>();
        values = new ArrayList<String>();
        buttonView = findViewById(R.id.buttonView);

        topRecyclerView = findViewById(R.id.topRecyclerView);
        topRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        homeAdapter = new HomeAdapter(this, values, isSalesManager);
        homeAdapter.setOnVarianceSelected(onVarianceSelected());
        topRecyclerView.setAdapter(homeAdapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topRecyclerView.getLayoutParams();
        // Layout params measure height in pixels, so the pager is fixed at 400 px tall.
        params.height = 400;
        topRecyclerView.setLayoutParams(params);

        notificationRecyclerView = findViewById(R.id.notificationRecyclerView);
        manager = new GridLayoutManager(this, 2);
        // Example: with 3 notifications, positions 0 and 1 take one column each and position 2
        // spans both. With 4, every item takes one column.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An odd last notification spans the full width
                if(notifications.size() % 2 == 1 && position == notifications.size()-1) {
                    return 2;
                }
                return 1;
            }
        });

        notificationRecyclerView.setLayoutManager(manager);
        notificationAdapter  = new NotificationAdapter(this, notifications);
        notificationRecyclerView.setAdapter(notificationAdapter);

        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        opportunityButton = findViewById(R.id.opportunityButton);
        opportunityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags and colours change only when switching. The scroll below always runs,
                // so a tap on the active button still returns to its page.
                if(opportunitiesSelected == false) {
                    opportunitiesSelected = true;
                    salesSelected = false;
                    changeButton();
                }

                // When both pages exist, createHomeArrayList puts "opportunities" at index 0 and
                // "sales" at index 1. That matches the scroll targets here and in the sales
                // button.
                topRecyclerView.getLayoutManager().scrollToPosition(0);
            }
        });

        salesButton = findViewById(R.id.salesButton);
        salesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(salesSelected == false){
                    opportunitiesSelected = false;
                    salesSelected = true;
                    changeButton();
                }

                topRecyclerView.getLayoutManager().scrollToPosition(1);
            }
        });

        // The starting colours are the same as changeButton's opportunitiesSelected branch,
        // matching the initial flags set above.
        salesButton.setTextColor(Color.WHITE);
        salesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColour));

        opportunityButton.setTextColor(ContextCompat.getColor(this, R.color.backgroundColour));
        opportunityButton.setBackgroundColor(Color.WHITE);

        salesButton.setText("Sales Team");
        salesButton.setAllCaps(false);

        opportunityButton.setText("My Opportunities");
        opportunityButton.setAllCaps(false);

        ImageButton logoutButton = findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle("Logout")
                        .setMessage("Are you sure you wish to logout?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This activity's own onBackPressed does nothing, so the
                                // superclass is called directly to get the default back behaviour
                                // once logout is confirmed.
                                HomeActivity.super.onBackPressed();
                            }

                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        // The first load runs on every creation of the activity.
        loadData();
    }

    /**
     * The selected button gets a white background with backgroundColour text. The other button
     * gets the inverse.
     */
    public void changeButton()
    {
        if(opportunitiesSelected) {
            salesButton.setTextColor(Color.WHITE);
            salesButton.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColour));

            opportunityButton.setTextColor(ContextCompat.getColor(this, R.color.backgroundColour));
            opportunityButton.setBackgroundColor(Color.WHITE);
        }else if(salesSelected){
            opportunityButton.setTextColor(Color.WHITE);
            opportunityButton.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColour));

            salesButton.setTextColor(ContextCompat.getColor(this, R.color.backgroundColour));
            salesButton.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Handed to HomeAdapter as its variance callback. It requests "getPowerpoint" with a progress
     * message and reports success, a non-success status, a JSON error or a request failure in an
     * alert.
     */
    private Runnable onVarianceSelected(){
        return new Runnable() {
            @Override
            public void run() {
                if(!utils.isInternetAvailable(HomeActivity.this)){
                    utils.showErrorInAlert(HomeActivity.this, "Connection error", "No internet connection available.");
                    return;
                }
                final ExecuteMethod executeMethod = new ExecuteMethod(HomeActivity.this);
                executeMethod.setMethod("getPowerpoint");
                executeMethod.showProgress(HomeActivity.this,"Loading powerpoint");
                executeMethod.executeWithCompletion( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject response = executeMethod.getResult();
                            if (response.getString("status").equals("Success")){
                                utils.showErrorInAlert(HomeActivity.this, "Power generated", "The powerpoint has been generated");
                            }else {
                                utils.showErrorInAlert(HomeActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            utils.showErrorInAlert(HomeActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        utils.showErrorInAlert(HomeActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                    }
                });
            }
        };
    }

    /**
     * Refreshes notifications, then rebuilds the pager pages. Without a connection, nothing is
     * requested and the connection error is shown.
     */
    private void loadData()
    {
        if(utils.isInternetAvailable(this)){
            final ExecuteMethod executeMethod = new ExecuteMethod(this);
            executeMethod.setMethod("getNotifications");
            executeMethod.showProgress(this, "Loading Notifications");
            executeMethod.executeWithCompletion(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONObject response = executeMethod.getResult();
                        if(response.getString("status").equals("Success")){
                            JSONArray notificationArray = response.getJSONArray("notifications");
                            // The old notifications are cleared only after a successful status, so
                            // a failed refresh keeps the previous grid.
                            notifications.clear();
                            for(int i = 0 ; i < notificationArray.length(); i++){
                                JSONObject notificationObject = notificationArray.getJSONObject(i);
                                Notification notification = new Notification();
                                if(notificationObject.has("message"))
                                    notification.setMessage(notificationObject.getString("message"));

                                if(notificationObject.has("order"))
                                    notification.setOrder(notificationObject.getInt("order"));

                                if(notificationObject.has("value"))
                                    notification.setValue(notificationObject.getInt("value"));

                                notifications.add(notification);
                            }

                            notificationAdapter.notifyDataSetChanged();
                            // Sales managers get their pages only after the opportunities request
                            // completes. Other users have their single page built straight away.
                            if(isSalesManager){
                                checkOpportunities();
                            }else{
                                createHomeArrayList();
                            }

                            // Every branch of this method, including the failure callback and the
                            // no-connection case, stops the refresh spinner.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }else{
                            mSwipeRefreshLayout.setRefreshing(false);
                            utils.showErrorInAlert(HomeActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                        utils.showErrorInAlert(HomeActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    utils.showErrorInAlert(HomeActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                }
            });
        }else{
            mSwipeRefreshLayout.setRefreshing(false);
            utils.showErrorInAlert(HomeActivity.this, "Connection error", "No internet connection available.");
        }
    }

    /**
     * Back presses are swallowed. The logout dialog is the only exit from this screen.
     */
    @Override public void onBackPressed(){
    }

    /**
     * Examples: a sales manager with opportunities gets ["opportunities", "sales"] and visible
     * buttons. A sales manager without opportunities gets ["sales"], and a non-manager gets
     * ["salesRep"]. In those two cases the buttons are hidden.
     */
    private void createHomeArrayList()
    {
        values.clear();
        if(salesManagerOpportunities && isSalesManager){
            values.add("opportunities");
            values.add("sales");
        }else if(isSalesManager){
            values.add("sales");
        }else{
            values.add("salesRep");
        }

        if(values.size() > 1){
            buttonView.setVisibility(View.VISIBLE);
        }else{
            buttonView.setVisibility(View.GONE);
        }
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * A non-success status leaves salesManagerOpportunities at its previous value but still
     * rebuilds the pages. The failure callback does nothing, so the pages are not rebuilt then.
     */
    private void checkOpportunities()
    {
        if(utils.isInternetAvailable(this) && isSalesManager) {
            final ExecuteMethod executeMethod = new ExecuteMethod(this);
            executeMethod.setMethod("getOpportunities");
            executeMethod.showProgress(this, "Loading");

            executeMethod.executeWithCompletion(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            JSONObject response = executeMethod.getResult();
                                                            if (response.getString("status").equals("Success")) {
                                                                JSONArray customerArray = response.getJSONArray("customers");
                                                                // One or more customers is enough to add the
                                                                // opportunities page; an empty array removes it.
                                                                if(customerArray.length() > 0){
                                                                    salesManagerOpportunities = true;
                                                                }else{
                                                                    salesManagerOpportunities = false;
                                                                }
                                                            }

                                                            createHomeArrayList();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                    }
                                                }
            );
        }
    }
}
