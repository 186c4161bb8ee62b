/*
 * Robolectric tests of the notice popup and of two web pages. One test takes the notice that the
 * launch asks for, agrees to it, and checks that asking again starts nothing; it then opens the
 * privacy page from the side menu. The other opens the licence page from the licence screen while
 * online, and gets the no-connection dialog once the active network is removed. Started activities
 * are found through UiSteps.startedFor and then built with Robolectric from the captured intent.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The notice popup that the theme list offers, closed for good once agreed; the web pages (privacy from the
 * side menu, licence information from the licence screen) and the no-connection dialog offline.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndPagesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final RunningServers servers = new RunningServers();

	@Test
	public void noticeClosesForGoodAndMenuOpensThePrivacyPage() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		// Waits up to 20000 ms for the launch to ask for the notice, then builds the popup from
		// that same intent.
		Intent intent = UiSteps.startedFor(activity, NoticePopupActivity.class, 20000);
		ActivityController<NoticePopupActivity> notice = Robolectric.buildActivity(NoticePopupActivity.class, intent).setup();
		TextView teacherLink = (TextView) notice.get().findViewById(R.id.teacher_link);
		assertEquals(activity.getString(R.string.notice_teacher_link), teacherLink.getText().toString());
		// The link text must carry exactly one URLSpan.
		assertEquals(1, ((Spanned) teacherLink.getText()).getSpans(0, teacherLink.length(), URLSpan.class).length);
		UiSteps.click(notice.get().findViewById(R.id.agree));
		assertTrue(notice.get().isFinishing());
		// Running the popup through pause, stop and destroy ends it the way the system would.
		notice.pause().stop().destroy();
		NoticePopupActivity.showNoticePopup(activity);
		// A null within 2000 ms means agreement is remembered and the popup is not offered again.
		assertNull(UiSteps.startedFor(activity, NoticePopupActivity.class, 2000));

		UiSteps.click(activity.findViewById(R.id.privacy));
		Intent page = UiSteps.startedFor(activity, WebViewActvity.class, 20000);
		WebViewActvity web = Robolectric.buildActivity(WebViewActvity.class, page).setup().get();
		// The privacy intent, once built into an activity, must load the privacy policy URL in its
		// web view.
		assertEquals(activity.getString(R.string.privacy_policy_url),
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void licenceInformationOpensItsPageOnlineAndTheNoConnectionDialogOffline() throws Exception {
		ActivateLicenseActivity licence = Robolectric.buildActivity(ActivateLicenseActivity.class).setup().get();
		UiSteps.click(licence.findViewById(R.id.extraText));
		Intent page = UiSteps.startedFor(licence, WebViewActvity.class, 20000);
		// The licence link travels to the page as the WEB_PAGE_URL extra.
		assertEquals(licence.getString(R.string.license_link), page.getStringExtra("WEB_PAGE_URL"));

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the device look offline, so the same click shows the
		// no-connection dialog instead of starting the page.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		UiSteps.click(licence.findViewById(R.id.extraText));
		assertNull(UiSteps.startedFor(licence, WebViewActvity.class, 2000));
		assertEquals(licence.getString(R.string.dialog_no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
