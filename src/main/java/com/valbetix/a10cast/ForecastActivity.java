/*
 * Shows "My Sales Index" and, on first creation, adds a ForecastFragment for the "userId" extra
 * into fragment_holder. A missing extra gives userId 0.
 */
package com.valbetix.a10cast;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.valbetix.a10cast.Fragments.ForecastFragment;

public class ForecastActivity extends AppCompatActivity {
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);
        setTitle("My Sales Index");
        userId = getIntent().getIntExtra("userId", 0);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        // The second argument is the heading text handed to the fragment alongside the user id.
        ForecastFragment fragment = (ForecastFragment) ForecastFragment.newInstance(userId, "My Sales Index History:");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction =  fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_holder, fragment);
        transaction.commit();
    }
}
