/*
 * Represents a dated promotion; DateWindow uses the start and end strings it supplies to decide
 * whether it is current. It also acts as an AdLoader, identified by its timestamp and labelled by
 * its link URL, and loading it passes the item to CourseUpdateTask.create. copyFrom refreshes a
 * subset of display and capping fields from another instance. The has and is helpers derive simple
 * flags from the stored values.
 */
package com.pelrotia.app.grade5.math.model;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.grade5.math.util.download.CourseUpdateTask;
import com.pelrotia.app.grade5.math.util.download.DownloadItem;

/**
 * Represents a promotion item valid within a date window.
 */
public class PromoItem extends DateWindow implements AdLoader {
    private long promoId;
    private long sortOrder;
    private String description;
    private String footerText;
    private String linkUrl;
    /**
     * Defaults to -1, so a promo whose capping was never set counts as uncapped in isCapped.
     */
    private int capping = -1;
    private String iconUrl;
    private String thumbnailUrl;
    private String endDate;
    private String title;
    private String startDate;
    private int priority = 0;
    private String contentId;
    private long timestamp;
    private boolean visible;
    private boolean premium;

    @Override
    public long getId() {
        // The loader id is the timestamp, not promoId.
        return timestamp;
    }

    @Override
    public String getLabel() {
        return getLinkUrl();
    }

    @Override
    public DownloadItem load(Handler handler) {
        return CourseUpdateTask.create(this, handler);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPromoId(long promoId) {
        this.promoId = promoId;
    }

    @Override
    public String getStartDateText() {
        return startDate;
    }

    public void setCapping(int capping) {
        this.capping = capping;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String getEndDateText() {
        return endDate;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public long getPromoId() {
        return promoId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void copyFrom(PromoItem update) {
        // Copies only the content id, priority, capping, description, thumbnail, footer and
        // premium flag; the ids, title, dates, link, icon, sort order, timestamp and visibility
        // keep this object's values.
        setContentId(update.getContentId());
        setPriority(update.getPriority());
        setCapping(update.getCapping());
        setDescription(update.getDescription());
        setThumbnailUrl(update.getThumbnailUrl());
        setFooterText(update.getFooterText());
        setPremium(update.isPremium());
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getPriority() {
        return priority;
    }

    public boolean hasIcon() {
        // True only for a non-null, non-empty icon URL; hasContent applies the same test to
        // contentId.
        return (getIconUrl() != null) && !getIconUrl().isEmpty();
    }

    public boolean hasContent() {
        return (getContentId() != null) && !getContentId().isEmpty();
    }

    public String getContentId() {
        return contentId;
    }

    public int getCapping() {
        return capping;
    }

    public boolean isCapped() {
        // Only a positive capping counts; the default -1 and 0 both mean uncapped.
        return (getCapping() > 0);
    }

    public boolean isAvailable(Context ctx) {
        return false;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFooterText() {
        return footerText;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isVisible() {
        return visible;
    }
}
