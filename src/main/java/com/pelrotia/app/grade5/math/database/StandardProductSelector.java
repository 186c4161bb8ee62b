/*
 * Decides which categories of the current product are unlocked and which category follows another,
 * using an unlock limit computed once per instance.
 */
package com.pelrotia.app.grade5.math.database;

import android.content.Context;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.util.List;

class StandardProductSelector extends ProductSelector {

    protected int limit = 0;
    private final ContentDao filter;

    public StandardProductSelector(Context context) {
        super(context);
        filter = new ContentDao(context);

        List<Lesson> entries = filter.listForGroup(product);
        // Integer division: a priority of 10 over 3 entries gives 3, or 4 when the product's uid
        // equals the stored preference value.
        limit = Math.max(product.getPriority() / entries.size(), 0);
        String exception = Preferences.getInstance(context).getString(Preferences.ContentKey.CONTENT_RACOLED, "");
        if (product.getUid().equals(exception)) {
            limit++;
        }
    }

    protected int maxCount(List<Category> categories) {
        return categories.size();
    }

    /**
     * Scans the first maxCount categories for the name and returns the next one, or null. Example:
     * with A, B, C and a size of 3, B gives C, while C or an absent name gives null.
     */
    public Category findNextAfter(String category, String pQuestionPath) {
        Category result;
        List<Category> categories = ContentAccess.getChaptersForContent(context, pQuestionPath);
        int size = maxCount(categories);
        int i = 0;
        for (; i < size; i++) {
            if (categories.get(i).getCategory().equals(category)) {
                i++;
                break;
            }
        }
        result = i < size ? categories.get(i) : null;
        return result;
    }

    @Override
    public boolean isAvailable(Category category) {
        // A category that fails all three tests may still open when the content DAO reports its
        // icon URL as removable.
        boolean unlocked = category.getRank() <= limit || product.isDirectlyUsable() || category.isRestricted();
        return !unlocked ? filter.isRemovableById(category.getIconUrl()) : unlocked;
    }

    @Override
    public Category findNext(Category category) {
        return findNextAfter(category.getCategory(), category.getIconUrl());
    }

}
