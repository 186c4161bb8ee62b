/*
 * Text view that remembers the resource id of its text and, while attached to a window, listens
 * for the campaign-deleted broadcast. Its receiver then calls setTextResId again with the stored
 * id, so the text is fetched anew.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.ads.SkinManager;

public class CampaignTextView extends TextView {

  /**
   * Stays -1 until setTextResId runs; the receiver skips reloading while it is -1.
   */
  int resId = -1;

  private final BroadcastReceiver campaignReceiver = new CampaignTextReceiver(this);

  public CampaignTextView(Context context, AttributeSet set) {
    super(context, set);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered on each attach and unregistered on detach.
    Broadcasts.registerReceiver(getContext(), Broadcasts.EventBroadcast.ON_GOING_CAMPAIGN_DELETED,
        campaignReceiver);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Broadcasts.unregisterReceiver(getContext(), campaignReceiver);
  }

  public void setTextResId(int resId) {
    this.resId = resId;
    // SkinManager's string wins; a null result falls back to the plain resource text.
    String s = SkinManager.getString(getContext(), resId);

    if (s != null) {
      setText(s);
    } else {
      setText(resId);
    }
  }

}
