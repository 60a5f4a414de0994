/*
 * Shows a pull-to-refresh list of customer opportunities downloaded from the "getOpportunities"
 * server method, and sends taps on its rows to a scoring screen or a detail screen. The four
 * values stored by newInstance set the mode. They decide which request parameters loadData sends,
 * which flags the adapter gets, and whether a tap opens questions or details. loadData is the only
 * reload path. It runs from onCreate, pull-to-refresh, the adapter's watch callback and a
 * successful return from a questions screen. On each successful load it empties the shared
 * customers list, refills it from the JSON response, notifies the adapter and stops the refresh
 * spinner.
 */
package com.valbetix.a10cast.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valbetix.a10cast.Adapters.CustomerAdapter;
import com.valbetix.a10cast.ICPQuestionsActivity;
import com.valbetix.a10cast.Models.Customer;
import com.valbetix.a10cast.Models.Question;
import com.valbetix.a10cast.OpportunityActivity;
import com.valbetix.a10cast.QuestionsActivity;
import com.valbetix.a10cast.R;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CustomerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CustomerFragment extends Fragment {
    /**
     * Mode flags read back from the fragment arguments in onCreate. When loadData picks request
     * parameters, variance comes before territory, and territory comes before a positive repId.
     */
    private Boolean variance;
    private Boolean territory;
    private Integer orderOption;
    private Integer repId;
    private int page;
    private String title;
    private ListView listView;
    private CustomerAdapter adapter;
    /**
     * Refilled in place by loadData and passed to the adapter in onCreateView, so a reload must
     * keep this same list object rather than assign a new one.
     */
    private ArrayList<Customer> customers;
    private Integer selectedCustomer;
    private ArrayList<Question> downloadedQuestions;
    private Utils utils;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Stores the mode in the arguments Bundle so that onCreate can read it back after the system
     * re-creates the fragment; orderOption and repId are unboxed by putInt, so neither may be
     * null.
     */
    public static Fragment newInstance(Boolean variance,Boolean territory, Integer orderOption,Integer repId) {
        CustomerFragment fragment = new CustomerFragment();
        Bundle args = new Bundle();
        args.putInt("orderOption", orderOption);
        args.putBoolean("territory", territory);
        args.putInt("repId", repId);
        args.putBoolean("variance",variance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The defaults apply only when a key is absent, which happens only if the arguments were
        // not built by newInstance.
        variance = getArguments().getBoolean("variance",false);
        territory = getArguments().getBoolean("territory",false);
        orderOption = getArguments().getInt("orderOption",0);
        repId = getArguments().getInt("repId",0);
        utils = new Utils();
        // Starts the first download as soon as the mode is known.
        loadData();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_customer, container, false);
        // A view rebuilt without a new onCreate keeps the customers already loaded.
        if(customers == null) customers = new ArrayList<>();
        // The adapter gets the shared customers list and the same mode values that loadData and
        // the click routing use.
        adapter = new CustomerAdapter(this.getContext(),customers,variance,territory,repId);
        // Toggling a watch in a row reloads the whole list from the server rather than updating
        // that one row.
        adapter.setOnWatchClick(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData();
                    }
                }
        );

        LayoutInflater layoutInflater = getLayoutInflater();
        View header = layoutInflater.inflate(R.layout.customer_header_view, null);

        listView = view.findViewById(R.id.customerListView);
        listView.setAdapter(adapter);
        // The header takes list position 0, so tap positions are one ahead of indexes in
        // customers; getItemAtPosition allows for this and returns null for the header itself.
        listView.addHeaderView(header);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap opens the question flow only in the default mode, that is territory
                // false and repId zero or less; with territory false and repId 7 it opens details
                // instead.
                if(!territory && repId <= 0){
                    goQuestions(position);
                }else{
                    goDetails(position);
                }
            }
        });
        // A long press always opens details whatever the mode, and returning true consumes the
        // event so no plain click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                goDetails(position);
                return true;
            }
        });




        return view;
    }


    private void goDetails(int position){
        // Null for the header row, which the check below skips.
        Customer customer = (Customer) listView.getItemAtPosition(position);
        if(customer != null){
            Intent intent = new Intent(getActivity(), OpportunityActivity.class);
            // Passes the mode on to the detail screen together with the row's opportunity id and
            // name.
            intent.putExtra("repId",repId);
            intent.putExtra("territory",territory);
            intent.putExtra("oppid",customer.getOppid());
            intent.putExtra("customerName",customer.getName());
            startActivity(intent);
        }
    }

    private void goQuestions(int position){
        Customer customer = (Customer) listView.getItemAtPosition(position);
        // the header row has no customer behind it
        if(customer == null){
            return;
        }
        //if customer has icp score show format 1, else show format 2
        if(customer.getIcp() != null && customer.getIcp() > 0){
            // Both branches send the same extras and request code 1, so only the target activity
            // differs; an icp that is null, zero or negative takes the ICPQuestionsActivity
            // branch.
            Intent intent = new Intent(getActivity(), QuestionsActivity.class);
            intent.putExtra("customerId",customer.getOppid());
            intent.putExtra("startTotal",customer.getScore());
            intent.putExtra("customerName",customer.getName());
            startActivityForResult(intent,1);
        }else{
            Intent intent = new Intent(getActivity(), ICPQuestionsActivity.class);
            intent.putExtra("customerId",customer.getOppid());
            intent.putExtra("startTotal",customer.getScore());
            intent.putExtra("customerName",customer.getName());
            startActivityForResult(intent,1);
        }
    }

    //called when return from questions activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so results from either questions activity are handled
        // alike; a cancelled result does nothing.
        if(resultCode == Activity.RESULT_OK){
            String startTotal = data.getStringExtra("startTotal");
            String endTotal = data.getStringExtra("endTotal");
            String customerName = data.getStringExtra("customerName");
            // The toast and the reload happen only when all three extras are non-empty; with
            // startTotal "40" and endTotal "55" the message ends "has changed from 40 to 55".
            if(startTotal.length() > 0 && endTotal.length() > 0 && customerName.length()>0){
                String message = customerName + "'s score has changed from " + startTotal + " to " + endTotal;
                Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
                toast.show();
                loadData();
            }
        }
    }

    public void loadData(){
        // Without a connection no request is made; the else branch stops any spinner and shows an
        // alert.
        if(utils.isInternetAvailable(getContext())){
            final ExecuteMethod executeMethod = new ExecuteMethod(getContext());
            executeMethod.setMethod("getOpportunities");
            Map<String,String> parameters = new HashMap<String, String>();
            // Only one branch applies: with variance and territory both true only screen "VAR" is
            // sent, and with both false and repId 0 the parameter map stays empty.
            if(variance){
                parameters.put("screen","VAR");
            }else if(territory){
                parameters.put("screen","SalesMgr");
                // Parameters are strings, so an orderOption of 2 is sent as "2".
                parameters.put("param1",orderOption+"");

            }else if(repId > 0){
                parameters.put("screen","SalesMgr");
                parameters.put("param2",repId+"");
            }
            executeMethod.setParameters(parameters);
            // The progress indicator is set up before the request starts; the first runnable below
            // handles a completed response and the second a failed request.
            executeMethod.showProgress(getActivity(),"Loading Opportunities");
            executeMethod.executeWithCompletion(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject result = executeMethod.getResult();
                                // Any status other than exactly "Success" is reported as a server
                                // error and the current list is left as it is.
                                if(result.getString("status").equals("Success")){
                                    if(result.has("customers")){
                                        JSONArray items = new JSONArray();
                                        try{
                                            items = result.getJSONArray("customers");
                                        }catch (Exception e){
                                            adapter.notifyDataSetChanged();
                                            mSwipeRefreshLayout.setRefreshing(false);
                                            return;
                                        }
                                        // Cleared only after a valid array is in hand, so the
                                        // early exit above keeps the previous rows; an empty array
                                        // does empty the list.
                                        customers.clear();
                                        for (int i = 0; i < items.length(); i++) {
                                            try {
                                                JSONObject item = items.getJSONObject(i);
                                                Customer customer = new Customer();
                                                // Each field is set only when its key is present, so
                                                // absent keys leave that Customer field at whatever
                                                // the Customer class starts it with.
                                                if(item.has("description")){
                                                    customer.setDescription(item.getString("description"));
                                                }
                                                if(item.has("icp")){
                                                    customer.setIcp(item.getDouble("icp"));
                                                }
                                                if(item.has("name")){
                                                    customer.setName(item.getString("name"));
                                                }
                                                if(item.has("nudge")){
                                                    customer.setNudge(item.getString("nudge"));
                                                }
                                                if(item.has("oppid")){
                                                    // getInt also accepts numeric strings; a value that
                                                    // cannot be converted throws, and the catch below
                                                    // then drops the whole item.
                                                    customer.setOppid(item.getInt("oppid"));
                                                }
                                                if(item.has("owner")){
                                                    customer.setOwner(item.getString("owner"));
                                                }
                                                if(item.has("score")){
                                                    customer.setScore(item.getInt("score"));
                                                }
                                                if(item.has("updated")){
                                                    customer.setUpdated(item.getString("updated"));
                                                }
                                                if(item.has("value")){
                                                    customer.setValue(item.getString("value"));
                                                }
                                                if(item.has("watched")){
                                                    customer.setWatched(item.getBoolean("watched"));
                                                }
                                                if(item.has("closeDate")){
                                                    customer.setClosedate(item.getString("closeDate"));
                                                }

                                                // Reached only if every present field converted, so
                                                // a partly bad item is skipped rather than added
                                                // half-filled.
                                                customers.add(customer);
                                            }catch (Exception e){

                                            }
                                        }
                                    }
                                    // This runs for any Success response, including one without
                                    // "customers", and it stops the pull-to-refresh spinner, as
                                    // every error path does too.
                                    adapter.notifyDataSetChanged();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }else{
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    utils.showErrorInAlert(getContext(),"Server error","There was a problem connecting to the server, please check your internet connection and try again.");
                                }

                            } catch (JSONException e) {
                                // A JSONException here, for example from a missing "status" key,
                                // is handled the same way as a non-success status.
                                e.printStackTrace();
                                mSwipeRefreshLayout.setRefreshing(false);
                                utils.showErrorInAlert(getContext(),"Server error","There was a problem connecting to the server, please check your internet connection and try again.");
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs when the request itself fails; the list is left unchanged and
                            // only the spinner stops.
                            mSwipeRefreshLayout.setRefreshing(false);
                            utils.showErrorInAlert(getContext(),"Server error","There was an error when attempting to connect to the server, please try again");
                        }
                    }
            );



        }else{
            // The first load runs from onCreate, before the view and its refresh layout exist.
            if(mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
            // Shown on every offline attempt, including the first load from onCreate and each
            // pull-to-refresh.
            utils.showErrorInAlert(getContext(),"No Internet","This app requires an internet connection. Please connect and try again.");
        }
    }

}
