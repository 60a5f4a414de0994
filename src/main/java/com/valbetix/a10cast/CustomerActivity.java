/*
 * Sets the screen title from the launching intent's "title" extra, falling back to "Opportunities"
 * when the extra is absent. It also reads the variance, territory, orderOption and repId extras,
 * and on first creation places a CustomerFragment built from those four values into
 * fragment_holder.
 */
package com.valbetix.a10cast;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.valbetix.a10cast.Adapters.CustomerAdapter;
import com.valbetix.a10cast.Fragments.CustomerFragment;
import com.valbetix.a10cast.Models.Customer;
import com.valbetix.a10cast.Models.Question;
import com.valbetix.a10cast.supporting_files.Utils;

import java.util.ArrayList;

public class CustomerActivity extends AppCompatActivity {
    private Utils utils;
    private ListView listView;
    private CustomerAdapter adapter;
    private ArrayList<Question> downloadedQuestions;
    private ArrayList<Customer> customers;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Integer selectedCustomer;
    private Integer repId;
    private Integer orderOption;

    private Boolean variance;
    private Boolean territory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        utils = new Utils();
        if(getIntent().getStringExtra("title") != null){
            setTitle(getIntent().getStringExtra("title"));
        }else {
            setTitle("Opportunities");
        }
        // A missing boolean extra reads as false, and a missing int extra reads as 0.
        // FocusDealActivity's goOpportunities sends no repId, so screens opened from there get
        // repId 0.
        variance = getIntent().getBooleanExtra("variance", false);
        territory = getIntent().getBooleanExtra("territory", false);

        orderOption = getIntent().getIntExtra("orderOption", 0);
        repId = getIntent().getIntExtra("repId", 0);

        // A recreated activity gets its fragment back from the saved state.
        if(savedInstanceState != null){
            return;
        }
        // The fragment gets only these four values. Everything it shows is driven by them, not by
        // state held in this activity.
        CustomerFragment fragment = (CustomerFragment) CustomerFragment.newInstance(variance, territory, orderOption, repId);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction =  fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_holder, fragment);
        transaction.commit();
    }
}
