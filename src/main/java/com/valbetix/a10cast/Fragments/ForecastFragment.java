/*
 * Fetches one person's sales index from the server and draws it as a dashboard: five category
 * gauges, a combined circle with the total score, a history line, a direction icon and message,
 * the name with an optional rank, and up to three award icons. onCreateView binds every view and
 * then calls loadData, which is also run by pull-to-refresh. loadData sends a "getFIDetails"
 * request and, on a "Success" status, fills a new Forecast from the JSON and hands it to
 * redrawViews. Every chart, label and award icon is written only from that Forecast. Each
 * section's tap shows a help tooltip through showToolTip.
 */
package com.valbetix.a10cast.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.valbetix.a10cast.Models.Forecast;
import com.valbetix.a10cast.R;
import com.valbetix.a10cast.Views.CircleView;
import com.valbetix.a10cast.Views.LineView;
import com.valbetix.a10cast.Views.SemiCircleView;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;
import com.valbetix.a10cast.supporting_files.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForecastFragment extends Fragment {

    /**
     * Replaced by a fresh object on each "Success" response before any field is read, and read
     * only by redrawViews.
     */
    private Forecast forecast;
    /**
     * Zero when no id was passed in the arguments; a positive value is sent as the request's type
     * id and makes the rank appear beside the name.
     */
    private int userId;
    private String lineTitle;
    private String customerName;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private CircleView circleView;
    private LineView drawLine;
    private TextView forecastingTotal, qualificationTotal, justificationTotal, competitionTotal,
            closingTotal, totalScoreText, nameText, directionText;
    private RelativeLayout forecastingView, qualificationView, justificationView, competitionView, closingView,
            totalScoreView, lineView;
    private SemiCircleView forecastingChart, qualificationChart, justificationChart, competitionChart,
            closingChart;
    private ImageView directionImage;
    private ImageView image1, image2, image3;
    private LinearLayout trophyLayout;

    private Utils utils;
    /**
     * The tooltip currently on screen, kept so the next tap can close it before opening another.
     */
    private ViewTooltip viewTooltip;

    /**
     * The arguments set here are the ones onCreateView reads back. userId is unboxed by putInt, so
     * passing null throws a NullPointerException.
     */
    public static Fragment newInstance(Integer userId, String lineTitle) {
        ForecastFragment fragment = new ForecastFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putString("lineTitle", lineTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before onCreateView, whose loadData call needs utils
        // for the connection check and alerts.
        utils = new Utils();
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_forecast, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData();
                    }
                }
        );

        // getArguments() is dereferenced directly, so the fragment must be built with arguments,
        // as newInstance does. A missing userId becomes 0, and a missing title falls back to the
        // default text.
        userId = getArguments().getInt("userId", 0);
        lineTitle = getArguments().getString("lineTitle", "My Sales Index History");
        customerName = getArguments().getString("customerName");

        forecastingTotal = view.findViewById(R.id.forecastingTotal);
        qualificationTotal = view.findViewById(R.id.qualificationTotal);
        justificationTotal = view.findViewById(R.id.justificationTotal);
        competitionTotal = view.findViewById(R.id.competitionTotal);
        closingTotal = view.findViewById(R.id.closingTotal);
        TextView forecastTextView = view.findViewById(R.id.forecastTextView);
        forecastTextView.setText(lineTitle);

        nameText = view.findViewById(R.id.nameText);

        totalScoreView = view.findViewById(R.id.totalScoreView);
        // The total-score circle is built in code and added as a child filling totalScoreView;
        // redrawViews later passes it the five category scores.
        circleView = new CircleView(getActivity());
        circleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        totalScoreView.addView(circleView);

        totalScoreText = view.findViewById(R.id.totalScoreText);
        directionImage = view.findViewById(R.id.directionImage);
        directionText = view.findViewById(R.id.directionMessage);


        lineView = view.findViewById(R.id.lineView);
        lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolTip("The chart shows the history of your sales index over time, tracking whether you are making positive progress in a controlled way", view);
            }
        });
        drawLine = new LineView(getActivity());
        drawLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Set non-clickable so that it does not claim the tap itself, leaving lineView's tooltip
        // listener to receive it.
        drawLine.setClickable(false);
        lineView.addView(drawLine);

        forecastingView = view.findViewById(R.id.forecastingView);
        forecastingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolTip("The chart shows the history of your sales index over time, tracking whether you are making positive progress in a controlled way", view);
            }
        });
        // Each category gauge is built the same way: a SemiCircleView with its own colour
        // resource, added to the tappable container whose listener shows that category's help
        // text. setTotal in redrawViews supplies the score later.
        forecastingChart = new SemiCircleView(getActivity(), 0, R.color.forecastingColor);
        forecastingChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        forecastingView.addView(forecastingChart);

        qualificationView = view.findViewById(R.id.qualificationView);
        qualificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolTip("Measures how well you qualify the opportunities you work on.  Do you test your opportunities against your company or product sweet-spot and pick the ones where you have a good chance of winning?", view);
            }
        });
        qualificationChart = new SemiCircleView(getActivity(), 0, R.color.qualificationColor);
        qualificationChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        qualificationView.addView(qualificationChart);

        justificationView = view.findViewById(R.id.justificationView);
        justificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolTip("Measures how well you build a basic business case for the prospect to adopt your solution.  Do you work with them to create an ROI case?", view);
            }
        });
        justificationChart = new SemiCircleView(getActivity(), 0, R.color.justificationColor);
        justificationChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        justificationView.addView(justificationChart);

        competitionView = view.findViewById(R.id.competitionView);
        competitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolTip("Measures how well you differentiate your solution against those of your competitors.  Do you support your value proposition with your unique strengths? ", view);
            }
        });
        competitionChart = new SemiCircleView(getActivity(), 0, R.color.competitionColor);
        competitionChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        competitionView.addView(competitionChart);

        closingView = view.findViewById(R.id.closingView);
        closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolTip("Measures how well you create the need for the prospect to prioritise adoption of your proposal.  Do you work to create a compelling event and a sense of urgency?", view);
            }
        });
        closingChart = new SemiCircleView(getActivity(), 0, R.color.closingColor);
        closingChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        closingView.addView(closingChart);


        trophyLayout = view.findViewById(R.id.trophyLayout);
        // Hidden until a response arrives with at least one award.
        trophyLayout.setVisibility(View.GONE);

        image1 = view.findViewById(R.id.trophyImage1);
        image2 = view.findViewById(R.id.trophyImage2);
        image3 = view.findViewById(R.id.trophyImage3);

        // Runs last because the success callback writes to every view bound above; an earlier call
        // could reach a view that is still null.
        loadData();
        return view;
    }

    /**
     * Closing the previous tooltip first keeps at most one on screen. The new one sits below the
     * tapped view, hides itself after 3000 ms or when tapped, and shows black text on a white
     * bubble.
     */
    private void showToolTip(String string, View view) {
        if (viewTooltip != null) {
            viewTooltip.close();
        }

        viewTooltip = ViewTooltip.on(getActivity(), view).autoHide(true, 3000).clickToHide(true).align(ViewTooltip.ALIGN.CENTER).position(ViewTooltip.Position.BOTTOM)
                .text(string).padding(10, 10, 10, 10).textColor(Color.BLACK).color(Color.WHITE).corner(20).arrowWidth(15)
                .arrowHeight(15).distanceWithView(0);

        viewTooltip.show();
    }

    private void loadData() {
        // Without a connection nothing is requested and the no-internet alert is shown.
        if (utils.isInternetAvailable(getActivity())) {
            final ExecuteMethod executeMethod = new ExecuteMethod(getActivity());
            executeMethod.setMethod("getFIDetails");
            // With no positive id the request goes out without a type id at all, rather than with
            // "0".
            if (userId > 0) {
                executeMethod.setTypeId("" + userId);
            }

            // The progress indicator is started before the request is executed; the first Runnable
            // handles a response and the second handles failure.
            executeMethod.showProgress(getActivity(), "Loading Details");
            executeMethod.executeWithCompletion(new Runnable() {
                @Override
                public void run() {
                    // A page that was replaced, for example when the phone turned, leaves the
                    // answer to its replacement, which asks for its own.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject json = executeMethod.getResult();
                        // The status must equal "Success" exactly. A missing status key or a null
                        // result throws and lands in the catch below, so it gets the same
                        // server-error alert.
                        if (json.getString("status").equals("Success")) {
                            // The new Forecast is assigned before parsing, so if a later field
                            // throws, forecast holds a partly filled object. The views are not
                            // redrawn in that case, because redrawViews is never reached.
                            forecast = new Forecast();
                            if (json.has("name")) {
                                forecast.setName(json.getString("name"));
                            }
                            if (json.has("totalScore")) {
                                // Each key is optional: an absent key leaves the Forecast's own
                                // value untouched. A present key that is not a number makes getInt
                                // throw and sends the whole response to the server-error alert.
                                forecast.setTotalScore(json.getInt("totalScore"));
                            }
                            if (json.has("forecasting")) {
                                forecast.setForecasting(json.getInt("forecasting"));
                            }
                            if (json.has("qualification")) {
                                forecast.setQualification(json.getInt("qualification"));
                            }
                            if (json.has("justification")) {
                                forecast.setJustification(json.getInt("justification"));
                            }
                            if (json.has("competition")) {
                                forecast.setCompetition(json.getInt("competition"));
                            }
                            if (json.has("closing")) {
                                forecast.setClosing(json.getInt("closing"));
                            }
                            if (json.has("direction")) {
                                forecast.setDirection(json.getString("direction"));
                            }
                            if (json.has("directionMessage")) {
                                forecast.setDirectionMessage(json.getString("directionMessage"));
                            }
                            if (json.has("rank")) {
                                forecast.setRank(json.getInt("rank"));
                            }
                            if (json.has("rankOutOf")) {
                                forecast.setRankOutOf(json.getInt("rankOutOf"));
                            }
                            if (json.has("awards")) {
                                // Parsed into a local list first and stored only when every
                                // element succeeds. One element without a "type" string drops the
                                // whole list instead of keeping the awards read before it.
                                try {
                                    ArrayList<String> awards = new ArrayList<>();
                                    JSONArray jsonArray = json.getJSONArray("awards");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        awards.add(object.getString("type"));
                                    }
                                    forecast.setAwards(awards);
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }

                            if (json.has("sparkLine")) {
                                try {
                                    ArrayList<Integer> array = new ArrayList<>();
                                    JSONArray jsonArray = json.getJSONArray("sparkLine");
                                    // Starting at 100 means the lowest value found is at most 100;
                                    // values that all exceed 100 are measured from 100 rather than
                                    // from their own minimum.
                                    int lowestValue = 100;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Integer value = jsonArray.getInt(i);
                                        if (value < lowestValue) {
                                            lowestValue = value;
                                        }
                                        array.add(value);
                                    }
                                    ArrayList<Integer> arrayNew = new ArrayList<>();
                                    for (Integer value : array) {
                                        // Shifts the series so its lowest point becomes 5. For
                                        // example, [40, 55, 38] has lowest 38 and becomes [7, 22,
                                        // 5], while [120, 130] keeps lowest 100 and becomes [25,
                                        // 35]. An empty array stores an empty list.
                                        arrayNew.add((value - lowestValue) + 5);
                                    }
                                    forecast.setSparkline(arrayNew);
                                } catch (Exception e) {
                                    // An unreadable sparkLine leaves the history line empty.
                                }
                            }
                            // Anything thrown while redrawing reaches the server-error alert below.
                            redrawViews();

                            // The refresh spinner is stopped on every outcome: success here, a
                            // non-success status, a parse or redraw error, the failure callback
                            // and no connection.
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            // A reply whose status is anything other than "Success" leaves the
                            // previously drawn values on screen and only reports the error.
                            mSwipeRefreshLayout.setRefreshing(false);
                            utils.showErrorInAlert(getActivity(), "Server error", "There was an error when attempting to connect to the server, please try again");
                        }
                    } catch (Exception e) {
                        // Catches JSON errors from the parsing above and anything thrown by
                        // redrawViews, so the fragment shows an alert instead of crashing.
                        mSwipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                        utils.showErrorInAlert(getActivity(), "Server error", "There was an error when attempting to connect to the server, please try again");
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Same guard as the success path: once the fragment has no activity, its alert
                    // and spinner are not touched.
                    if (getActivity() == null) {
                        return;
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    utils.showErrorInAlert(getActivity(), "Server error", "There was an error when attempting to connect to the server, please try again");
                }
            });

        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            utils.showErrorInAlert(getActivity(), "No Internet", "This app requires an internet connection. Please connect and try again.");
        }
    }

    /**
     * Pushes every value of forecast into the views. It has to run on the thread that owns the
     * views and only after forecast has been filled from a successful response. Each gauge gets
     * setTotal followed by invalidate so it redraws with the new score, and its label shows the
     * same number as text.
     */
    private void redrawViews() {
        forecastingChart.setTotal(forecast.getForecasting());
        forecastingChart.invalidate();
        forecastingTotal.setText("" + forecast.getForecasting());

        qualificationChart.setTotal(forecast.getQualification());
        qualificationChart.invalidate();
        qualificationTotal.setText("" + forecast.getQualification());

        justificationChart.setTotal(forecast.getJustification());
        justificationChart.invalidate();
        justificationTotal.setText("" + forecast.getJustification());

        competitionChart.setTotal(forecast.getCompetition());
        competitionChart.invalidate();
        competitionTotal.setText("" + forecast.getCompetition());

        closingChart.setTotal(forecast.getClosing());
        closingChart.invalidate();
        closingTotal.setText("" + forecast.getClosing());

        // Receives the shifted series built in loadData, not the raw server values.
        drawLine.setValues(forecast.getSparkline());
        drawLine.invalidate();

        // The comparison is case-sensitive: only "Up" and "Down" get their own icons, and any
        // other text, such as "up" or "Level", shows the level icon.
        if (forecast.getDirection().equals("Up")) {
            directionImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_up));
        } else if (forecast.getDirection().equals("Down")) {
            directionImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_down));
        } else {
            directionImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_level));
        }

        directionText.setText(forecast.getDirectionMessage());

        // The circle is given the five category scores, while the number inside it is the server's
        // totalScore, not a value computed here.
        circleView.setValues(forecast.getForecasting(), forecast.getQualification(), forecast.getJustification(),
                forecast.getCompetition(), forecast.getClosing());
        totalScoreText.setText("" + forecast.getTotalScore());

        // With a positive userId the name carries the rank, so name "N" with rank 3 and rankOutOf
        // 12 shows "N (3 out of 12)". Without one, only the name is shown.
        if (userId > 0) {
            nameText.setText(forecast.getName() + " (" + forecast.getRank() + " out of " + forecast.getRankOutOf() + ")");
        } else {
            nameText.setText(forecast.getName());
        }

        // Each of the first three awards maps to one image by position. "Cup" and "Shield" pick a
        // drawable, and any other type leaves that image with whatever drawable it already had.
        // Images beyond the award count are hidden.
        if (forecast.getAwards().size() > 0) {
            trophyLayout.setVisibility(View.VISIBLE);
            if (forecast.getAwards().size() == 1) {
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
                if (forecast.getAwards().get(0).equals("Cup")) {
                    image1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_cup));
                } else if (forecast.getAwards().get(0).equals("Shield")) {
                    image1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_shield));
                }
            } else if (forecast.getAwards().size() == 2) {
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.GONE);
                if (forecast.getAwards().get(0).equals("Cup")) {
                    image1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_cup));
                } else if (forecast.getAwards().get(0).equals("Shield")) {
                    image1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_shield));
                }

                if (forecast.getAwards().get(1).equals("Cup")) {
                    image2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_cup));
                } else if (forecast.getAwards().get(1).equals("Shield")) {
                    image2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_shield));
                }
            } else if (forecast.getAwards().size() == 3) {
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
                if (forecast.getAwards().get(0).equals("Cup")) {
                    image1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_cup));
                } else if (forecast.getAwards().get(0).equals("Shield")) {
                    image1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_shield));
                }

                if (forecast.getAwards().get(1).equals("Cup")) {
                    image2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_cup));
                } else if (forecast.getAwards().get(1).equals("Shield")) {
                    image2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_shield));
                }

                if (forecast.getAwards().get(2).equals("Cup")) {
                    image3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_cup));
                } else if (forecast.getAwards().get(2).equals("Shield")) {
                    image3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.award_shield));
                }
            }
        } else {
            // An empty award list hides the whole row again, which also clears awards shown by an
            // earlier refresh.
            trophyLayout.setVisibility(View.GONE);
        }
    }
}
