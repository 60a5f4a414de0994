/*
 * Holds one forecast entry as a plain mutable bean: a name, a total score, five named component
 * scores, a direction and its message, a rank out of a total, a sparkline series and a list of
 * award strings. Each getter returns the stored field and each setter replaces it. There is no
 * validation, copying or default value, so every field reads null until it is set.
 */
package com.valbetix.a10cast.Models;

import java.util.ArrayList;

public class Forecast {

    private String name;
    /**
     * Boxed Integer fields can be null, and unboxing an unset one into an int throws
     * NullPointerException.
     */
    private Integer totalScore;
    /**
     * These five component fields share their names and their order with the int parameters of
     * CircleView.setValues.
     */
    private Integer forecasting;
    private Integer qualification;
    private Integer justification;
    private Integer competition;
    private Integer closing;
    private String direction;
    private String directionMessage;
    private Integer rank;
    private Integer rankOutOf;
    private ArrayList<Integer> sparkline;
    private ArrayList<String>  awards;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Integer totalScore) {
        this.totalScore = totalScore;
    }

    public Integer getForecasting() {
        return forecasting;
    }

    public void setForecasting(Integer forecasting) {
        this.forecasting = forecasting;
    }

    public Integer getQualification() {
        return qualification;
    }

    public void setQualification(Integer qualification) {
        this.qualification = qualification;
    }

    public Integer getJustification() {
        return justification;
    }

    public void setJustification(Integer justification) {
        this.justification = justification;
    }

    public Integer getCompetition() {
        return competition;
    }

    public void setCompetition(Integer competition) {
        this.competition = competition;
    }

    public Integer getClosing() {
        return closing;
    }

    public void setClosing(Integer closing) {
        this.closing = closing;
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

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getRankOutOf() {
        return rankOutOf;
    }

    public void setRankOutOf(Integer rankOutOf) {
        this.rankOutOf = rankOutOf;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it also change this
     * Forecast; the awards getter works the same way.
     */
    public ArrayList<Integer> getSparkline() {
        return sparkline;
    }

    public void setSparkline(ArrayList<Integer> sparkline) {
        this.sparkline = sparkline;
    }

    public ArrayList<String> getAwards() {
        return awards;
    }

    public void setAwards(ArrayList<String> awards) {
        this.awards = awards;
    }
}
