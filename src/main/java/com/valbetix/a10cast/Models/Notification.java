package com.valbetix.a10cast.Models;

/**
 * One home screen notification. value is boxed: NotificationAdapter hides it while it is null.
 */
public class Notification {
    private String message;
    private Integer order;
    private Integer value;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
