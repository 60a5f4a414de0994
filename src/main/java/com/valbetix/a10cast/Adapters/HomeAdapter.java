/*
 * Builds the home screen as a list of button panels, one for each page name in the list. A name's
 * view type picks the layout and holder class in onCreateViewHolder. onBindViewHolder then points
 * the holder's buttons at activities, or at the Runnable given to setOnVarianceSelected.
 * "opportunities" and "salesRep" share one panel; for the customer list, only "salesRep" adds a
 * "repId" extra of 0 to the intent.
 */
package com.valbetix.a10cast.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valbetix.a10cast.CustomerActivity;
import com.valbetix.a10cast.FocusDealActivity;
import com.valbetix.a10cast.ForecastActivity;
import com.valbetix.a10cast.R;
import com.valbetix.a10cast.SalesTeamActivity;

import java.util.ArrayList;

/**
 * Home screen list whose view type follows the page's name: "sales" is type 1, the others type 0.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Page names, read by position in getItemViewType, onBindViewHolder and getItemCount.
     */
    private ArrayList<String> items;
    private Context context;
    /**
     * Run by the variance button of either opportunity panel; when null, the tap does nothing.
     */
    private Runnable onVarianceSelected;
    private boolean salesManager;
    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it are shown
     * only after the adapter is notified.
     */
    public HomeAdapter(Context context, ArrayList<String> items, boolean salesManager) {
        this.items=items;
        this.context=context;
        this.salesManager=salesManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only view types 0 and 1 have a layout: type 0 gets the opportunities layout, type 1 the
        // sales layout, and any other type gets no holder.
        switch (viewType){
            case 0:
                view= LayoutInflater.from(context).inflate(R.layout.list_opportunities,parent,false);
                return new OpportunityHolder(view);
            case 1:
                view= LayoutInflater.from(context).inflate(R.layout.list_sales,parent,false);
                return new SalesHolder(view);
        }
        return null;
    }

    public Runnable getOnVarianceSelected() {
        return onVarianceSelected;
    }

    public void setOnVarianceSelected(Runnable onVarianceSelected) {
        this.onVarianceSelected = onVarianceSelected;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The string picks the bindings and the cast. "opportunities" and "salesRep" need an
        // OpportunityHolder and "sales" a SalesHolder, which getItemViewType gives them wherever
        // they stand.
        String item=items.get(position);
        // Names are compared exactly and with case. A name that matches none of the three leaves
        // the holder's buttons without new listeners. Listeners are assigned on every bind so that
        // a recycled holder never keeps the targets of another panel.
        if(item.equals("opportunities")){
            OpportunityHolder opportunityHolder=(OpportunityHolder)holder;
            opportunityHolder.opportunityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This intent carries no extras, unlike the customer intent in the "salesRep"
                    // branch.
                    Intent intent=new Intent(context,CustomerActivity.class);
                    context.startActivity(intent);
                }
            });
            opportunityHolder.forecastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,ForecastActivity.class);
                    context.startActivity(intent);
                }
            });
            opportunityHolder.varianceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onVarianceSelected!=null)
                        onVarianceSelected.run();
                }
            });
        }
        else if(item.equals("sales")){
            // Each button starts its activity from the adapter's context with no extras.
            SalesHolder salesHolder=(SalesHolder)holder;
            salesHolder.territoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,FocusDealActivity.class);
                    context.startActivity(intent);
                }
            });
            salesHolder.individualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,SalesTeamActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        else if(item.equals("salesRep")){
            OpportunityHolder opportunityHolder=(OpportunityHolder)holder;
            opportunityHolder.opportunityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,CustomerActivity.class);
                    // The only difference from the "opportunities" panel: the customer list is
                    // opened with a "repId" extra of 0.
                    intent.putExtra("repId",0);
                    context.startActivity(intent);
                }
            });
            opportunityHolder.forecastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,ForecastActivity.class);
                    context.startActivity(intent);
                }
            });
            opportunityHolder.varianceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onVarianceSelected!=null)
                        onVarianceSelected.run();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item string, not its position, picks the layout.
        return items.get(position).equals("sales") ? 1 : 0;
    }
    /**
     * Holds the three buttons shared by the "opportunities" and "salesRep" panels, looked up once
     * per inflated view.
     */
    private class OpportunityHolder extends RecyclerView.ViewHolder {
        private Button opportunityButton,forecastButton,varianceButton;
        private OpportunityHolder(View view){
            super(view);
            opportunityButton=view.findViewById(R.id.opportunityButton);
            forecastButton=view.findViewById(R.id.forecastButton);
            varianceButton=view.findViewById(R.id.varianceButton);
        }
    }

    /**
     * Holds the two buttons of the "sales" panel.
     */
    private class SalesHolder extends RecyclerView.ViewHolder {
        private Button territoryButton,individualButton;
        private SalesHolder(View view){
            super(view);
            territoryButton=view.findViewById(R.id.territoryButton);
            individualButton=view.findViewById(R.id.individualButton);
        }
    }


}
