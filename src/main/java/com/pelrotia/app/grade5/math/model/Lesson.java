/*
 * Describes one lesson, built on DateWindow, with a title, position, duration, URL, tag and
 * optional start and end date texts. The date-text getters override DateWindow's and return this
 * lesson's own fields. isCurrent only defers to DateWindow when both texts are set. composeKey
 * joins a ContentItem's package name with the tag, and copyFrom refreshes a lesson's displayed
 * fields from another instance.
 */
package com.pelrotia.app.grade5.math.model;

public class Lesson extends DateWindow {

    private long id;

    private int position;
    private String title;
    private long duration;
    private String subtitle;
    private String url;
    private String tag;
    private String endDateText;
    private String startDateText;

    public String composeKey(ContentItem item) {
        // A package name "com.example.app" and tag "fractions" give "com.example.app.fractions"; a
        // null tag appends the text "null".
        return item.getPackageName() + "." + getTag();
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void copyFrom(Lesson lesson) {
        // Only title, position, duration and URL are copied; id, subtitle, tag and both date texts
        // keep their current values.
        this.title = lesson.title;
        this.position = lesson.position;
        this.duration = lesson.duration;
        this.url = lesson.url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Without both dates the lesson is always current.
    @Override
    public boolean isCurrent(){
        // DateWindow's own check decides only when both texts are non-null.
        return getStartDateText() == null || getEndDateText() == null ? true : super.isCurrent();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEndDateText(String endDateText) {
        this.endDateText = endDateText;
    }

    @Override
    public String getStartDateText() {
        return this.startDateText;
    }

    public void setStartDateText(String startDateText) {
        this.startDateText = startDateText;
    }

    @Override
    public String getEndDateText() {
        return this.endDateText;
    }

    public long getId(){
        return id;
    }

    public int getPosition(){
        return position;
    }

    public String getTitle() {
        return this.title;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTag() {
        return this.tag;
    }

    @Override
    public String toString() {
        // Returns the title alone, which may be null.
        return title;
    }
}
