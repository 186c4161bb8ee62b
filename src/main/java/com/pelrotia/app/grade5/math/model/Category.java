/*
 * Holds a content category's display data, its flags and its ranks. isRestricted combines the
 * premium and hidden flags. listItemsForContext turns the category string into a query-by-example
 * over Question rows through ResourceDao.
 */
package com.pelrotia.app.grade5.math.model;

import android.content.Context;

import com.pelrotia.app.grade5.math.dao.ResourceDao;

import java.util.List;

public class Category {
    private long id;
    private String name;
    /**
     * Separate from name; this is the value that listItemsForContext places in the example
     * Question's thumbnail field.
     */
    private String category;
    private String imageUrl;
    private String iconUrl;
    private boolean premium;
    private boolean hidden;
    private int rank;
    private int legacyRank;
    private long updatedAt;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCategory() {
        return category;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getRank() {
        return rank;
    }

    @Deprecated
    public int getLegacyRank() {
        return legacyRank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Deprecated
    public void setLegacyRank(int legacyRank) {
        this.legacyRank = legacyRank;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isRestricted() {
        // True when either flag is set; only a category that is neither premium nor hidden is
        // unrestricted.
        return isPremium() || isHidden();
    }

    public List<Question> listItemsForContext(Context context) {
        // Opens a new ResourceDao on each call; the example Question has only its thumbnail set,
        // to this category string, before listByExample runs.
        ResourceDao questionDao = new ResourceDao(context);
        Question search = new Question();
        search.setThumbnail(category);
        return questionDao.listByExample(search);
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        // Returns the name unchanged, which is null until setName is called.
        return name;
    }
}
