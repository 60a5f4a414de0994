/*
 * Shows a list of Notification objects, each row holding the message and, when present, a value.
 * Every row uses one layout and one holder type, and bindings are read from the list by position.
 */
package com.valbetix.a10cast.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbetix.a10cast.Models.Notification;
import com.valbetix.a10cast.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Notification> notifications;
    private Context context;
    /**
     * Keeps a reference to the caller's list, so later changes appear only after the adapter is
     * notified.
     */
    public NotificationAdapter(Context context, ArrayList<Notification> items) {
        this.notifications=items;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_notification,parent,false);
        return new NotificationHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Notification note = notifications.get(position);
        NotificationHolder noteHolder = (NotificationHolder)holder;
        // The value view is set visible again when a value exists, so a recycled row that hid it
        // for an earlier notification shows it again.
        if(note.getValue() != null){
            // Concatenating with an empty string turns the value into text for setText.
            noteHolder.valueText.setText(""+note.getValue());
            noteHolder.valueText.setVisibility(View.VISIBLE);
        }else{
            noteHolder.valueText.setVisibility(View.GONE);
        }
        noteHolder.notificationText.setText(note.getMessage());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    private class NotificationHolder extends RecyclerView.ViewHolder{
        private TextView valueText,notificationText;
        private NotificationHolder(View row){
            super(row);
            valueText = row.findViewById(R.id.valueText);
            notificationText = row.findViewById(R.id.notificationText);
        }
    }
}
