/*
 * Shows a notice popup with privacy and teacher links, only where the locale feature flag asks for
 * notice warnings. The static canShowNotice flag blocks duplicate launches while a popup is open.
 * Destroying the popup stores HAS_FINISHED_NOTICE_POPUP, after which shouldShowNotice refuses to
 * show it again.
 */
package com.pelrotia.app.grade5.math;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

public class NoticePopupActivity extends BaseActivity {

    /**
     * Cleared when a popup is launched and set again in onDestroy.
     */
    private static boolean canShowNotice = true;

    public static void showNoticePopup(Context context) {

        if (shouldShowNotice(context)) {
            Intent intent = new Intent(context, NoticePopupActivity.class);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
            canShowNotice = false;
        }

    }

    /**
     * Requires all three conditions: the feature flag, no popup currently launched, and the stored
     * finished flag unset.
     */
    private static boolean shouldShowNotice(Context context) {
        LocaleUtil.init(context);
        boolean containsNoticeAloud = LocaleUtil.hasFeature(context, LocaleUtil.FeatureFlag.NOTICE_WARNINGS);
        return containsNoticeAloud && canShowNotice && !Preferences.getInstance(context).getBoolean(Preferences.PrefKey.HAS_FINISHED_NOTICE_POPUP, false);
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();

        TextView cookiesLink = (TextView) findViewById(R.id.cookies_link);
        // The privacy string is formatted with the policy URL and parsed as HTML;
        // LinkMovementMethod makes its links respond to taps.
        cookiesLink.setText(
                Html.fromHtml(getString(R.string.notice_privacy, getString(R.string.privacy_policy_url)))
        );

        cookiesLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView moreInformationsLink = (TextView) findViewById(R.id.teacher_link);
        moreInformationsLink.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.agree).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setScreenTitle(getString(R.string.notice_popup_activity));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice);
        bindCloseButton();
    }

    /**
     * Runs whether the popup closes through agree or through back, so the notice counts as
     * finished even without pressing agree.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        canShowNotice = true;
        Preferences.getInstance(getApplicationContext()).putBoolean(Preferences.PrefKey.HAS_FINISHED_NOTICE_POPUP, Boolean.valueOf(true));
    }

    @Override
    protected void onSingleClick(View v) {
        super.onSingleClick(v);

        switch (v.getId()) {
            // Agree goes through the back handling to close the popup.
            case R.id.agree:
                onBackPressed();
                break;
        }
    }
}
