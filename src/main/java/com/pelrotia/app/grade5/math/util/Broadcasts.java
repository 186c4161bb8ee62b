/*
 * Sends and receives in-process broadcasts through LocalBroadcastManager, using an enum constant
 * as the intent action. A receiver registered for a constant gets only the broadcasts sent with
 * that same constant. Events go out as bare intents, while actions reuse an intent that the caller
 * fills with extras.
 */
package com.pelrotia.app.grade5.math.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class Broadcasts {
	
	/**
	 * Lets registerReceiver accept constants from either enum.
	 */
	public static interface BroadcastAction {
		//Marker for BroadCastAction to follow. Faking an abstract Enum.
	}
	
	public static enum EventBroadcast implements BroadcastAction {
		CALCULATOR_MODE_CHANGED,
		TEXT_SIZE_CHANGED,
		NOTATION_CHANGED,
		SPEECH_SYNTHESIS_ON_CHANGED,
		SPEECH_SYNTHESIS_FINISHED_SPEAKING,
		DATA_RESETTED,
		CALCULATOR_ASKED,
		LESSON_ASKED,
		BLACKBOARD_ASKED,
		STORE_CLOSED,
		JSON_PARSED,
		DRAWER_OPENING,
		PURCHASED_ITEM_RESTORED,
		ON_GOING_AD_CAMPAIGN_PROCESSING_END,
		JSON_PROCESSING_ENDED,
		BANNER_LAYOUT_EXPANDED,
		BANNER_LAYOUT_COLLAPSED,
		COINS_UPDATED,
		APPLICATION_ENTERED_FOREGROUND,
		TIMER_DID_END,
		ON_GOING_CAMPAIGN_DELETED,
		ON_GOING_CAMPAIGN_UPDATE_AVAILABLE,
	}
	
	public static enum ActionBroadcast implements BroadcastAction {
		POWER_ACTIVATED,
		INTERSTITIAL_TOGGLE
	}
	

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (receiver != null) {
			LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(context);
			lbManager.unregisterReceiver(receiver);
		}
	}


	public static void registerReceiver(Context context, BroadcastAction broadcastEvent,
			BroadcastReceiver receiver) {
		// A null receiver is ignored, so callers may pass a receiver that was never created.
		if (receiver != null) {
			LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(context);
			// The filter's action is the constant's toString, which for these enums is its name,
			// matching what broadcastEvent and broadcastAction set.
			IntentFilter filter = new IntentFilter(broadcastEvent.toString());
			lbManager.registerReceiver(receiver, filter);
		}
	}
	
	public static void broadcastAction(Context context, ActionBroadcast event, Intent intent) {
		// This replaces any action already set on the intent, and its extras are sent along with
		// it.
		intent.setAction(event.toString());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void broadcastEvent(Context context, EventBroadcast event) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(event.toString()));
	}
}
