/*
 * Lists staff names and narrows them by typed text. items holds the full list and filteredItems
 * what is shown. getCount, getItem and getView all read filteredItems, so the base ArrayAdapter's
 * own storage is bypassed for display. The Filter from getFilter builds a new match list in
 * performFiltering; publishResults then swaps it in and notifies the view.
 */
package com.valbetix.a10cast.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valbetix.a10cast.Models.Staff;
import com.valbetix.a10cast.R;

import java.util.ArrayList;

public class SalesTeamAdapter extends ArrayAdapter<Staff> implements Filterable {
    /**
     * Full, unfiltered list; the caller's list itself, not a copy.
     */
    private ArrayList<Staff> items;
    /**
     * Starts as the same list object as items, so every staff member is shown until a filter runs.
     */
    private ArrayList<Staff> filteredItems;
    LayoutInflater inflater;

    public SalesTeamAdapter(Context context, ArrayList<Staff> items) {
        super(context, 0, items);
        this.items=items;
        this.filteredItems = items;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Staff item = getItem(position);
        ItemViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.list_item_sales_team,parent,false);
            holder=new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder=(ItemViewHolder) convertView.getTag();
        }

        // A null name leaves the text view as it is.
        if(item.getName()!=null)
            holder.nameText.setText(item.getName());

        return convertView;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Staff getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the current filtered list, so it changes whenever the
        // filter changes.
        return position;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; it reads and replaces the adapter's fields directly.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList<Staff> in
                // values.
                filteredItems = (ArrayList<Staff>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Staff> filterResultsData = new ArrayList<>();

                // If items was ever null, it is rebuilt from a copy of the shown list before
                // matching.
                if(items == null) items = new ArrayList<>(filteredItems);

                // With no text, the full list object itself is returned, so clearing the search
                // shows every staff member again.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = items.size();
                    results.values = items;
                } else {
                    // Matching is a case-insensitive substring test using the default locale. For
                    // example, "an" matches both "Ann" and "Dan". A staff member without a name
                    // matches no text.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < items.size(); i++) {
                        String data = items.get(i).getName();
                        if (data != null && data.toLowerCase().contains(constraint.toString())) {
                            filterResultsData.add(items.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = filterResultsData.size();
                    results.values = filterResultsData;
                }
                return results;
            }
        };
    }

    private class ItemViewHolder{
        private TextView nameText;
        private ItemViewHolder(final View row){
            nameText=row.findViewById(R.id.nameText);
        }
    }
}
