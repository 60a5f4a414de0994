/*
 * Search screen for deals. Each of six buttons opens CustomerActivity with a fixed order number
 * and title. The search menu item opens a dialog whose list is refilled from the
 * "getOpportunities" method as the user types. openDialog creates the shared filterText,
 * customers, adapter and listView fields. loadData and goDetails read those fields, so they may
 * run only after openDialog has been called. Tapping or long-pressing a row opens
 * OpportunityActivity for that row's oppid.
 */
package com.valbetix.a10cast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valbetix.a10cast.Adapters.CustomerAdapter;
import com.valbetix.a10cast.Models.Customer;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusDealActivity extends AppCompatActivity {
    private EditText filterText;
    private ListView listView;
    private CustomerAdapter adapter;
    private ArrayList<Customer> customers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_deal);
        setTitle("Filter Deals");
        Button valueButton = findViewById(R.id.valueButton);

        // The six buttons pass order numbers 1 to 6 with matching titles. For example, Value sends
        // orderOption 1 with the title "Value", and Focus Deals sends 6 with "Focus Deals".
        valueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOpportunities(1, "Value");
            }
        });

        Button closedDateButton = findViewById(R.id.dateButton);
        closedDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOpportunities(2, "Close Date");
            }
        });

        Button nameButton = findViewById(R.id.nameButton);
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOpportunities(3, "Name");
            }
        });

        Button watchButton = findViewById(R.id.watchButton);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOpportunities(4, "Watch");
            }
        });

        Button icpButton = findViewById(R.id.icpButton);
        icpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOpportunities(5, "Deal Match");
            }
        });

        Button focusButton = findViewById(R.id.focusButton);
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOpportunities(6, "Focus Deals");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only search_button is handled here. Every selection, that one included, is still passed
        // to the superclass.
        if(id == R.id.search_button){
            openDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The position indexes the dialog's list, so the Customer comes from the current customers
     * rows. The intent always carries repId 0 and territory true, plus that row's oppid and name.
     */
    private void goDetails(int position)
    {
        Customer selectedCustomer = (Customer) listView.getItemAtPosition(position);

        Intent intent = new Intent(this, OpportunityActivity.class);
        intent.putExtra("repId", 0);
        intent.putExtra("territory", true);
        intent.putExtra("oppid", selectedCustomer.getOppid());
        intent.putExtra("customerName", selectedCustomer.getName());
        startActivity(intent);
    }

    /**
     * Each call replaces customers, adapter, listView and filterText with new instances. Later
     * loadData responses therefore fill the list of the most recently opened dialog.
     */
    private void openDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_customers);
        customers = new ArrayList<>();
        adapter = new CustomerAdapter(this, customers, false, true, 0);
        // A watch tap in a row reruns the search with the current filter text, so the rows are
        // reloaded from the server.
        adapter.setOnWatchClick(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });

        listView = dialog.findViewById(R.id.lstCustomers);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goDetails(position);
            }
        });

        // Long-press does the same as a tap. Returning true consumes the event, so a click is not
        // also delivered.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                goDetails(i);
                return true;
            }
        });

        filterText = dialog.findViewById(R.id.manualEntry);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves text starts a new request. Clearing the field empties the
                // list locally without contacting the server.
                if(filterText.getText().length() > 0){
                    loadData();
                }else{
                    customers.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The soft keyboard is forced open so typing can begin as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }

    /**
     * Does nothing when no connection is available. The failure callback is empty, so a failed
     * request also changes nothing on screen.
     */
    public void loadData()
    {
        Utils utils = new Utils();

        if(utils.isInternetAvailable(this)){
            final ExecuteMethod executeMethod = new ExecuteMethod(this);
            executeMethod.setMethod("getOpportunities");
            // The text at request time is kept so the callback can tell whether the user has typed
            // since. Example: a response for "ab" arriving after the field reads "abc" is ignored.
            final String sentText = filterText.getText().toString();

            Map<String, String> params = new HashMap<String, String>();
            params.put("param1", "7");
            try {
                // The filter is URL-encoded as UTF-8. For example, "big deal" is sent as
                // "big+deal".
                params.put("param2", URLEncoder.encode(filterText.getText().toString(), "UTF-8"));
            } catch (Exception e) {

            }
            params.put("screen", "SalesMgr");
            executeMethod.setParameters(params);

            executeMethod.executeWithCompletion(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject response = executeMethod.getResult();
                        // A status other than "Success", or a response to text that has since
                        // changed, leaves the current rows unchanged. The list is cleared only
                        // once a successful response has arrived.
                        if (response.getString("status").equals("Success") && sentText.equals(filterText.getText().toString())) {
                            JSONArray customerArray = response.getJSONArray("customers");
                            customers.clear();
                            // Each field is set only when its key is present, so absent keys keep
                            // the Customer defaults. A row whose value has the wrong type throws,
                            // is skipped, and the loop continues with the next row.
                            for (int i = 0; i < customerArray.length(); i++) {
                                try {
                                    JSONObject customerObject = customerArray.getJSONObject(i);
                                    Customer customer = new Customer();

                                    if (customerObject.has("description"))
                                        customer.setDescription(customerObject.getString("description"));

                                    if (customerObject.has("icp"))
                                        customer.setIcp(customerObject.getDouble("icp"));

                                    if (customerObject.has("name"))
                                        customer.setName(customerObject.getString("name"));

                                    if (customerObject.has("nudge"))
                                        customer.setNudge(customerObject.getString("nudge"));

                                    if (customerObject.has("oppid"))
                                        customer.setOppid(customerObject.getInt("oppid"));

                                    if (customerObject.has("owner"))
                                        customer.setOwner(customerObject.getString("owner"));

                                    if (customerObject.has("score"))
                                        customer.setScore(customerObject.getInt("score"));

                                    if (customerObject.has("updated"))
                                        customer.setUpdated(customerObject.getString("updated"));

                                    if (customerObject.has("value"))
                                        customer.setValue(customerObject.getString("value"));

                                    if (customerObject.has("watched"))
                                        customer.setWatched(customerObject.getBoolean("watched"));

                                    customers.add(customer);
                                } catch (Exception e) {

                                }
                            }
                            // The adapter is notified once, after all rows are added, so the list
                            // redraws a single time per response.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Always sends territory true and variance false and no repId, so CustomerActivity reads repId
     * as 0. The order number becomes its orderOption extra.
     */
    private void goOpportunities(int order, String title)
    {
        Intent intent = new Intent(this, CustomerActivity.class);
        intent.putExtra("territory", true);
        intent.putExtra("orderOption", order);
        intent.putExtra("variance", false);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
