/*
 * Shows the chapters of one content as rows: a single table on phones, or columns of four on
 * tablets. It adds an unlock entry when AppStartup says content can still be bought, and reserves
 * space below the scroll view for a banner ad. onCreate records the selected content and registers
 * one receiver for four broadcasts. onViewCreated looks up the views and creates the banner
 * controller, and onResume rebuilds the list and the banner layout. Each of these view steps is
 * skipped while chapter is null. A click on the back button goes home, and any other click goes to
 * the store flow.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.BroadcastReceiver;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.StoreActivity;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.database.ProductSelector;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ads.BannerAdController;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.BannerAdManager;
import com.pelrotia.app.grade5.math.widget.ChapterRow;
import com.pelrotia.app.grade5.math.widget.ExpandableBannerLinearLayout;
import com.pelrotia.app.grade5.math.widget.ImageViewColorFilter;
import com.pelrotia.app.grade5.math.widget.ItoochImageView;

import java.util.List;

public class ChapterListFragment extends BaseFragment implements
		OnClickListener, RefreshableScreen {
	
	/**
	 * The chapter is written straight into the field rather than into a Bundle, so an instance
	 * that the system recreates through the no-argument constructor has a null chapter and skips
	 * all of its view setup.
	 */
	public static BaseFragment newInstance(Lesson chapter) {
		ChapterListFragment fragment = (ChapterListFragment) createFragment();
		fragment.chapter = chapter;
		return fragment;
	}

	private static BaseFragment createFragment() {
		// When LocaleUtil.useObbCheck() is true, an ObbCheckFragment is built instead of this
		// class.
		if(LocaleUtil.useObbCheck()) return new ObbCheckFragment();
		return new ChapterListFragment();
	}
	
	/**
	 * Chapters per tablet column: populateGrid starts a new TableLayout after this many.
	 */
	protected final int columnsPerRow = 4;
	protected TableLayout chapterTable;
	protected View scrollView;
	protected LinearLayout tableLayout;
	protected TextView summary;
	protected ImageViewColorFilter backButton;
	protected ImageViewColorFilter unlockAllButton;
	protected TextView unlockAllText;
	protected BannerAdManager adHelper;
	protected ExpandableBannerLinearLayout adsLayout;
	protected Lesson chapter;
	/**
	 * A single receiver instance, given this fragment, serves all four broadcasts registered in
	 * onCreate; being final and set here, it is never null in onDestroy.
	 */
	private final BroadcastReceiver dataReceiver = new LicenseRefreshReceiver(this);

	public ChapterListFragment() {
		super();
	}

	/**
	 * Shows or drops the banner and moves the scroll view's bottom margin to match.
	 */
	final void updateBannerLayout() {
		// The params are written back at the end even when there is no controller, so the margin
		// keeps whatever value it was last given.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

		// With no controller (never created, or dropped earlier) the visibility and margin are
		// left as they are.
		if (adHelper != null) {
			// Once the banner should not show, the controller is paused, destroyed and nulled, so
			// later calls skip this block until onViewCreated creates a new one.
			if(! BannerAdController.shouldShowBanner(getActivity())) {
				adHelper.pause();
				adHelper.destroy();
				adHelper = null;
				
				adsLayout.setVisibility(View.GONE);							
				layoutParams.bottomMargin = 0;
			} else {
				adsLayout.setVisibility(View.VISIBLE);
				// The bottom margin equals the banner height, so the scroll view ends above the
				// banner instead of under it.
				layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bannerChapterFullHeight);
			}
		}

		scrollView.setLayoutParams(layoutParams);
	}

	@Override
	protected ItoochImageView.Mode getImageMode() {
		return ItoochImageView.Mode.ONLY_WAIT;
	}

	@Override
	public void onValidClick(View v) {
		super.onValidClick(v);		
        // Only the back button is checked, so the unlock row, its image and the tablet unlock
        // button and text all fall through to onUnlockClicked.
        if(backButton == v) {
        	this.onRefresh();
        } else {
        	onUnlockClicked();
        }
	}

	/**
	 * Inflates the unlock row into the given table, labelled for the free or full build. The row
	 * and its image both use this fragment as listener, so a tap on either one reaches
	 * onUnlockClicked.
	 */
	protected void addUnlockRow(TableLayout chapterTable) {
		// Inflated without a parent, so the LayoutParams passed to addView below are the ones that
		// apply.
		TableRow tableRow = (TableRow) LayoutInflater.from(getActivity().getBaseContext())
				.inflate(R.layout.unlock_chapters, null);

        TextView titleView = (TextView)tableRow.findViewById(R.id.chapterTitle);
        ImageViewColorFilter imageView = (ImageViewColorFilter)tableRow.findViewById(R.id.imageViewUnlock);
        
        titleView.setTypeface(FontUtil.getDefaultTypeface());
        int resId = LocaleUtil.isFreeVersion() ?R.string.get_full_version:R.string.unlock_all_chapters;
        titleView.setText(resId);
        tableRow.setOnClickListener(this);
        imageView.setOnClickListener(this);
        Point display = DisplayUtils.getDisplaySize(getActivity());
        
        // On displays 480 pixels wide or less, the row is drawn at 90% scale; setScaleX and
        // setScaleY change only the drawing, not the measured size.
        if(display.x <= 480) {
        	tableRow.setScaleX(0.9f);
        	tableRow.setScaleY(0.9f);
        }

		chapterTable.addView(tableRow, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		super.handleTouch(event);
		boolean handled = true;

		// Only an expanded banner changes the result; in every other case the touch is reported as
		// handled.
		if (adHelper != null && adsLayout.isExpanded()) {
			int x = Math.round(event.getX());
			int y = Math.round(event.getY());
			// The event coordinates are compared with the banner's bounds in its parent, using
			// strict comparisons, so a touch exactly on an edge counts as outside.
			boolean inBanner = x > adsLayout.getLeft() && x < adsLayout.getRight()
					&& y > adsLayout.getTop() && y < adsLayout.getBottom();

			// A touch outside the banner collapses it and is reported as not handled.
			if (!inBanner) {
				handled = false;
				adsLayout.toggle();
			} else if (this.adsLayout.isTouchOnChild(event)) {
				handled = true;
			} else {
				handled = false;
			}

		}

		return handled;
	}

	/**
	 * Both layouts read the same chapter list for the chapter's subtitle.
	 */
	public void refreshChapters() {
		if (DisplayUtils.isTablet()) {
			populateGrid();
		} else {
			populateChapterTable();
		}
	}
	/**
	 * Rebuilds the phone table, inserting at most one unlock row just before the first locked
	 * chapter whose rank is not 1. Example: ranks 1 locked, 2 unlocked, 3 locked give rows 1, 2,
	 * unlock, 3.
	 */
	protected void populateChapterTable() {
		boolean hasToAddUnlockRow = AppStartup.canUnlock(this.getActivity());
		List<Category> categories = ContentAccess.getChaptersForContent(getActivity(),
				chapter.getSubtitle());

		// Cleared first, so the rebuild on each resume or reload does not add the rows again.
		chapterTable.removeAllViews();
		ProductSelector selector = ProductSelector.create(getActivity());
		for (Category category : categories) {
			boolean unlocked = selector.isAvailable(category);

			if (hasToAddUnlockRow && !unlocked && category.getRank() != 1) {
				addUnlockRow(chapterTable);
				// Turned off after the first insert, so later locked chapters get no second unlock
				// row.
				hasToAddUnlockRow = false;
			}

			ChapterRow chapterRow = ChapterRow.create(getActivity(), category, unlocked);
			chapterTable.addView(chapterRow, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Fills the tablet layout with columns of columnsPerRow chapters each.
	 */
	protected void populateGrid() {
		List<Category> chapters = ContentAccess.getChaptersForContent(
				this.getActivity(), chapter.getSubtitle());

		// Removes the columns from any earlier call before building new ones.
		if (tableLayout.getChildCount() != 0) {
			tableLayout.removeAllViews();
		}

		// The first column exists before the loop, so an empty list still leaves one empty column.
		TableLayout table = new TableLayout(getActivity());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		table.setLayoutParams(layoutParams);
		tableLayout.addView(table);

		ProductSelector selector = ProductSelector.create(getActivity());
		int index = 0;
		boolean lockedChapterFound = false;
		for (Category category : chapters) {
			boolean unlocked = selector.isAvailable(category);

			if (!unlocked) {
				lockedChapterFound = true;
			}

			ChapterRow chapterRow = ChapterRow.create(getActivity(), category,
					unlocked);
			table.addView(chapterRow, new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

			index++;

			// Example: 10 chapters give columns of 4, 4 and 2. With an exact multiple such as 8,
			// an empty column is still added after the last chapter.
			if (index == columnsPerRow) {
				index = 0;

				table = new TableLayout(getActivity());
				table.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				tableLayout.addView(table);
			}
		}

		// The tablet unlock button and text are hidden when every chapter is available; this
		// method never makes them visible again.
		if (!lockedChapterFound) {
			unlockAllButton.setVisibility(View.GONE);
			unlockAllText.setVisibility(View.GONE);
		}

	}

	public void onUnlockClicked() {
		// Nothing happens when canUnlock is false. Otherwise an offline device gets the no-network
		// dialog, and an online one opens the store.
		boolean hasToAddUnlockRow = AppStartup.canUnlock(this.getActivity());

		if (hasToAddUnlockRow) {
			if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
				Dialogs.showNoNetworkDialog(getActivity(), null);
			} else {
				StoreActivity.launch(getActivity());
			}
		}
	}

	@Override
	public void reload() {
		refreshChapters();
	}

	@Override
	public void refreshViews() {
		updateBannerLayout();
	}

	@Override
	public void onRefresh() {
		// The back button leaves this screen for the home screen.
		getNavigation().showHomeFragment();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (chapter != null) {
			// Stores the chapter's URL in preferences as the selected content.
			Preferences.getInstance(getActivity())
					.selectContent(chapter.getUrl());
			setPendingMessage(getString(R.string.chapter_list_activity));
			// Registered only when a chapter is set, but onDestroy unregisters the receiver
			// without checking chapter.
			Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.DATA_RESETTED,
					dataReceiver);
			Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.NOTATION_CHANGED,
					dataReceiver);
			Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.PURCHASED_ITEM_RESTORED, dataReceiver);
			Broadcasts.registerReceiver(getActivity(),
					Broadcasts.EventBroadcast.ON_GOING_CAMPAIGN_DELETED, dataReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_chapter_list, container, false);
	}

	@Override
	public void onDestroy() {
		// Destroys the banner controller only if updateBannerLayout has not already dropped it.
		if (adHelper != null) {
			adHelper.destroy();
		}
		if(dataReceiver != null) { 
			Broadcasts.unregisterReceiver(getActivity(), dataReceiver);
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adHelper != null) {
			adHelper.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The sound plays on every resume, even when chapter is null.
		SoundPlayer.playSound(getActivity(), R.raw.tableaufast);

		// summary and the other views are looked up only when onViewCreated had a chapter, so
		// without one the method stops here.
		if (chapter == null) {
			return;
		}
		summary.setTypeface(FontUtil.getDefaultTypeface());
		// The list is rebuilt from the database on every resume, which picks up any change in
		// chapter availability.
		refreshChapters();
		updateBannerLayout();
		// unlockAllText is looked up only on tablets, so it is null on phones.
		if (unlockAllText != null) {
			unlockAllText.setTypeface(FontUtil.getDefaultTypeface());
		}
		if (adHelper != null) {
			adHelper.resume();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without a chapter, every view field stays null, and the methods that use them must not
		// run.
		if (chapter != null) {
			chapterTable = (TableLayout) getView().findViewById(R.id.chapterTable);
			scrollView = getView().findViewById(R.id.scrollView);
			tableLayout = (LinearLayout) getView().findViewById(R.id.tableLayout);
			summary = (TextView) getView().findViewById(R.id.summary);
			backButton = (ImageViewColorFilter) getView().findViewById(
					R.id.imageButtonBack);
			backButton.setOnClickListener(this);
			summary.setText(chapter.getTitle());

			// The unlock-all button and text are looked up only in the tablet layout; phones use
			// the unlock row that populateChapterTable inserts.
			if (DisplayUtils.isTablet()) {
				unlockAllButton = (ImageViewColorFilter) getView().findViewById(
						R.id.imageViewUnlockAllChapters);
				unlockAllText = (TextView) getView().findViewById(
						R.id.textViewUnlockAllChapters);

				if(!AppStartup.canUnlock(getActivity())) {
					unlockAllButton.setVisibility(View.GONE);
					unlockAllText.setVisibility(View.GONE);
				} else {				
					unlockAllButton.setOnClickListener(this);
					unlockAllText.setOnClickListener(this);
					int resId = LocaleUtil.isFreeVersion() ?R.string.get_full_version:R.string.unlock_all_chapters;
					unlockAllText.setText(resId);
				}
			}

			adsLayout = (ExpandableBannerLinearLayout) getView().findViewById(R.id.adsLayout);

            // Every later use of adHelper checks it for null before calling it.
            adHelper = BannerAdController.create(getActivity(), adsLayout);
            // Sets the banner visibility and margin as soon as the view exists, before the first
            // onResume.
            updateBannerLayout();
		}
	}

}
