/*
 * Data holder for one question's id, display order, text, description and last answer. Each has a
 * getter and a setter that pass the value through unchanged.
 */
package com.valbetix.a10cast.Models;

/**
 * One deal or ICP question. previousEntry is boxed, so a question never answered reads null.
 */
public class Question {
    private int qid;
    /**
     * order is kept apart from qid. Renumbering the order leaves unchanged the id that an answer
     * refers to.
     */
    private int order;
    private String question;
    private String description;
    private Integer previousEntry;

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPreviousEntry() {
        return previousEntry;
    }

    public void setPreviousEntry(Integer previousEntry) {
        this.previousEntry = previousEntry;
    }
}
