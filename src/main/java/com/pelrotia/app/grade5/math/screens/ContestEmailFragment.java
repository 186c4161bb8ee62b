/*
 * Contest version of the shared email form. onCreate loads a PromoItem through
 * QuizDao.findPowerUp, and that item's footer text later serves as the rules link address. After
 * the shared view setup, it hides the contest title, shows the email-send view and sets the
 * join-contest message. Its resource hooks feed the base class's underlined rules link and replace
 * the modal height.
 */
package com.pelrotia.app.grade5.math.screens;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.PromoItem;

/**
 * The Class ContestEmailFragment.
 */
public class ContestEmailFragment extends GameEmailFragment {
	
	/** The contest data. */
	private PromoItem contestData;
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contestData must be loaded here because getRulesUrl reads it when the rules text is
		// clicked, which can only happen after the view exists.
		contestData = (new QuizDao(getActivity())).findPowerUp();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The base call runs first so the visibility and text changes below apply after the shared
		// field lookup and rules-link setup.
		super.onViewCreated(view, savedInstanceState);
		getView().findViewById(R.id.contestTitle).setVisibility(View.GONE);
		getView().findViewById(R.id.emailSend).setVisibility(View.VISIBLE);
		((TextView) getView().findViewById(R.id.contestMessage)).setText(R.string.join_email_contest);
	}
	
	@Override
	protected int getRulesTitleRes() {
		return R.string.game_rules;
	}
	
	@Override
	protected int getAcceptTextRes() {
		return R.string.read_and_accept;
	}
	
	@Override
	protected String getRulesUrl() {
		// The promo item's footer text is what openRulesLink parses as the URI to view.
		return contestData.getFooterText();
	}
	
	@Override
	public int getModalHeight(Resources res) {
		// Replaces the default gameModalHeight dimension that GameModalFragment returns.
		return res.getDimensionPixelSize(R.dimen.gameModalEmailContestHeight);
	}
}
