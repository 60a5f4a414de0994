/*
 * Plain data holder for one opportunity, with a getter and a setter for each private field. Every
 * accessor passes its value through unchanged except the ICP setter. Nothing is validated, so an
 * object field reads null and a primitive reads 0 or false until its setter is called.
 */
package com.valbetix.a10cast.Models;

/**
 * One opportunity row of a getOpportunities answer. The ICP is a Float, so Math.round gives an int
 * and a deal without an ICP reads null; watched is a primitive, so it reads false until set.
 */
public class Customer {
    private String description;
    private Float icp;
    private String name;
    private String nudge;
    private int oppid;
    private String owner;
    private int score;
    /**
     * The update time, close date and deal value are kept as strings, and nothing here parses
     * them. Their format is whatever text the setter received.
     */
    private String updated;
    private String value;
    private boolean watched;
    private String closedate;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Float getIcp() {
        return icp;
    }

    /**
     * Takes a double but narrows it to float before boxing, so a value such as 79.96 is kept only
     * at float precision. getIcp returns that float, not the double that was passed in.
     */
    public void setIcp(double icp) {
        this.icp = (float) icp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNudge() {
        return nudge;
    }

    public void setNudge(String nudge) {
        this.nudge = nudge;
    }

    public int getOppid() {
        return oppid;
    }

    public void setOppid(int oppid) {
        this.oppid = oppid;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public String getClosedate() {
        return closedate;
    }

    public void setClosedate(String closedate) {
        this.closedate = closedate;
    }
}
