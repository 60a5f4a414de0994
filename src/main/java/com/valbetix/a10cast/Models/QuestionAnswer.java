package com.valbetix.a10cast.Models;

/**
 * The value given to one question; an answer the user never moved keeps 0.
 */
public class QuestionAnswer {
    private int qid;
    private int value;

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
