/*
 * Background task that turns a set of restored product ids into content keys and then applies
 * them. doInBackground replaces each id matching a pack's package name with that pack's lesson
 * keys; the set passed in is changed in place and returned. onPostExecute shows a failure or
 * nothing-restored message, or records an ad as seen and hands the keys to ProductRepository.
 * showFeedback decides whether those messages appear.
 */
package com.pelrotia.app.grade5.math.screens;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.database.ProductRepository;
import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class RestorePurchasesTask extends AsyncTask<Object, Object, Set<String>> {

	final Activity activity;
	final Set purchaseSet;
	final boolean showFeedback;

	RestorePurchasesTask(Activity activity, Set purchaseSet,
			boolean showFeedback) {
		this.activity = activity;
		this.purchaseSet = purchaseSet;
		this.showFeedback = showFeedback;
	}

	/**
	 * Looks into the database and identify the fully bundled products in the
	 * restored set, explode them.
	 */
	private Set<String> expandRestoredProducts(Set<String> restored) {
		ContentDao dao = new ContentDao(activity);

		// Example: restored {packA, x}, where packA has lessons L1 and L2, becomes {x, composeKey
		// of L1, composeKey of L2}.
		List<ContentItem> allPacks = new PackDao(activity).listAll();
		for (ContentItem pack : allPacks) {
			// iterates over a copy since the set is modified below
			for (String productId : new HashSet<String>(restored)) {
				// Ids are compared exactly. Ids matching no pack are kept unchanged.
				if (productId.compareTo(pack.getPackageName()) == 0) {
					// ok if we are here, need to remove the product, and expand
					// the children in the set.
					List<Lesson> lessons = dao.listForGroup(pack);
					for (Lesson lesson : lessons) {
						restored.add(lesson.composeKey(pack));
					}
					restored.remove(pack.getPackageName());
				}
			}
		}

		return restored;
	}

	protected Set<String> computeRestored(Object... params) {
		Set<String> restored = purchaseSet;
		// A null set skips expansion and yields null, which onRestoreResult treats as failure.
		return restored == null ? null : expandRestoredProducts(restored);
	}

	protected void onRestoreResult(Set<String> all) {
		if (all == null) {
			if (showFeedback) {
				Dialogs.showMessage(activity,
						R.string.restore_in_app_purchase_fail);
			}
		} else {
			// An empty set after expansion means there is nothing to restore.
			if (all.size() > 0) {
				BannerAdController.recordAdSeen(activity
						.getApplicationContext());
				// showFeedback is passed through to the repository.
				ProductRepository.restorePurchases(activity, all, showFeedback);
			} else {
				if (showFeedback) {
					Dialogs.showMessage(activity,
							R.string.restore_in_app_purchase_nothing);
				}
			}
		}
	}

	@Override
	protected Set<String> doInBackground(Object... params) {
		// Runs on the AsyncTask worker thread, so the database reads happen here, while
		// onPostExecute does the UI work on the main thread.
		return computeRestored(params);
	}

	@Override
	protected void onPostExecute(Set<String> result) {
		onRestoreResult(result);
	}

}
