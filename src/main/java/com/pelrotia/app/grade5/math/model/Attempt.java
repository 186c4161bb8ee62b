/*
 * Plain holder for an id, title, subtitle, count and time, each with a getter and setter and no
 * checks, so any value, including null strings or negative numbers, is stored as given.
 */
package com.pelrotia.app.grade5.math.model;

public class Attempt {
    private long id;
    private String title;
    private String subtitle;
    private int count;
    private long time = 0;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
