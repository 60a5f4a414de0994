/*
 * Builds the analytics screen for one sales opportunity. onCreate reads ids and a customer name
 * from the launching intent, creates the score circles, sparkline view, fill circles and radar
 * chart, and then requests the opportunity details from the server. The load callback parses the
 * JSON reply into an Opportunity held in a field, and redrawViews copies that object's values into
 * every view. The same redraw runs again after a successful watch-list toggle. The nudge, watch,
 * details and menu requests share one pattern: check connectivity, configure an ExecuteMethod with
 * a method name, show progress, then handle a "Success" status, any other status, a JSON error and
 * the failure callback separately.
 */
package com.valbetix.a10cast;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.valbetix.a10cast.Models.Opportunity;
import com.valbetix.a10cast.Views.FillCircle;
import com.valbetix.a10cast.Views.LineView;
import com.valbetix.a10cast.Views.TopCircleView;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed opportunity lives in a field so that the button callbacks and redrawViews share it.
 * It stays null until a details reply has been accepted and parsing has started.
 */
public class OpportunityActivity extends AppCompatActivity {

    private int userId;
    private Utils utils;
    /**
     * repId and oppId come from intent extras that default to 0. oppId is sent as the type id of
     * the nudge, watch and details requests.
     */
    private Integer repId, oppId;
    /**
     * Read from the intent with a default of false. Together with repId it decides whether the
     * nudge and watch buttons are shown.
     */
    private Boolean territory;
    private Opportunity opportunity;

    /*views*/
    private TextView nameText, valueTextView, icpTotal, dealTotal, directionText, closeTextView;
    private RelativeLayout icpScoreLayout, dealScoreLayout, lineView, volatilityLayout, velocityLayout;
    private Button nudgeButton, watchButton;
    private RadarChart radarChart;
    private LineView drawLine=null;
    private FillCircle velocityCircle, volatilityCircle;
    private ImageView directionImage;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TopCircleView icpView, dealView;
    /**
     * Holds the tooltip currently on screen so that showToolTip can close it before opening
     * another, keeping at most one visible.
     */
    private ViewTooltip viewTooltip;
    private String customerName;

