/*
 * Fields match the keys id, title and description of each item the backend sends; the getters
 * return them unchanged.
 */
package com.dorrero.workshop;

/**
 * One pending notification in the backend's answer.
 */
public class ItemNotificationData {
    private int id;
    private String title;
    private String description;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
