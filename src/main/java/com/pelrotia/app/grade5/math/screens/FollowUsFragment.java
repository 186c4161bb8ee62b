/*
 * Shows the follow-us section of the menu. It inflates its layout, binds six tappable entries once
 * the view exists, and sends each tap to a web page, a social page or a dialog. MenuFragment
 * expands or collapses the section through toggleMenu and collapseMenu.
 */
package com.pelrotia.app.grade5.math.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.WebViewActvity;
import com.pelrotia.app.grade5.math.util.social.FacebookSharer;
import com.pelrotia.app.grade5.math.util.social.PlusSharer;
import com.pelrotia.app.grade5.math.util.social.TwitterSharer;
import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.widget.BaseFragment;
import com.pelrotia.app.grade5.math.widget.ExpandableRelativeLayout;

public class FollowUsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Expandable container that holds the six entries; it stays null until bindViews runs in
	 * onViewCreated.
	 */
	private ExpandableRelativeLayout followUsMenu;
	private View facebookView;
	private View twitterView;
	private View googleView;
	private View newsletterView;
	private View otherAppsView;
	private View betaTesterView;

	private void bindViews(){
		//bind views
		followUsMenu = (ExpandableRelativeLayout)getView().findViewById(R.id.followUsMenu);
		facebookView = getView().findViewById(R.id.followFacebook);
		twitterView = getView().findViewById(R.id.followTwitter);
		googleView = getView().findViewById(R.id.followGoogle);
		newsletterView = getView().findViewById(R.id.newsletter);
		otherAppsView = getView().findViewById(R.id.otherApps);
		betaTesterView = getView().findViewById(R.id.betaTestor);
	}
	
	/**
	 * Registers this fragment as the click listener of each of the six entries, so every tap is
	 * handled by this fragment's click handling.
	 */
	private void setListeners(){
		View[] views = { facebookView, twitterView, googleView,
			newsletterView, otherAppsView, betaTesterView };
		
		for (View next: views){
			next.setOnClickListener(this);
		}
	}
	
	@Override
	public void onValidClick(View view) {
		super.onValidClick(view);
		
		// Dispatches on view id. Newsletter and other apps open URLs from string resources in the
		// web view activity, the three social entries open their network pages, and the beta entry
		// shows a dialog. Any other id does nothing.
		switch(view.getId()){
		case R.id.newsletter:{
			WebViewActvity.open(getActivity(), getString(R.string.newsletter_url));
			break;
		}
		case R.id.followFacebook:{
			FacebookSharer.openFacebookPage(getActivity());
			break;
		}
		case R.id.followTwitter:{
			TwitterSharer.openTwitter(getActivity());
			break;
		}
		case R.id.followGoogle:{
			PlusSharer.openPlusPage(getActivity());
			break;
		}
		case R.id.betaTestor:{
			Dialogs.showBetaTester(getActivity());
			break;
		}
		case R.id.otherApps:{
			WebViewActvity.open(getActivity(), getString(R.string.otherapps_url));
			break;
		}
		default: break;
		}
	}

	public void toggleMenu(){
		followUsMenu.toggle();
	}
	
	public void collapseMenu(){
		followUsMenu.collapse();
	}
	
	@Override
	public void onRefresh() {
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_follow_us, container, false);
	}
	
	/**
	 * Views are bound here rather than in onCreateView because getView() returns the inflated
	 * layout only after onCreateView has returned.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setListeners();
	}
	
}
