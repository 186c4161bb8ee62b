/*
 * Chooses the category-progression policy: create returns the Amazon variant when the AMAZON_MODE
 * feature flag is on, otherwise the standard one. Each instance looks up the current product once,
 * at construction, and keeps it.
 */
package com.pelrotia.app.grade5.math.database;

import android.content.Context;

import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.LocaleUtil;

public abstract class ProductSelector {

    protected Context context;
    protected ContentItem product;

    ProductSelector(Context context) {
        this.context = context;
        product = new PackDao(context).findCurrent();
    }

    public static ProductSelector create(Context context) {
        return LocaleUtil.isFeatureEnabled(context, LocaleUtil.FeatureFlag.AMAZON_MODE) ?
                new AmazonProductSelector(context) : new StandardProductSelector(context);
    }

    public abstract boolean isAvailable(Category category);
    public abstract Category findNext(Category pCategory);

}
