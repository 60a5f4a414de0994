/*
 * Runs a customer search from a search intent, lists the matching opportunities, and opens a
 * detail screen on tap. The query comes from the launching intent or a later one delivered to
 * onNewIntent; it is kept in searchQuery and sent as getOpportunities. The callback rebuilds the
 * customer list in place and refreshes the adapter. The adapter's watch-click hook reruns the same
 * query, and a tap opens OpportunityActivity for the chosen opportunity.
 */
package com.valbetix.a10cast;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valbetix.a10cast.Adapters.CustomerAdapter;
import com.valbetix.a10cast.Models.Customer;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchableActivity extends AppCompatActivity {

    /**
     * Last search text, reused when the adapter's watch hook triggers a reload.
     */
    private String searchQuery = "";
    private ListView listView;
    private ArrayList<Customer> customers;
    private CustomerAdapter adapter;
    private Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer);

        // Runs before customers and utils are assigned below, which is why loadData creates utils
        // itself when it is still null.
        handleIntent(getIntent());

        customers = new ArrayList<>();
        // The adapter shares the customers list, so in-place rebuilds in loadData show up after
        // notifyDataSetChanged.
        adapter = new CustomerAdapter(SearchableActivity.this, customers, false, true, 0);
        // When the adapter runs this hook, the list is fetched again with the current searchQuery.
        adapter.setOnWatchClick(new Runnable() {
            @Override
            public void run() {
                loadData(searchQuery);
            }
        });
        utils = new Utils();

        SwipeRefreshLayout layout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh is hidden on this screen; results change only through a new search or
        // the watch hook.
        layout.setVisibility(View.GONE);

        listView = findViewById(R.id.customerListView);
        listView.setAdapter(adapter);

        listView.setClickable(true);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                goDetails(i);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so it does nothing further and does not
                // fall through to the item click.
                return true;
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest search intent. handleIntent then replaces
        // the results with a fresh request.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents with any other action are ignored and load nothing.
        if ( Intent.ACTION_SEARCH.equals(intent.getAction()) ) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);

            loadData(searchQuery);
        }
    }

    /**
     * Sends getOpportunities with the query as param2 beside a fixed param1 and shows no progress
     * dialog. On success it replaces the list contents; without a network connection it only shows
     * an alert.
     */
    public void loadData( String query ) {

        if ( utils == null )
            utils = new Utils();

        if ( utils.isInternetAvailable(SearchableActivity.this) ) {

            final ExecuteMethod executeMethod = new ExecuteMethod(SearchableActivity.this);
            executeMethod.setMethod("getOpportunities");

            Map<String, String> parameters = new HashMap<>();
            parameters.put("param1", "7");
            parameters.put("param2", query);

            executeMethod.setParameters(parameters);

            executeMethod.executeWithCompletion(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = executeMethod.getResult();

                        if ( jsonObject.getString("status").equals("Success") ) {
                            JSONArray jsonArray = jsonObject.getJSONArray("customers");
                            customers.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is parsed in its own try, so one bad entry is
                                // dropped while the rest still load. For example, if the third of
                                // five has a non-numeric score, getInt throws and four customers
                                // are shown.
                                try {
                                    JSONObject customer = jsonArray.getJSONObject(i);
                                    Customer c = new Customer();


                                    if (customer.has("description")) {
                                        c.setDescription(customer.getString("description"));
                                    }

                                    if (customer.has("icp")) {
                                        c.setIcp(customer.getDouble("icp"));
                                    }

                                    if (customer.has("name")) {
                                        c.setName(customer.getString("name"));
                                    }

                                    if (customer.has("nudge")) {
                                        c.setNudge(customer.getString("nudge"));
                                    }

                                    if (customer.has("oppid")) {
                                        c.setOppid(customer.getInt("oppid"));
                                    }

                                    if (customer.has("owner")) {
                                        c.setOwner(customer.getString("owner"));
                                    }

                                    if (customer.has("score")) {
                                        c.setScore(customer.getInt("score"));
                                    }

                                    if (customer.has("updated")) {
                                        c.setUpdated(customer.getString("updated"));
                                    }

                                    if (customer.has("value")) {
                                        c.setValue(customer.getString("value"));
                                    }

                                    if ( customer.has("watched") ) {
                                        c.setWatched(customer.getBoolean("watched"));
                                    }

                                    customers.add(c);
                                } catch (Exception e) {}

                            }

                            // A non-success status leaves the previous results on screen with no
                            // message. A parse error or a connection failure shows the server
                            // error alert.
                            adapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        // Reached when status, the customers array or an element cannot be read
                        // from the reply.
                        utils.showErrorInAlert(SearchableActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    utils.showErrorInAlert(SearchableActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                }
            });

        } else {
            utils.showErrorInAlert(SearchableActivity.this,"No Internet", "This app requires an internet connection. Please connect and try again.");
        }

    }

    /**
     * Opens the detail screen for the tapped row, passing its oppid and name along with repId 0
     * and territory true.
     */
    private void goDetails( int position ) {
        Customer customer = (Customer) listView.getItemAtPosition(position);
        Intent intent = new Intent(SearchableActivity.this, OpportunityActivity.class);
        intent.putExtra("repId", 0);
        intent.putExtra("territory", true);
        intent.putExtra("oppid", customer.getOppid());
        intent.putExtra("customerName", customer.getName());

        startActivity(intent);
    }
}
