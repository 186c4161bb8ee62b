package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.stubs.server.AppServers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Feedback from the side menu: screenshot of the main layout, the form, the S3 upload and the feedback route;
 * then the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private final AppServers servers = new AppServers();

	@Before
	public void startServers() throws Exception {
		FreshProcess.reset();
		resetClickThrottle();
		servers.start(AppServers.settingPort());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** The click throttle's last time is static; each test's clock starts again. */
	static void resetClickThrottle() throws ReflectiveOperationException {
		Field last = Application.class.getDeclaredField("lastThrottleTime");
		last.setAccessible(true);
		last.setLong(null, -100000L);
	}

	/** Clicks a view, then lets the click throttle's interval pass. */
	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The next activity the given one started for the class, waiting for it while the looper runs. */
	static Intent startedFor(Activity from, Class<?> target) throws InterruptedException {
		return startedFor(from, target, 20000);
	}

	static Intent startedFor(Activity from, Class<?> target, long maxMillis) throws InterruptedException {
		Intent[] found = new Intent[1];
		AppStartTest.runUntil(() -> {
			for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
					next = shadowOf(from).getNextStartedActivity()) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		}, maxMillis);
		return found[0];
	}

	private static ActivityController<FeedbackActivity> form(Intent intent) {
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
	}

	private static void fill(FeedbackActivity form, int like, int subject, String email, String message) {
		click(form.findViewById(like));
		click(form.findViewById(subject));
		((TextView) form.findViewById(R.id.editTextEmail)).setText(email);
		((TextView) form.findViewById(R.id.editTextMsgContent)).setText(message);
		click(form.findViewById(R.id.ib_feedback_send));
	}

	@Test
	public void bugReportFromTheMenuUploadsTheScreenshotAndPostsTheFeedback() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		click(activity.findViewById(R.id.feedback));
		Intent intent = startedFor(activity, FeedbackActivity.class);
		assertNotNull(intent);
		File screenshot = new File(intent.getStringExtra("ActivityFeedBack:screenShotFeedback"));
		byte[] image = Files.readAllBytes(screenshot.toPath());

		FeedbackActivity form = form(intent).get();
		fill(form, R.id.imageViewDislike, R.id.imageViewBug, "parent@example.org", "The sum 1/2 + 1/4 is marked wrong");
		AppStartTest.runUntil(() -> !servers.getFeedbacks().isEmpty()
				&& form.findViewById(R.id.rl_feedback_request_result).getVisibility() == View.VISIBLE, 30000);

		JSONObject sent = servers.getFeedbacks().get(0);
		assertEquals(0, sent.getInt("like"));
		assertEquals("parent@example.org", sent.getString("email"));
		assertEquals("The sum 1/2 + 1/4 is marked wrong", sent.getString("message"));
		assertArrayEquals(image, servers.getObject("feedback-uploads", sent.getString("screenshot_id")));
		assertFalse(screenshot.exists());
		assertEquals(form.getString(R.string.text_feedback_request_result_title_badFeedback),
				((TextView) form.findViewById(R.id.tv_feedback_request_result_title)).getText().toString());
	}

	@Test
	public void formRefusesMissingFieldsBadEmailAndShortMessage() throws Exception {
		Intent intent = new Intent().putExtra("ActivityFeedBack:questionId", "q-12");
		FeedbackActivity form = form(intent).get();
		click(form.findViewById(R.id.ib_feedback_send));
		String required = form.getString(R.string.required_field);
		assertEquals(required, ((TextView) form.findViewById(R.id.textViewLike)).getError().toString());
		assertEquals(required, ((TextView) form.findViewById(R.id.textViewSubject)).getError().toString());

		fill(form, R.id.imageViewLike, R.id.imageViewIdea, "parent.example.org", "Add more fraction exercises");
		assertNotNull(((TextView) form.findViewById(R.id.editTextEmail)).getError());

		fill(form, R.id.imageViewLike, R.id.imageViewIdea, "parent@example.org", "Too short");
		assertEquals(form.getString(R.string.feedback_error_message_min_char),
				((TextView) form.findViewById(R.id.editTextMsgContent)).getError().toString());
		assertNull(((TextView) form.findViewById(R.id.editTextEmail)).getError());
		assertEquals(View.VISIBLE, form.findViewById(R.id.rl_feedback_content).getVisibility());

		// A congratulation needs no message; it goes out with the question's id.
		fill(form, R.id.imageViewLike, R.id.imageViewBravo, "parent@example.org", "");
		AppStartTest.runUntil(() -> !servers.getFeedbacks().isEmpty(), 20000);
		assertEquals("q-12", servers.getFeedbacks().get(0).getString("question_id"));
		assertTrue(servers.getFeedbacks().size() == 1);
	}
}
