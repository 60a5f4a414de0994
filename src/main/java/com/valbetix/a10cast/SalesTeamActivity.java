/*
 * Lists the sales staff fetched from the server, with pull-to-refresh and a text filter, and opens
 * IndividualOpportunityActivity for the tapped member. The fetch runs on every onResume and on
 * each swipe. Its callback rebuilds the shared staff list, shows or hides the search box by list
 * size, refreshes the adapter and stops the refresh spinner. Typing in the search box passes the
 * text to the adapter's filter, and a tap passes the chosen member's name and id to the next
 * screen.
 */
package com.valbetix.a10cast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valbetix.a10cast.Adapters.SalesTeamAdapter;
import com.valbetix.a10cast.Models.Staff;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesTeamActivity extends AppCompatActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    /**
     * Backing list shared with the adapter. loadData clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private ArrayList<Staff> staff;
    private SalesTeamAdapter adapter;
    private Utils utils;
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_team);

        utils = new Utils();

        setTitle("Sales Team");

        etSearch = findViewById(R.id.searchText);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering is left to the adapter after each edit. The adapter is assigned
                // further down in onCreate, but this listener only fires on text changes made
                // after onCreate has run.
                adapter.getFilter().filter(s);
            }
        });


        staff = new ArrayList<>();
        adapter = new SalesTeamAdapter(SalesTeamActivity.this, staff);

        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        // A swipe reruns the same fetch as onResume. loadData stops the spinner on every outcome.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData();
                    }
                }
        );

        listView = findViewById(R.id.listView);

        listView.setAdapter(adapter);

        listView.setClickable(true);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row's Staff through the list view at the tapped position rather than
                // by indexing staff directly.
                Staff s = (Staff) listView.getItemAtPosition(i);
                Intent intent = new Intent(SalesTeamActivity.this, IndividualOpportunityActivity.class);
                intent.putExtra("userName", s.getName() );
                intent.putExtra("userId", s.getId() );
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the keyboard hidden each time the screen comes back, even though the search box
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Reloading here fetches the list on first show and again each time the user returns from
        // another screen.
        loadData();
    }

    /**
     * Requests getStaff behind a progress dialog and replaces the staff list with the reply.
     * Without a network connection it only stops the spinner and shows an alert.
     */
    private void loadData() {

        if ( utils.isInternetAvailable(SalesTeamActivity.this) ) {

            final ExecuteMethod executeMethod = new ExecuteMethod(SalesTeamActivity.this);
            executeMethod.setMethod("getStaff");

            executeMethod.showProgress(SalesTeamActivity.this, "Loading Staff");
            executeMethod.executeWithCompletion(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = executeMethod.getResult();

                        if ( jsonObject.getString("status").equals("Success") ) {
                            JSONArray jsonArray = jsonObject.getJSONArray("staff");
                            staff.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject staffObject = jsonArray.getJSONObject(i);

                                Staff s = new Staff();

                                // A missing id or name key leaves that field unset, but the entry
                                // is still added.
                                if (staffObject.has("id")) {
                                    s.setId(staffObject.getInt("id"));
                                }

                                if (staffObject.has("name")) {
                                    s.setName(staffObject.getString("name"));
                                }

                                staff.add(s);

                            }

                            // The search box is shown only for ten or more staff: 9 entries hide
                            // it and 10 show it.
                            if ( staff.size() < 10 ) {
                                etSearch.setVisibility(View.GONE);
                            } else {
                                etSearch.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();
                            // The pull-to-refresh spinner is cleared here and before each error alert.
                            mSwipeRefreshLayout.setRefreshing(false);

                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            utils.showErrorInAlert(SalesTeamActivity.this, "Server error", "There was a problem connecting to the server, please check your internet connection and try again.");
                        }
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                        utils.showErrorInAlert(SalesTeamActivity.this, "Server error", "There was a problem connecting to the server, please check your internet connection and try again.");
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    utils.showErrorInAlert(SalesTeamActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                }
            });
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            utils.showErrorInAlert(SalesTeamActivity.this,"No Internet", "This app requires an internet connection. Please connect and try again.");
        }

    }

}
