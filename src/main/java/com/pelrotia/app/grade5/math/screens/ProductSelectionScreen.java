package com.pelrotia.app.grade5.math.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.PlayerListActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.NetworkUtils;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;
import com.pelrotia.app.grade5.math.util.download.DownloadManager2;
import com.pelrotia.app.grade5.math.util.download.DownloadQueue;
import com.pelrotia.app.grade5.math.util.license.LoginManager;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.ContentRow;
import com.pelrotia.app.grade5.math.widget.ItoochImageView;

import java.util.List;

/**
 * Lists the content packs. Tablets spread them over several tables of itemsPerTable rows each;
 * other devices use the single contentTable from the layout.
 */
public class ProductSelectionScreen extends BaseFragment implements View.OnClickListener {

	
	/** The table layout. */
	private TableLayout contentTable;
	
	/** The items per table. */
	private final int itemsPerTable;
		
	/** The summary text. */
	private TextView summaryText;
	
	/** The player name view. */
	private TextView playerNameView;
	
	/** The table container. */
	private LinearLayout tableContainer;
	
	/** The network receiver. */
	private final NetworkStatusReceiver networkReceiver = new NetworkStatusReceiver();
	
	/** The refresh receiver. */
	private final BroadcastReceiver refreshReceiver = new ContentRefreshReceiver(this);
	
	/** The license manager. */
	private LoginManager licenseManager;
	
	/** Whether the activation prompt may still be shown. */
	private static boolean licenseDialogShown = true;
	
		
	/**
	 * Creates an item row and adds it to the table layout
	 *
	 * @param parent the parent
	 * @param item the item
	 */
	private void addContentItem(TableLayout parent, ContentItem item) {
		// Each row is a ContentRow, which is the only child type that setTableAlpha and resetTable
		// act on.
		parent.addView(ContentRow.create(getActivity(), item), new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Sets the table alpha.
	 *
	 * @param view the new table alpha
	 * @param alphaValue the alpha value
	 */
	private void setTableAlpha(TableLayout view, float alphaValue) {
		// Children that are not ContentRow are skipped.
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof ContentRow) {
				((ContentRow) child).setAlphaButton(alphaValue);
			}
		}
	}
	
