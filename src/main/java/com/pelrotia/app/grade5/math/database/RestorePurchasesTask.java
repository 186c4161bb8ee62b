/*
 * Restores purchases off the UI thread. The background step applies the default product when its
 * id is among the restored ids, then marks every id installed. On the UI thread, the task then
 * either broadcasts a restore event or, when showDialog is set, shows a success dialog.
 */
package com.pelrotia.app.grade5.math.database;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;

import java.util.Set;

final class RestorePurchasesTask extends AsyncTask {

    final Set productIds;
    final Activity activity;
    final boolean showDialog;

    RestorePurchasesTask(Set pProductIds, Activity pActivity, boolean pShowDialog) {
        productIds = pProductIds;
        activity = pActivity;
        showDialog = pShowDialog;
    }

    /**
     * Returns true whenever it finishes, so the post-execute step has no failure branch.
     */
    protected Boolean restoreProducts(Object... params) {
        if (productIds.contains(AppStartup.getDefaultProductId())) {
            AppStartup.applyDefaultProduct(activity);
        }
        ContentAccess.markInstalledByUniqueId(productIds, activity);
        return true;
    }

    protected void showRestoreResult(Boolean pResult) {
        if (!showDialog) {
            Broadcasts.broadcastEvent(activity, Broadcasts.EventBroadcast.PURCHASED_ITEM_RESTORED);
        } else {
            Dialogs.showInfoDialog(activity, R.string.restore_in_app_purchase_success,
                    new RestorePurchaseListener(this));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return restoreProducts(params);
    }

    @Override
    protected void onPostExecute(Object param) {
        showRestoreResult((Boolean)param);
    }

}
