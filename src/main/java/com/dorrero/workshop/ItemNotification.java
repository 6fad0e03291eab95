package com.dorrero.workshop;

import java.util.List;

/**
 * The notification backend's answer, parsed by Gson.
 */
public class ItemNotification {
    private boolean success;
    private String status;
    private String message;
    private List<ItemNotificationData> data;

    public boolean isSuccess() {
        return success;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ItemNotificationData> getData() {
        return data;
    }
}
