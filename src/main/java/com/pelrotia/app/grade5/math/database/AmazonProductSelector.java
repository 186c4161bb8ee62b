/*
 * Caps the category lookup at the unlock limit, unless the current product is directly usable, in
 * which case every category can be reached.
 */
package com.pelrotia.app.grade5.math.database;

import android.content.Context;

import com.pelrotia.app.grade5.math.model.Category;

import java.util.List;

class AmazonProductSelector extends StandardProductSelector {

    AmazonProductSelector(Context context) {
        super(context);
    }

    @Override
    protected int maxCount(List<Category> categories) {
        return product.isDirectlyUsable() ? categories.size() : Math.min(limit, categories.size());
    }
}
