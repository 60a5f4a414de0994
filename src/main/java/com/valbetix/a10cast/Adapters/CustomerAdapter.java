/*
 * Binds each Customer to a recycled list row showing its name, description, owner, value with a
 * formatted close date, update time, two circular score gauges and a watch toggle. Rows keep an
 * ItemViewHolder as the view's tag. The holder adds the two TopCircleView gauges once per row and
 * initializes them after the row's first layout. A watch tap first checks the connection, then
 * sends a "setWatchList" request through ExecuteMethod with the opportunity id. On a "Success"
 * status it runs the Runnable given to setOnWatchClick; any other outcome shows an alert.
 */
package com.valbetix.a10cast.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbetix.a10cast.Models.Customer;
import com.valbetix.a10cast.R;
import com.valbetix.a10cast.Views.TopCircleView;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class CustomerAdapter extends ArrayAdapter<Customer> {
    /**
     * The same list is handed to ArrayAdapter in the constructor, and getView reads rows through
     * getItem.
     */
    private ArrayList<Customer> items;
    private Context mContext;
    private Boolean orderOption;
    /**
     * Must be non-null, because getView unboxes it. A positive value hides the owner name, and
     * together with territory it decides whether the watch button shows.
     */
    private Integer repId;
    /**
     * territory must be non-null, because getView unboxes it in the watch button test.
     */
    private Boolean variance, territory;

    /**
     * Run only after the server confirms a watch request; when null, a successful request has no
     * further effect here. The adapter never changes the item's watched flag or icon itself: the
     * icon follows getWatched() the next time the row is bound.
     */
    private Runnable onWatchClick;
    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates its own layout instead of
     * using the base class's.
     */
    public CustomerAdapter(Context mContext, ArrayList<Customer> items, Boolean variance,Boolean territory, Integer repId) {
        super(mContext, 0, items);
        this.mContext = mContext;
        this.items=items;
        this.variance=variance;
        this.territory=territory;
        this.repId = repId;

    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Customer item = getItem(position);
        ItemViewHolder holder;
        // A row is inflated and tagged only on first use, and recycled rows reuse the tagged
        // holder. For that reason every view touched below is set in both branches of each
        // condition, so no text, icon or visibility is left over from the customer the row showed
        // before.
        if(convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.list_item_customer,parent,false);
            holder=new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder=(ItemViewHolder) convertView.getTag();
        }


        // Concatenating with an empty string turns the name into text; a null name is shown as
        // "null".
        holder.titleText.setText(""+item.getName());
        holder.descriptionText.setText(item.getDescription());
        holder.nameText.setText(item.getOwner());
        if(item.getClosedate()!=null) {
            // The close date is parsed with this pattern and shown as day-abbreviated month-year
            // after the value, separated by a comma. On a ParseException the value is shown alone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
            Date closeDate = null;
            try {
                closeDate = sdf.parse(item.getClosedate());
                // Both date formats use the default locale, so the month abbreviation follows the
                // device language.
                String date = new SimpleDateFormat("dd-MMM-yyyy").format(closeDate);

                holder.valueText.setText(item.getValue() + ", " + date);
            } catch (ParseException e) {
                e.printStackTrace();
                holder.valueText.setText(item.getValue());
            }
        }
        else{
            holder.valueText.setText(item.getValue());
        }
        holder.timeText.setText(item.getUpdated());

        // The icon is chosen on every bind so that a recycled row never keeps another customer's
        // watch state.
        if(item.getWatched()){
            holder.watchButton.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.eye_on));
        }
        else{
            holder.watchButton.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.eye));
        }

        // The listener is replaced on every bind and captures the final item, so a tap always acts
        // on the customer the row currently shows.
        holder.watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Utils utils=new Utils();
                // Without a connection no request is made and the "No internet" alert is shown
                // instead.
                if(utils.isInternetAvailable(getContext())) {
                    final ExecuteMethod exe = new ExecuteMethod(getContext());
                    exe.setMethod("setWatchList");
                    exe.setTypeId(item.getOppid() + "");
                    // Takes a completion Runnable and a second Runnable. The second shows the same
                    // server error alert as a failed status.
                    exe.executeWithCompletion(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The status must equal "Success" exactly, including case. A
                                // result without a "status" key makes getString throw
                                // JSONException, which is caught below and shows the same alert.
                                if(exe.getResult().getString("status").equals("Success")){
                                    if(onWatchClick!=null)
                                        onWatchClick.run();
                                }
                                else{
                                    utils.showErrorInAlert(getContext(),"Server error","There was an error when attempting to connect to the server, please try again");
                                }
                            }
                            catch (JSONException jsonEx){
                                jsonEx.printStackTrace();
                                utils.showErrorInAlert(getContext(),"Server error","There was an error when attempting to connect to the server, please try again");
                            }

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            utils.showErrorInAlert(getContext(),"Server error","There was an error when attempting to connect to the server, please try again");
                        }
                    });
                }
                else{
                    utils.showErrorInAlert(getContext(),"No internet","Phone couldn't connect to the internet, please check your connection and try again");
                }
            }
        });
        // For example, territory false with repId 0 hides the button, while territory true, or any
        // repId above 0 such as 3, shows it.
        if(!territory && repId <=0)
            holder.watchButton.setVisibility(View.GONE);
        else
            holder.watchButton.setVisibility(View.VISIBLE);

        // When shown, the owner text set earlier is overwritten with the owner followed by a
        // space.
        if(repId>0)
            holder.nameText.setVisibility(View.GONE);
        else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(item.getOwner()+" ");
        }
        // A null ICP score shows "?" in the total and an empty circle.
        if(item.getIcp()!=null) {
            // The gauge and the total both use the rounded score, so 2.6 shows as 3 in each.
            holder.icpView.setValues(Math.round(item.getIcp()));
            holder.icpTotal.setText(""+Math.round(item.getIcp()));
            
        }
        else{
            holder.icpTotal.setText("?");
            holder.icpView.setValues(0);
        }

        // The gauge gets the rounded score but the total shows the raw value, so a score of 2.6
        // gives a gauge of 3 and the text "2.6".
        holder.dealView.setValues(Math.round(item.getScore()));
        holder.dealTotal.setText(""+item.getScore());
        // The match is exact and case-sensitive, and getNudge must not return null. The background
        // is set in both branches so that recycled rows are reset to white.
        if(item.getNudge().equals("Yes")){
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.lightRed));
            holder.nudgeImage.setVisibility(View.GONE);
        }
        else{
            convertView.setBackgroundColor(Color.WHITE);
            holder.nudgeImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    public Runnable getOnWatchClick() {
        return onWatchClick;
    }

    /**
     * Set by the owner of the list; it replaces any earlier callback.
     */
    public void setOnWatchClick(Runnable onWatchClick) {
        this.onWatchClick = onWatchClick;
    }




    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    private class ItemViewHolder{
        private TextView titleText,descriptionText,nameText,valueText,timeText,dealTotal,icpTotal;
        private ImageButton watchButton;
        
        private RelativeLayout icpScoreLayout;
        private TopCircleView icpView;

        private RelativeLayout dealScoreLayout;
        private TopCircleView dealView;
        
        private ImageView nudgeImage;
        
        private ItemViewHolder(final View row) {
            titleText=row.findViewById(R.id.titleText);
            descriptionText=row.findViewById(R.id.descriptionText);
            nameText=row.findViewById(R.id.nameText);
            valueText=row.findViewById(R.id.valueText);
            timeText=row.findViewById(R.id.timeText);
            watchButton=row.findViewById(R.id.watchButton);
            icpScoreLayout=row.findViewById(R.id.icpScoreLayout);

            // Each holder adds its own gauge to the row's container, so a gauge is created once
            // per inflated row, not once per bind.
            icpView=new TopCircleView(getContext(),0,3);
            icpScoreLayout.addView(icpView);

            dealScoreLayout=row.findViewById(R.id.dealScoreLayout);
            dealView=new TopCircleView(getContext(),0,3);
            dealScoreLayout.addView(dealView);
            
            icpTotal=row.findViewById(R.id.icpTotal);
            dealTotal=row.findViewById(R.id.dealTotal);
            nudgeImage=row.findViewById(R.id.nudgeImage);

            // The listener removes itself on first call, so both gauges are initialized once per
            // row, after the row has been laid out; setValues calls made during binding can come
            // before this.
            row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    row.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    dealView.init();
                    icpView.init();
                }
            });
        }
    }
}