    /**
     * Only delegates to the superclass, so returning to this screen does not reload anything. Data
     * refreshes only in onCreate or on pull-to-refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity);

        utils = new Utils();

        /*refresh layout action*/
        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh reruns the same load. Every path through the load and its callbacks
        // stops the refresh indicator.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData();
                    }
                }
        );

        icpTotal = findViewById(R.id.icpTotal);
        dealTotal = findViewById(R.id.dealTotal);


        // Missing extras fall back to 0 or false. A missing customer name is null, and string
        // concatenation then puts the text "null" into the title.
        userId = getIntent().getIntExtra("userId", 0);
        repId = getIntent().getIntExtra("repId", 0);
        // The extra key is the lower-case "oppid", so the launching intent must use exactly that
        // spelling or the id falls back to 0.
        oppId = getIntent().getIntExtra("oppid", 0);
        territory = getIntent().getBooleanExtra("territory", false);
        customerName = getIntent().getStringExtra("customerName");

        setTitle(customerName + " - Deal Analytics");

        valueTextView = findViewById(R.id.valueTextView);
        closeTextView = findViewById(R.id.closeTextView);
        nudgeButton = findViewById(R.id.nudgeButton);
        watchButton = findViewById(R.id.watchButton);

        // The two buttons are hidden only when territory is false and repId is 0. GONE also
        // removes their space from the layout, unlike INVISIBLE.
        if(!territory&&repId==0){
            nudgeButton.setVisibility(View.GONE);
            watchButton.setVisibility(View.GONE);
        }else{
            nudgeButton.setVisibility(View.VISIBLE);
            watchButton.setVisibility(View.VISIBLE);
        }

        nudgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before anything is built, so offline taps send no
                // request and only show the no-internet alert.
                if(utils.isInternetAvailable(OpportunityActivity.this)) {
                    // A fresh ExecuteMethod is made per tap. It is final so the completion
                    // runnables can read its result.
                    final ExecuteMethod executeMethod = new ExecuteMethod(OpportunityActivity.this);
                    executeMethod.setMethod("setNudge");
                    executeMethod.setTypeId("" + oppId);

                    executeMethod.showProgress(OpportunityActivity.this, "Sending nudge");
                    // The first runnable handles a finished request and the second a failed one.
                    // Only a status of exactly "Success" counts as sent. A reply without a status
                    // makes getString throw JSONException, which ends in the same server-error
                    // alert.
                    executeMethod.executeWithCompletion(new Runnable() {
                        public void run() {
                            try {
                                if (executeMethod.getResult().getString("status").equals("Success")) {
                                    utils.showErrorInAlert(OpportunityActivity.this, "Nudge sent", "Nudge has been sent");
                                } else {
                                    utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                            }
                        }
                    }, new Runnable() {
                        public void run() {
                            utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                        }
                    });
                }
                else{
                    utils.showErrorInAlert(OpportunityActivity.this, "No internet", "Phone couldn't connect to the internet, please check your connection and try again");

                }
            }
        });

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(utils.isInternetAvailable(OpportunityActivity.this)) {

                    final ExecuteMethod executeMethod = new ExecuteMethod(OpportunityActivity.this);
                    executeMethod.setMethod("setWatchList");
                    executeMethod.setTypeId("" + oppId);

                    executeMethod.showProgress(OpportunityActivity.this, "Sending watched");
                    executeMethod.executeWithCompletion(new Runnable() {
                        public void run() {
                            try {
                                // On success the watch flag is flipped locally instead of being
                                // reloaded, and redrawViews swaps the eye icon. If no opportunity
                                // has loaded yet, the server call has still been made but the
                                // screen stays as it was.
                                if (executeMethod.getResult().getString("status").equals("Success")) {
                                    if (opportunity != null) {
                                        opportunity.setWatchList(!opportunity.isWatchList());
                                        redrawViews();
                                    }
                                } else {
                                    utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                            }
                        }
                    }, new Runnable() {
                        public void run() {
                            utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                        }
                    });
                }
                else{
                    utils.showErrorInAlert(OpportunityActivity.this, "No internet", "Phone couldn't connect to the internet, please check your connection and try again");

                }
            }
        });

        icpScoreLayout = findViewById(R.id.icpScoreLayout);
        icpScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolTip("Measures how well this opportunity matches your companies ‘sweet-spot’ using your tailored criteria – should I expect to win this deal?", v);
            }
        });
        // The ICP and deal score circles are created in code and added to their layouts.
        // redrawViews later passes each of them a whole-number score.
        icpView = new TopCircleView(this, 0, 6);
        icpScoreLayout.addView(icpView);

        dealScoreLayout = findViewById(R.id.dealScoreLayout);
        dealScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolTip("Estimates current probability of winning the opportunity based on answers to 10Cast deal questions – how is my sales campaign going?", v);
            }
        });
        dealView = new TopCircleView(this, 0, 6);
        dealScoreLayout.addView(dealView);

        directionImage = findViewById(R.id.directionImage);
        directionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolTip("Change in Deal Score since last update – am I moving in the right direction?", v);
            }
        });
        directionText = findViewById(R.id.directionMessage);

        lineView = findViewById(R.id.lineView);
        lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolTip("The chart shows the history of the deal score over time, tracking whether you are making positive progress in a controlled way", v);
            }
        });
        // The sparkline view is built in code and stretched to fill its container. Its values
        // arrive in redrawViews from the shifted sparkline list.
        drawLine = new LineView (this);

        drawLine.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lineView.addView(drawLine);

        radarChart = findViewById(R.id.chart);
        // The radar chart is display-only: touch input is turned off and the chart description is
        // hidden.
        radarChart.setTouchEnabled(false);
        radarChart.getDescription().setEnabled(false);

        velocityLayout = findViewById(R.id.velocityLayout);
        velocityCircle = new FillCircle(this);
        velocityLayout.addView(velocityCircle);
        // The velocity listener is on the circle itself, while the volatility listener below is on
        // the enclosing layout, so the tappable areas of the two panels differ.
        velocityCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolTip("Deal Velocity shows how the Deal Score has changed over time – are we making positive progress towards winning over the course of our sales campaign or is this deal stalled?", v);
            }
        });

        volatilityLayout = findViewById(R.id.volatilityLayout);
        volatilityCircle = new FillCircle(this);
        volatilityLayout.addView(volatilityCircle);
        volatilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolTip("Deal Volatility measures how steady our sales campaign progress is – are we consistently moving forward or is this deal out of our control with frequent set-backs?", v);
            }
        });

        // The load starts last, after every view and the refresh layout are assigned, because its
        // callbacks write into all of them.
        loadData();
    }

    /**
     * Closes any open tooltip, then anchors a new one to the tapped view.
     */
    private void showToolTip(String message, View v){
        if(viewTooltip!=null){
            viewTooltip.close();
        }
        // The tooltip hides itself after 3000 ms or when tapped, and sits centred just below the
        // tapped view with no gap.
        viewTooltip = ViewTooltip.on(this, v)
                .autoHide(true, 3000)
                .clickToHide(true)
                .align(ViewTooltip.ALIGN.CENTER)
                .position(ViewTooltip.Position.BOTTOM)
                .text(message)
                .padding(10, 10, 10, 10)
                .textColor(Color.BLACK)
                .color(Color.WHITE)
                .corner(20)
                .arrowWidth(15)
                .arrowHeight(15)
                .distanceWithView(0);

        viewTooltip.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ppt_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the presentation item is handled here; any other item goes to the superclass.
        // Returning true marks the item as consumed whether or not a request was sent.
        if(item.getItemId()==R.id.action_ppt){
            if(utils.isInternetAvailable(this)) {
                final ExecuteMethod executeMethod = new ExecuteMethod(this);
                // Unlike the other requests, no type id is set here. A "Success" status only
                // produces an alert; nothing else from the result is used.
                executeMethod.setMethod("getPowerpoint");
                executeMethod.showProgress(this, "Loading powerpoint");
                executeMethod.executeWithCompletion(new Runnable() {
                    public void run() {
                        try {
                            if (executeMethod.getResult().getString("status").equals("Success")) {

                                utils.showErrorInAlert(OpportunityActivity.this, "Power generated", "The powerpoint has been generated");
                            } else {
                                utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                        }
                    }
                }, new Runnable() {
                    public void run() {
                        utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                    }
                });
            }
            else{
                utils.showErrorInAlert(this, "Connection error", "No internet connection available.");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the opportunity and redraws. With no connection no request is sent and the
     * no-internet alert is shown.
     */
    private void loadData(){
        if(utils.isInternetAvailable(this)) {

            final ExecuteMethod executeMethod = new ExecuteMethod(OpportunityActivity.this);
            // The opportunity id is passed as text through string concatenation, so an id of 42 is
            // sent as "42".
            executeMethod.setMethod("GetOpportunityDetails");
            executeMethod.setTypeId(""+oppId);
            executeMethod.showProgress(OpportunityActivity.this, "Loading Opportunity Details");
            executeMethod.executeWithCompletion(new Runnable() {
                public void run() {
                    try {
                        JSONObject result = executeMethod.getResult();
                        // Only a status of exactly "Success" leads to parsing. A successful reply
                        // with no "opportunity" key just stops the spinner and leaves the earlier
                        // data on screen.
                        if (result.getString("status").equals("Success")) {
                            if(result.has("opportunity")) {
                                final JSONObject jsonObject = result.getJSONObject("opportunity");
                                try {
                                    // The field is replaced before any key is read, so keys
                                    // missing from the reply leave whatever a new Opportunity
                                    // starts with rather than the previously shown values.
                                    opportunity = new Opportunity();

                                    // An empty string counts as no score and leaves it unset,
                                    // which redrawViews shows as 0. A non-numeric string makes
                                    // getInt throw, the catch below logs it, and the redraw is
                                    // skipped.
                                    if(jsonObject.has("dealScore")&&jsonObject.getString("dealScore").length()>0){
                                        opportunity.setDealScore(jsonObject.getInt("dealScore"));
                                    }
                                    if(jsonObject.has("dealVelocity")){
                                        opportunity.setDealVelocity(jsonObject.getString("dealVelocity"));
                                    }
                                    if(jsonObject.has("dealVolatility")){
                                        opportunity.setDealVolatility(jsonObject.getString("dealVolatility"));
                                    }
                                    if(jsonObject.has("direction")){
                                        opportunity.setDirection(jsonObject.getString("direction"));
                                    }
                                    if(jsonObject.has("directionValue")){
                                        opportunity.setDirectionMessage(jsonObject.getString("directionValue"));
                                    }
                                    if(jsonObject.has("icp")){
                                        // The ICP is read as a double; redrawViews rounds it for
                                        // display.
                                        opportunity.setIcpScore(jsonObject.getDouble("icp"));
                                    }
                                    if(jsonObject.has("sparkLine")){
                                        JSONArray jsonArray = jsonObject.getJSONArray("sparkLine");
                                        ArrayList<Integer> sparkValues = new ArrayList<>();
                                        /*find the smallest value of the data (capped at 100)*/
                                        int smallest = 100;
                                        for(int i = 0; i< jsonArray.length(); i++){
                                            Integer integer = jsonArray.getInt(i);

                                            if(integer<smallest)
                                                smallest = integer;
                                            sparkValues.add(integer);
                                        }
                                        /*shift the values so the smallest one sits at 5*/
                                        ArrayList<Integer> correctedResult = new ArrayList<>();
                                        for(Integer integer : sparkValues){
                                            // Each value is shifted so the minimum sits at 5. For
                                            // [40, 55, 70], smallest is 40, giving [5, 20, 35].
                                            // For [120, 130] the cap gives [25, 35].
                                            correctedResult.add(integer - smallest + 5 );
                                        }
                                        opportunity.setSparkline(correctedResult);
                                    }
                                    // The raw close-date string is stored as received; it is
                                    // parsed and reformatted only in redrawViews.
                                    if(jsonObject.has("closeDate")){
                                        opportunity.setCloseDate(jsonObject.getString("closeDate"));
                                    }
                                    if(jsonObject.has("value")){
                                        opportunity.setDealValue(jsonObject.getString("value"));
                                    }
                                    if(jsonObject.has("watchList")){
                                        opportunity.setWatchList(jsonObject.getBoolean("watchList"));
                                    }
                                    if(jsonObject.has("chart")){
                                        // Chart parsing has its own catch, so a malformed "chart"
                                        // object is logged and the rest of the opportunity is
                                        // still redrawn.
                                        try {
                                            JSONArray jsonArray = jsonObject.getJSONObject("chart").getJSONArray("Records");
                                            ArrayList<String> axisLabels = new ArrayList<>();
                                            ArrayList<Integer> chartValues = new ArrayList<>();
                                            List<RadarEntry> radarEntries = new ArrayList<>();

                                            for(int i =0; i< jsonArray.length(); i++){
                                                // Each record is guarded separately, so one bad
                                                // record is logged and skipped while the others are
                                                // kept.
                                                try {
                                                    JSONObject jsonChart = jsonArray.getJSONObject(i);

                                                    // Records need both "label" and "value"; a record
                                                    // missing either one is skipped without an error.
                                                    if(jsonChart.has("label")&&jsonChart.has("value")){
                                                        String axis = jsonChart.getString("label");
                                                        // getInt runs before anything is added, so a record
                                                        // whose value fails to parse adds nothing. The
                                                        // label, value and entry lists therefore stay the
                                                        // same length and in the same order.
                                                        chartValues.add(jsonChart.getInt("value"));

                                                        axisLabels.add(axis);
                                                        // The label is attached to the entry as its data
                                                        // object. The axis text itself comes from the
                                                        // axis-label list through the formatter in
                                                        // redrawViews.
                                                        radarEntries.add(new RadarEntry(jsonChart.getInt("value"), axis));
                                                    }
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                            opportunity.setChartDataSet(radarEntries);
                                            opportunity.setChartAxis(axisLabels);
                                            opportunity.setChartValues(chartValues);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    // The redraw happens only once every present key has parsed. A
                                    // failure in any key outside the chart block skips it.
                                    redrawViews();
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // Reached after a "Success" status whether or not parsing worked,
                            // because the inner catch absorbs parse errors.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }else{
                            mSwipeRefreshLayout.setRefreshing(false);
                            utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                        utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                    }
                }
            }, new Runnable() {
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    utils.showErrorInAlert(OpportunityActivity.this, "Server error", "There was an error when attempting to connect to the server, please try again");
                }
            });
        }else{
            mSwipeRefreshLayout.setRefreshing(false);
            utils.showErrorInAlert(OpportunityActivity.this, "No internet", "Phone couldn't connect to the internet, please check your connection and try again");
        }
    }

    /**
     * Requires a non-null opportunity. It is called only after parsing, or after a watch toggle
     * that first checks for null.
     */
    private void redrawViews(){
        // A missing deal value is shown as "n/a".
        if(opportunity.getDealValue()!=null){
            valueTextView.setText(opportunity.getDealValue());
        }else{
            valueTextView.setText("n/a");
        }

        // The watch button's left icon reflects the current flag, so toggling locally and
        // redrawing is enough to update it.
        if(opportunity.isWatchList()){

            Drawable drawable = getResources().getDrawable(R.drawable.eye_on, null);
            watchButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }else{
            Drawable drawable = getResources().getDrawable(R.drawable.eye, null);
            watchButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        if(opportunity.getCloseDate()!=null){
            // The close date is expected as English month abbreviation, day, year and 12-hour time
            // with an AM/PM marker. It is redisplayed as day-month-year in the device's default
            // locale. On a parse failure the previous text is left in place.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mmaa", Locale.ENGLISH);
            try {
                Date date = sdf.parse(opportunity.getCloseDate());
                String newFormat = new SimpleDateFormat("dd-MMM-yyyy").format(date);

                closeTextView.setText(newFormat);
            }catch(ParseException e){
                e.printStackTrace();
            }
        }
        else{
            closeTextView.setText("n/a");
        }

        // A missing deal score is drawn and printed as 0, matching the empty-string case in
        // parsing.
        if(opportunity.getDealScore()!=null){
            dealView.setValues(opportunity.getDealScore());
            dealTotal.setText(""+opportunity.getDealScore());
        }else{
            dealView.setValues(0);
            dealTotal.setText("0");
        }
        // The sparkline is passed as stored, whether or not the reply had a "sparkLine" key.
        drawLine.setValues(opportunity.getSparkline());
        if(opportunity.getIcpScore()!=null) {
            // The ICP is rounded, so 7.9 is shown as 8.
            icpTotal.setText("" + Math.round(opportunity.getIcpScore()));
            icpView.setValues((int) Math.round(opportunity.getIcpScore()));
        }else{
            icpTotal.setText("?");
            icpView.setValues(0);
        }

        // Only exact "Up" and "Down" pick their arrows; any other text shows the level icon.
        if (opportunity.getDirection().equals("Up")) {
            directionImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_up));
        } else if (opportunity.getDirection().equals("Down")){
            directionImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_down));
        } else {
            directionImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_level));
        }
        directionText.setText(opportunity.getDirectionMessage());

        // The data set has an empty label because the legend is disabled. Line width 0 and fill
        // alpha 100 (out of 255) draw a translucent filled shape with no outline, and per-point
        // values are hidden.
        RadarDataSet set = new RadarDataSet(opportunity.getChartDataSet(), "");
        set.setFillColor(ContextCompat.getColor(this, R.color.backgroundColour));
        set.setLineWidth(0f);
        set.setDrawFilled(true);
        set.setFillAlpha(100);
        set.setDrawValues(false);
        set.setHighlightCircleFillColor(ContextCompat.getColor(this, R.color.backgroundColour));

        RadarData data = new RadarData(set);


        try{
            final XAxis xAxis = radarChart.getXAxis();
            xAxis.setTextSize(9f);
            xAxis.setYOffset(0f);
            xAxis.setXOffset(0f);

            // The axis labels are copied into an array so the formatter can index them by
            // position.
            final String[] axisLabels = opportunity.getChartAxis().toArray(new String[opportunity.getChartAxis().size()]);

            // The formatter maps each axis position to a label by index modulo the label count.
            // With 5 labels, position 6 shows label 1. With no labels the chart keeps its default
            // formatter and no modulo by zero occurs.
            if(axisLabels.length > 0)
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return axisLabels[(int)value%axisLabels.length];
                    }
                });

            xAxis.setTextColor(Color.BLACK);

            YAxis yAxis = radarChart.getYAxis();
            // A label count of 10 is requested without forcing it, and the y labels are then
            // hidden, so only the grid spacing is affected.
            yAxis.setLabelCount(10, false);
            yAxis.setDrawLabels(false);

            Legend l = radarChart.getLegend();
            l.setDrawInside(false);
            l.setEnabled(false);
        }catch(Exception e){}


        // Exact "Red" gives red and exact "Green" gives the app's background colour; any other
        // text, including a different letter case, falls back to orange.
        if(opportunity.getDealVelocity().equals("Red")){
            velocityCircle.setFillColor(ContextCompat.getColor(this, R.color.redColor));
        }else if(opportunity.getDealVelocity().equals("Green")){
            velocityCircle.setFillColor(ContextCompat.getColor(this, R.color.backgroundColour));
        }else{
            velocityCircle.setFillColor(ContextCompat.getColor(this, R.color.orangeColor));
        }
        // FillCircle is invalidated by hand after its colour changes so it redraws with the new
        // fill.
        velocityCircle.invalidate();

        // Volatility uses the same mapping: "Red" to red, "Green" to the background colour,
        // anything else to orange.
        if(opportunity.getDealVolatility().equals("Red")){
            volatilityCircle.setFillColor(ContextCompat.getColor(this, R.color.redColor));
        }else if(opportunity.getDealVolatility().equals("Green")){
            volatilityCircle.setFillColor(ContextCompat.getColor(this, R.color.backgroundColour));
        }else{
            volatilityCircle.setFillColor(ContextCompat.getColor(this, R.color.orangeColor));
        }
        volatilityCircle.invalidate();

        // The data is assigned only after the axes are styled, and invalidate then redraws the
        // chart with both the new entries and the new labels.
        radarChart.setData(data);
        radarChart.invalidate();



    }
}