	/**
	 * Resets the progress bars.
	 *
	 * @param view the table to reset
	 */
	private void resetTable(TableLayout view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof ContentRow) {
				((ContentRow) child).cancelProgress();
			}
		}
	}
			
	/**
	 * Instantiates a new product selection screen.
	 */
	public ProductSelectionScreen() {
		super();
		itemsPerTable = 4;
	}
	
	
	/**
	 * Creates a new product selection screen.
	 */
	public static BaseFragment newInstance() {
		return new ProductSelectionScreen();
	}
	
	/**
	 * Applies the default font to relevant views.
	 */
	private void applyTypeface() {
		summaryText.setTypeface(UiUtils.FontUtil.getTypeface());
		playerNameView.setTypeface(UiUtils.FontUtil.getTypeface());
	}
	
	/**
	 * Shows the activate license or open web page prompt.
	 */
	private void showActivationPrompt() {
		// The flag is static, so the prompt shows at most once per process across all instances of
		// this screen. It shows only in school mode and only when no upgrade exists.
		if (LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.SCHOOL_MODE)) {
			if (licenseDialogShown && !(new PackDao(getActivity()).hasUpgrade())) {
				// The flag is cleared before the dialog opens, so a later onResume does not open
				// another one.
				licenseDialogShown = false;
				UiUtils.Dialogs
						.showSchoolPrompt(getActivity(), new ActivateLicenseListener(this), new SchoolAppListener(this));
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.widget.BaseFragment#onValidClick(android.view.View)
	 */
	@Override
	public void onValidClick(View view) {
		super.onValidClick(view);
		if (view.getId() == playerNameView.getId()) {
			// licenseManager is set in onCreate only when a login provider is configured. Without
			// it, the tap opens the player list instead.
			if (licenseManager != null) {
				licenseManager.confirmLogout();
			} else {
				getActivity().startActivity(new Intent(getActivity(), PlayerListActivity.class));
				getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
			}    		
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_content_list, container, false);
		contentTable = (TableLayout) view.findViewById(R.id.contentTable);
		summaryText = (TextView) view.findViewById(R.id.summary);
		playerNameView = (TextView) view.findViewById(R.id.playerName);
		tableContainer = (LinearLayout) view.findViewById(R.id.tableLayout);
		playerNameView.setOnClickListener(this);
		return view;
	}
	
	/**
	 * Populates the grid and table layout with the exercise info from database
	 */
	final void populateContent() {
		// count resets at itemsPerTable, so each table holds at most four items. For example, 6
		// items give tables of 4 and 2.
		int count = 0;
		
		if (UiUtils.DisplayUtils.isTablet()) {
			// Tablet tables are rebuilt on every call, because this runs on each resume and on
			// each JSON_PARSED broadcast.
			if (tableContainer.getChildCount() != 0) {
				tableContainer.removeAllViews();
			}
			TableLayout row = new TableLayout(getActivity());
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tableContainer.addView(row);
			for (ContentItem item: getContentItems()) {
				addContentItem(row, item);
				count++;
				if (count == itemsPerTable) {
					row = new TableLayout(getActivity());
					row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
					tableContainer.addView(row);
					count = 0;
				}
			}
			
		} else {
			// Clearing first keeps repeated calls from duplicating rows.
			contentTable.removeAllViews();		
			for (ContentItem item: getContentItems()) {
				addContentItem(contentTable, item);
			}
		}				
	}
	
	/**
	 * Gets the content items.
	 *
	 * @return the content items
	 */
	private List<ContentItem> getContentItems() {
		List<ContentItem> result;
		PackDao dao = new PackDao(getActivity());
		if (LocaleUtil.isFeatureEnabled(getActivity(), LocaleUtil.FeatureFlag.SCHOOL_MODE)) {
			result = dao.listSorted();
		} else {
			result = dao.listOrdered();
		}
		return result;
	}
	
	/**
	 * Sets the content alpha depending on network conditions
	 */
	private void updateTableAlpha() {
		// Rows are dimmed to half opacity while offline and drawn fully opaque when a network is
		// available.
		float alpha = 0.5f;
		if  (NetworkUtils.isNetworkAvailable(getActivity())) {
	    	alpha = 1.0f;
	    }
		
		if (UiUtils.DisplayUtils.isTablet()) {
			for (int i = 0; i < tableContainer.getChildCount(); i++) {
				View row = tableContainer.getChildAt(i);
				if (row instanceof TableLayout) {
					setTableAlpha((TableLayout) row, alpha);
				}
			}
		} else {
			setTableAlpha(contentTable, alpha);
		}					
	}
	
	/**
	 * Resets the progress bars.
	 */
	private void resetTables() {
		if (UiUtils.DisplayUtils.isTablet()) {
			for (int i = 0; i < tableContainer.getChildCount(); i++) {
				View row = tableContainer.getChildAt(i);
				if (row instanceof TableLayout) {
					resetTable((TableLayout) row);
				}
			}
		} else {
			resetTable(contentTable);
		}					
	}
	
	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.widget.BaseFragment#onRefresh()
	 */
	@Override
	public void onRefresh() {
   		// Refresh sends the whole task to the background instead of reloading this screen.
   		getNavigation().moveTaskToBack(true);
	}
	
	/* (non-Javadoc)
	 * @see com.pelrotia.app.grade5.math.widget.BaseFragment#getImageMode()
	 */
	@Override
	protected ItoochImageView.Mode getImageMode() {
		return ItoochImageView.Mode.ONLY_WAIT;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPendingMessage(getString(R.string.content_list_activity));
    	if (LoginManager.isProviderSet(getActivity())) {
    		licenseManager = new LoginManager(getActivity());
    	}
    	// Registered here and removed in onDestroy, so content refreshes after JSON parsing even
    	// while the screen is paused.
    	Broadcasts.registerReceiver(getActivity(), Broadcasts.EventBroadcast.JSON_PARSED, refreshReceiver);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Broadcasts.unregisterReceiver(getActivity(), refreshReceiver);
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {		
		super.onPause();
		// This pairs with the registration in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		if (networkReceiver != null) {
			getActivity().unregisterReceiver(networkReceiver);
		}
		// Leaving the screen clears pending downloads and resets the row progress bars.
		DownloadManager2.getInstance(getActivity()).clear();
		resetTables();
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		applyTypeface();		
		SoundPlayer.playSound(getActivity(), R.raw.tableaufast);
		// populateContent must run before updateTableAlpha, which only styles rows that already
		// exist.
		DownloadManager2.getInstance(getActivity()).suspend();
		populateContent();
		updateTableAlpha();
		showGreeting(playerNameView);
		// The receiver is registered after the tables exist, because every broadcast calls
		// updateTableAlpha.
		IntentFilter isp = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkReceiver, isp);
		// The pending message (the screen name) was already sent by super.onResume().
		showActivationPrompt();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		new LicenseDialogs(getActivity()).validateLicense();
	}

	/**
	 * The Class NetworkStatusReceiver used to respond to NETWORK events. Detects network losses
	 * and presents the user with a sensible dialog.
	 */
	private class NetworkStatusReceiver extends BroadcastReceiver {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
			// The dialog needs queued tasks, no network and DL_PAUSED unset. Setting DL_PAUSED
			// first means later broadcasts skip the dialog until that flag is cleared. Alpha is
			// updated on every broadcast.
			if  (!Preferences.getInstance(context).get(Preferences.PrefKey.DL_PAUSED) && 
				DownloadQueue.getInstance(getActivity()).hasTasks()
				&& !isNetworkAvailable) {
				Preferences.getInstance(context).put(Preferences.PrefKey.DL_PAUSED, true);
				new AlertDialog.Builder(getActivity()).setMessage(R.string.state_paused_network_unavailable)
				.setCancelable(false).setPositiveButton(R.string.yes, null).show();
			}
    		updateTableAlpha();
		}
	}
}
