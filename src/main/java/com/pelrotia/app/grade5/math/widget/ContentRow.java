/*
 * Shows one downloadable content pack as a table row; its name color and action icon follow an
 * integer state. The state comes from the download manager's item for this pack, or from whether
 * the pack is installed, downloaded or prepackaged, and later from status messages that the
 * download and update managers send to statusHandler. setState reloads the pack from PackDao on
 * each call and redraws the row. Clicks go to onActionClicked, and a long press can delete the
 * pack on a background thread, which then posts a refresh back to the main thread.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.ActivateLicenseActivity;
import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.screens.ThemeListFragment;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.download.DownloadItem;
import com.pelrotia.app.grade5.math.util.download.DownloadManager2;
import com.pelrotia.app.grade5.math.util.download.DownloadQueue;
import com.pelrotia.app.grade5.math.util.download.UpdateManager;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class ContentRow extends TableRow {

	private boolean inflated = false;

	private TextView nameView;

	/**
	 * Package-private so the long-click, delete and refresh helpers can read it. It is replaced
	 * with a fresh PackDao copy on every setState and on some actions.
	 */
	ContentItem content;

	/**
	 * True when the SCHOOL_MODE flag is on and the pack's license is not active; recomputed in
	 * every setState.
	 */
	private boolean locked;

	/**
	 * Wraps the row's ProgressWheel. It is created in initViews, so it is null until the row has
	 * been inflated.
	 */
	private ProgressController w;

	/**
	 * Static, and holds the row only through a weak reference, so queued messages do not keep a
	 * discarded row alive. Messages that arrive after the row has been collected are ignored.
	 */
	private static class StateHandler extends Handler {
		WeakReference<ContentRow> r;
		public StateHandler(ContentRow row) {
			super();
			r = new WeakReference<ContentRow>(row);
		}

		@Override
		public void handleMessage(Message m) {
			final ContentRow row = r.get();
			if (row != null) {
				// 9876 carries a status bundle, any other code is the status itself
				if (m.what != 9876) {
					row.w.applyStatus(m.what);
					row.setState(m.what);
				} else {
					// handleStatusMessage receives the whole message, then setState reads the
					// STATUS int from the same bundle.
					row.w.handleStatusMessage(m);
					row.setState(m.getData().getInt("STATUS"));
				}
			}
		}
	}

	/**
	 * Created together with the row, so it uses the looper of the thread that builds the row. The
	 * update manager and the download queue post status to it.
	 */
	private final StateHandler statusHandler = new StateHandler(this);

	private final OnClickListener clickListener = new ContentActionListener(this);

	private ContentRow(final Context context, final ContentItem content) {
		super(context);
		this.content = content;
	}

	public static ContentRow create(final Context context, final ContentItem content) {
		ContentRow rcl = new ContentRow(context, content);
		rcl.onFinishInflate();
		return rcl;
	}

	/**
	 * Shows the action button with the given icon and hides and stops the progress wheel;
	 * showProgress does the reverse.
	 */
	private void showActionIcon(final int icon) {
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setImageResource(icon);
		w.setWheelVisibility(ProgressWheel.GONE);
		w.stopSpinner();
	}

	/**
	 * Hides the action button and shows the wheel reset to its start.
	 */
	private void showProgress() {
		actionButton.setVisibility(View.GONE);
		w.setWheelVisibility(ProgressWheel.VISIBLE);
		w.reset();
	}

	private void setNameWhite() {
		nameView.setTextColor(getResources().getColor(R.color.white));
	}

	private void setNameGrey() {
		nameView.setTextColor(getResources().getColor(R.color.transparent_light_grey));
	}

	/**
	 * Records the pack as the last content before leaving. While the download manager is busy,
	 * only the busy dialog is shown; otherwise the manager is cleared and the theme list opens.
	 */
	private void openContent() {
        if (Application.canProceed()) {
            SoundPlayer.playSound(getContext(), R.raw.click);
            final Preferences preferences = Preferences.getInstance(getContext());
            preferences.setLastContent(content.getUid());

            final DownloadManager2 dm = DownloadManager2.getInstance(getContext());
            if (dm.isBusy()) {
                Dialogs.showBusyDialog(getContext());
            } else {
                dm.clear();
                ((NavigationActivity) getContext()).showFragment(ThemeListFragment.createThemeListFragment());
            }
        }
	}

	/**
	 * A locked row always goes to license activation. Otherwise, states 8, 16, 64, 234, 777 and
	 * 475785 lead to an update check or to opening the pack, and states 15, 73, 400 and 776 lead
	 * to a download. Any other state, such as 42156, does nothing.
	 */
	final void onActionClicked() {
		if (locked) {
			getContext().startActivity(new Intent(getContext(), ActivateLicenseActivity.class));
		} else {
			final UpdateManager u = new UpdateManager((Activity) getContext(), statusHandler);
			switch (state) {
			case 8:
			case 16:
			case 64:
			case 234:
			case 777:
			case 475785:
				// Reloads the pack so the update URL and canUpdate see the current stored data
				// rather than an older copy.
				content = new PackDao(getContext()).findByUniqueId(content.getUid());
				// A busy updater with no update URL offers to cancel. Otherwise, if an update is
				// possible, this row's progress is cancelled and the check starts. Only when
				// neither applies does the pack open.
				if (u.isBusy() && content.getUpdateUrl() == null) {
					u.showCancelDialog();
				} else if (u.canUpdate(content)) {
					cancelProgress();
					u.startCheck(content);
				} else {
					openContent();
				}
				break;
			case 15:
			case 73:
			case 400:
			case 776:
				// A download needs a network unless the pack is prepackaged. If the updater is
				// busy, the cancel dialog is shown instead of enqueueing.
				if (!NetworkUtils.isNetworkAvailable(getContext()) && !content.isPrepackaged(getContext())) {
					Dialogs.showNoNetworkDialog(getContext());
				} else if (!u.isBusy()) {
					cancelProgress();
					showProgress();
					// statusHandler is passed to the queue so progress and the final state come
					// back to this row.
					DownloadManager2.getInstance(getContext()).enqueue(content, statusHandler);
					Dialogs.showStartedDialog(getContext());
				} else {
					u.showCancelDialog();
				}
				break;
			}
		}
	}

	/**
	 * The current row state starts at 0, so a first setState with any nonzero value counts as a
	 * change.
	 */
	int state;

	/**
	 * Reloads the pack and recomputes the lock first. A locked pack is therefore greyed with a
	 * lock icon even if the state is unchanged, and its state field is left untouched.
	 */
	final void setState(int state) {
		content = new PackDao(getContext()).findByUniqueId(content.getUid());
		locked = LocaleUtil.isEnabled(getContext(), LocaleUtil.FeatureFlag.SCHOOL_MODE) && !content.isLicenseActive();
		if (locked) {
			setNameGrey();
			showActionIcon(R.drawable.button_lock_locked);
		} else if (this.state != state) {
			int previous = this.state;
			this.state = state;
			switch (this.state) {
			case 8:
			case 15:
			case 16:
			case 234:
			case 777:
			case 475785:
				// In this group, only 15 greys the name, only 475785 also shows the first-download
				// dialog, and every state shows the play icon.
				if (this.state == 15) {
					setNameGrey();
				} else {
					setNameWhite();
				}
				if (this.state == 475785) {
					Dialogs.showFirstDownloadDialog(getContext());
				}
				showActionIcon(R.drawable.button_play);
				break;
			// Both states show the retry icon; only 400 also shows the first-download dialog.
			case 400:
			case 776:
				if (this.state == 400) {
					Dialogs.showFirstDownloadDialog(getContext());
				}
				setNameGrey();
				showActionIcon(R.drawable.button_retry);
				break;
			case 42156:
				setNameGrey();
				showProgress();
				break;
			case 32:
			case 111:
				setNameGrey();
				actionButton.setVisibility(View.GONE);
				break;
			case 333:
			case 444:
			case 555:
			case 666:
				setNameGrey();
				break;
			case 73:
				setNameGrey();
				showActionIcon(R.drawable.button_download);
				break;
			// State 64 is not stored. The previous state is restored and the click action runs as
			// if the row were tapped; for example, from 234 this leads to the update check or to
			// opening the pack.
			case 64:
				this.state = previous;
				onActionClicked();
				break;
			}
		}
	}

	ImageView rowBackground;

	ImageView actionButton;

	/**
	 * Asks for confirmation, naming the pack. Only the positive button deletes, through
	 * DeleteConfirmListener.
	 */
	protected void showDeleteDialog() {
		final Resources rr = getResources();
		new AlertDialog.Builder(getContext())
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.content_delete_title)
		        .setMessage(String.format(rr.getString(R.string.content_delete_message), content.getName()))
		        .setPositiveButton(R.string.yes, new DeleteConfirmListener(this))
		        .setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Sets state 42156 on the calling thread first, so the row shows progress and long press is
	 * blocked. The repository work then runs on a new thread.
	 */
	protected void deleteContent() {
		setState(42156);
		new Thread(new DeleteRunnable(this)).start();
	}

	/**
	 * Called from the delete thread. Posting to the main looper keeps setState and its view
	 * updates on the UI thread.
	 */
	protected void refreshState() {
		new Handler(getContext().getMainLooper()).post(new RefreshRunnable(this));
	}

	protected void initViews() {
		rowBackground = (ImageView) findViewById(R.id.rowBackground);
		actionButton = (ImageView) findViewById(R.id.actionButton);
		// The controller must exist before the initial setState below, because showActionIcon and
		// showProgress both use it.
		w = new ProgressController((ProgressWheel) findViewById(R.id.progressWheel));
		nameView = (TextView) findViewById(R.id.contentName);
		nameView.setText(content.getDisplayName());

		w.setWheelVisibility(ProgressWheel.GONE);

		// The same listener serves the button and the whole row, so both trigger the same action.
		actionButton.setOnClickListener(clickListener);
		setOnClickListener(clickListener);
		setOnLongClickListener(new ContentLongClickListener(this));

        if (DisplayUtils.getDisplaySize((Activity) getContext()).x <= 480) {
            setScaleX(0.9f);
            setScaleY(0.9f);
        }

		// If the download manager already has an item for this pack, this row's handler is
		// reattached so a rebuilt row keeps receiving updates. The item's status and byte counts
		// are then replayed into the wheel.
		final DownloadItem i = DownloadManager2.getInstance(getContext()).findByKey(content.getUid());
		if (i != null) {
			i.handler = statusHandler;
			final Message m = new Message();
			final Bundle b = new Bundle();
			b.putInt("STATUS", i.status);
			b.putLong("SIZE_R", i.bytesDone);
			b.putLong("SIZE_T", i.totalSize);
			m.setData(b);
			w.handleStatusMessage(m);
			setState(i.status);
		} else {
			// Without a download item, an installed pack gets 234, a pack neither downloaded nor
			// prepackaged gets 73, and any other pack gets 15. For example, a prepackaged pack
			// that is not yet installed starts at 15.
			setState(content.isInstalled() ? 234
			        : !DownloadQueue.getInstance(getContext()).isDownloaded(content) && !content.isPrepackaged(getContext()) ? 73 : 15);
		}
	}

	/**
	 * Stops the progress wheel and drops pending status messages.
	 */
	public void cancelProgress() {
		w.cancel();
		statusHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onFinishInflate() {
		// The same single-inflation guard as in ChapterRow; create calls this method directly
		// because a row built in code gets no framework callback.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.content, this);
			initViews();
		}
		super.onFinishInflate();
	}

	/**
	 * Changes the action button's alpha only in states 73, 400 and 776, and only when the value
	 * differs from the current one.
	 */
	public void setAlphaButton(float alpha) {
		switch (state) {
			case 73:
			case 400:
			case 776:
				if (actionButton.getAlpha() != alpha) {
					actionButton.setAlpha(alpha);
				}
				break;
		}
	}
}
