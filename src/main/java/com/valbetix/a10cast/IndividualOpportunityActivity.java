/*
 * Shows one user's data in two swipeable pages: the first holds that user's opportunities in a
 * CustomerFragment, the second a ForecastFragment with the sales index history. Both pages get the
 * userId passed in the intent. The opportunities fragment is also kept in a static field, which
 * getCustomerFragment exposes to other code.
 */
package com.valbetix.a10cast;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.valbetix.a10cast.Fragments.CustomerFragment;
import com.valbetix.a10cast.Fragments.ForecastFragment;

public class IndividualOpportunityActivity extends AppCompatActivity{

    private TabLayout tabLayout;
    private Integer userId;
    private String userName;

    FragmentPagerAdapter adapterViewPager;

    /**
     * Static, so it is shared by every instance of this activity; it stays null until the pager
     * has created or restored page 0, and it is updated in both getItem and instantiateItem.
     */
    private static CustomerFragment customerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_opportunity);

        userId = getIntent().getIntExtra("userId",0);
        userName = getIntent().getStringExtra("userName");

        ViewPager vpPager = findViewById(R.id.vpPager);
        // The adapter keeps its own copy of userId, since it is a static nested class and cannot
        // read the activity's field.
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), userId);
        vpPager.setAdapter(adapterViewPager);

        setTitle(userName);

        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private Integer userId;
        public MyPagerAdapter(FragmentManager fragmentManager, Integer userId) {
            super(fragmentManager);
            this.userId = userId;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            // Must match the number of cases handled in getItem and getPageTitle.
            return 2;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    customerFragment = (CustomerFragment) CustomerFragment.newInstance(false, false, 0, userId);
                    return customerFragment;
                case 1:
                    return ForecastFragment.newInstance(userId, "Sales Index History:");
                default:
                    return null;
            }
        }

        // Keeps the opportunities page that the pager shows, also when it was restored without
        // getItem
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                customerFragment = (CustomerFragment) item;
            }
            return item;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Opportunities";
                case 1:
                    return "Sales Index";
                default:
                    return null;
            }
        }

    }

    /**
     * May return null before page 0 exists, and, being static, can still hold the fragment of an
     * earlier instance of this screen.
     */
    public static CustomerFragment getCustomerFragment() {
        return customerFragment;
    }
}
