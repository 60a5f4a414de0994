/*
 * Holds one sales opportunity as a plain mutable bean. It keeps the deal value and close date as
 * text, a deal score, velocity and volatility labels, a direction and its message, a decimal
 * score, a sparkline series and three radar-chart fields. Getters return the stored fields and
 * setters replace them, with no validation or copying.
 */
package com.valbetix.a10cast.Models;

import com.github.mikephil.charting.data.RadarEntry;

import java.util.ArrayList;
import java.util.List;

public class Opportunity {
    /**
     * This is a primitive boolean, so it reads false until set, while the boxed fields read null.
     */
    private boolean watchList;
    /**
     * Deal value and close date are kept as strings, and nothing here parses or formats them.
     */
    private String dealValue;
    private String closeDate;
    private Integer dealScore;
    private String dealVelocity;
    private String dealVolatility;
    private String direction;
    private String directionMessage;
    /**
     * This is a Double rather than an Integer, so the score may hold a fraction; unboxing it while
     * it is null throws NullPointerException.
     */
    private Double icpScore;
    private ArrayList<Integer> sparkline;

    /**
     * Axis labels, raw values and MPAndroidChart RadarEntry points are each set on their own.
     * Nothing in this class keeps their sizes or contents in step, so a caller that changes the
     * values must rebuild the entries too.
     */
    private ArrayList<String> chartAxis;
    private ArrayList<Integer> chartValues;
    private List<RadarEntry> chartDataSet;

    public boolean isWatchList() {
        return watchList;
    }

    public void setWatchList(boolean watchList) {
        this.watchList = watchList;
    }

    public String getDealValue() {
        return dealValue;
    }

    public void setDealValue(String dealValue) {
        this.dealValue = dealValue;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public Integer getDealScore() {
        return dealScore;
    }

    public void setDealScore(Integer dealScore) {
        this.dealScore = dealScore;
    }

    public String getDealVelocity() {
        return dealVelocity;
    }

    public void setDealVelocity(String dealVelocity) {
        this.dealVelocity = dealVelocity;
    }

    public String getDealVolatility() {
        return dealVolatility;
    }

    public void setDealVolatility(String dealVolatility) {
        this.dealVolatility = dealVolatility;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirectionMessage() {
        return directionMessage;
    }

    public void setDirectionMessage(String directionMessage) {
        this.directionMessage = directionMessage;
    }

    public Double getIcpScore() {
        return icpScore;
    }

    public void setIcpScore(Double icpScore) {
        this.icpScore = icpScore;
    }

    /**
     * Returns the stored list, not a copy, so edits made through it change this object.
     */
    public ArrayList<Integer> getSparkline() {
        return sparkline;
    }

    public void setSparkline(ArrayList<Integer> sparkline) {
        this.sparkline = sparkline;
    }

    public ArrayList<String> getChartAxis() {
        return chartAxis;
    }

    public void setChartAxis(ArrayList<String> chartAxis) {
        this.chartAxis = chartAxis;
    }

    public ArrayList<Integer> getChartValues() {
        return chartValues;
    }

    public void setChartValues(ArrayList<Integer> chartValues) {
        this.chartValues = chartValues;
    }

    public List<RadarEntry> getChartDataSet() {
        return chartDataSet;
    }

    public void setChartDataSet(List<RadarEntry> chartDataSet) {
        this.chartDataSet = chartDataSet;
    }
}
