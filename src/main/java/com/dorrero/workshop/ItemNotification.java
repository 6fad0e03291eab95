package com.dorrero.workshop;

import java.util.List;

/**
 * The notification backend's answer, parsed by Gson.
 */
public class ItemNotification {
    /**
     * Gson leaves data null when the answer carries no data field.
     */
    private boolean success;
    private List<ItemNotificationData> data;

    public boolean isSuccess() {
        return success;
    }

    public List<ItemNotificationData> getData() {
        return data;
    }
}
