// Stand-in for the app store's in-app billing service (the service behind the app's own
// util.billing.AppStartup). No store runs here, and it answers unpaid: nothing is owned, no price is
// known, and no purchase can be made. Only a test's own call may change that: markOwned(sku) makes the
// service report that item as owned (reset() forgets every such mark).
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class BillingService {

    private static final Set<String> owned = new HashSet<String>();

    private BillingService() {
    }

    /** Test hook: the service reports this item as owned from now on. */
    public static void markOwned(String sku) {
        synchronized (owned) {
            owned.add(sku);
        }
    }

    /** Test hook: the service reports nothing owned again. */
    public static void reset() {
        synchronized (owned) {
            owned.clear();
        }
    }

    /** Connects to the billing service; null when there is none. The stand-in service is always there. */
    public static BillingService bind(Context context) {
        return new BillingService();
    }

    public boolean isBillingSupported() {
        return true;
    }

    /** The items the user owns. */
    public Set<String> getPurchases() {
        synchronized (owned) {
            return Collections.unmodifiableSet(new HashSet<String>(owned));
        }
    }

    /** The display price of each item the store sells, by item id. The stand-in sells none. */
    public Map<String, String> getPrices(Collection<String> skus) {
        return new HashMap<String, String>();
    }

    /** The store's purchase screen for an item, or null when the item cannot be bought: always null here. */
    public Intent getBuyIntent(String sku) {
        return null;
    }

    public void unbind() {
    }
}
