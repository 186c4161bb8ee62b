/*
 * Robolectric tests of the feedback form. Two of them start the app, open the form from the side
 * menu (one after opening an exercise), fill it in, and wait until the servers held by the
 * RunningServers rule record the posted feedback. The third builds the form straight from an
 * intent and steps through its checks. form() sets up the activity from the intent the menu
 * started, and fill() makes one complete send attempt that the assertions then read back from the
 * servers.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.util.quiz.ExerciseWebViewClient;

import org.json.JSONObject;
import org.junit.Rule;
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

	/**
	 * servers.get() gives the feedback posts and stored objects the app sent during this test;
	 * every assertion on what was sent reads them.
	 */
	@Rule
	public final RunningServers servers = new RunningServers();

	/**
	 * setup() runs the activity through its lifecycle up to resumed, so its views exist before
	 * fill() touches them.
	 */
	private static ActivityController<FeedbackActivity> form(Intent intent) {
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
	}

	/**
	 * like and subject are ids of the choice images. The choices are clicked first, then the text
	 * is set, then send is pressed, so each call is exactly one submit attempt with all fields as
	 * given.
	 */
	private static void fill(FeedbackActivity form, int like, int subject, String email, String message) {
		UiSteps.click(form.findViewById(like));
		UiSteps.click(form.findViewById(subject));
		((TextView) form.findViewById(R.id.editTextEmail)).setText(email);
		((TextView) form.findViewById(R.id.editTextMsgContent)).setText(message);
		UiSteps.click(form.findViewById(R.id.ib_feedback_send));
	}

	@Test
	public void bugReportFromTheMenuUploadsTheScreenshotAndPostsTheFeedback() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		UiSteps.click(activity.findViewById(R.id.feedback));
		// Waits up to 20000 ms for the menu click to start FeedbackActivity; the returned intent
		// carries the extras the form is built with.
		Intent intent = UiSteps.startedFor(activity, FeedbackActivity.class, 20000);
		assertNotNull(intent);
		// The extra is the screenshot file's path. Its bytes are read now because the file is
		// expected to be gone after the send.
		File screenshot = new File(intent.getStringExtra("ActivityFeedBack:screenShotFeedback"));
		byte[] image = Files.readAllBytes(screenshot.toPath());

		FeedbackActivity form = form(intent).get();
		fill(form, R.id.imageViewDislike, R.id.imageViewBug, "parent@example.org", "The sum 1/2 + 1/4 is marked wrong");
		AppStartTest.runUntil(() -> !servers.get().getFeedbacks().isEmpty()
				&& form.findViewById(R.id.rl_feedback_request_result).getVisibility() == View.VISIBLE, 30000);

		JSONObject sent = servers.get().getFeedbacks().get(0);
		// A dislike is sent as like 0.
		assertEquals(0, sent.getInt("like"));
		assertEquals("parent@example.org", sent.getString("email"));
		assertEquals("The sum 1/2 + 1/4 is marked wrong", sent.getString("message"));
		// screenshot_id names the object in the feedback-uploads store; equal bytes show the
		// screenshot was uploaded unchanged.
		assertArrayEquals(image, servers.get().getObject("feedback-uploads", sent.getString("screenshot_id")));
		assertFalse(screenshot.exists());
		assertEquals(form.getString(R.string.text_feedback_request_result_title_badFeedback),
				((TextView) form.findViewById(R.id.tv_feedback_request_result_title)).getText().toString());
	}

	@Test
	public void feedbackFromAnExerciseCarriesTheQuestionsId() throws Exception {
		NavigationActivity activity = AppStartTest.launch(System.out);
		ExerciseFragment exercise = UiSteps.openExercise(activity, 0, 0, e -> true);
		// controllerJs is private, so it is read by reflection; the shown question's tip is what
		// the form must send as question_id.
		Field controller = ExerciseFragment.class.getDeclaredField("controllerJs");
		controller.setAccessible(true);
		Item question = ((ExerciseWebViewClient) controller.get(exercise)).getQuestion();
		assertNotNull(question.getTip());
		UiSteps.click(activity.findViewById(R.id.feedback));
		Intent intent = UiSteps.startedFor(activity, FeedbackActivity.class, 20000);
		assertNotNull(intent);

		FeedbackActivity form = form(intent).get();
		fill(form, R.id.imageViewLike, R.id.imageViewBravo, "parent@example.org", "");
		AppStartTest.runUntil(() -> !servers.get().getFeedbacks().isEmpty(), 20000);
		assertEquals(question.getTip(), servers.get().getFeedbacks().get(0).getString("question_id"));
	}

	@Test
	public void formRefusesMissingFieldsBadEmailAndShortMessage() throws Exception {
		// Only the question id extra is given, so this test needs no app start or menu.
		Intent intent = new Intent().putExtra("ActivityFeedBack:questionId", "q-12");
		FeedbackActivity form = form(intent).get();
		// Sending with no like and no subject picked marks both as required.
		UiSteps.click(form.findViewById(R.id.ib_feedback_send));
		String required = form.getString(R.string.required_field);
		assertEquals(required, ((TextView) form.findViewById(R.id.textViewLike)).getError().toString());
		assertEquals(required, ((TextView) form.findViewById(R.id.textViewSubject)).getError().toString());

		// An email without @ is refused.
		fill(form, R.id.imageViewLike, R.id.imageViewIdea, "parent.example.org", "Add more fraction exercises");
		assertNotNull(((TextView) form.findViewById(R.id.editTextEmail)).getError());
		// The like and subject, now picked, lose their marks.
		assertNull(((TextView) form.findViewById(R.id.textViewLike)).getError());
		assertNull(((TextView) form.findViewById(R.id.textViewSubject)).getError());

		// A nine-character message is refused with the minimum-length error, while the email now
		// passes.
		fill(form, R.id.imageViewLike, R.id.imageViewIdea, "parent@example.org", "Too short");
		assertEquals(form.getString(R.string.feedback_error_message_min_char),
				((TextView) form.findViewById(R.id.editTextMsgContent)).getError().toString());
		assertNull(((TextView) form.findViewById(R.id.editTextEmail)).getError());
		// The content panel stays visible: nothing was sent.
		assertEquals(View.VISIBLE, form.findViewById(R.id.rl_feedback_content).getVisibility());

		// A congratulation needs no message; it goes out with the question's id.
		fill(form, R.id.imageViewLike, R.id.imageViewBravo, "parent@example.org", "");
		AppStartTest.runUntil(() -> !servers.get().getFeedbacks().isEmpty(), 20000);
		assertEquals("q-12", servers.get().getFeedbacks().get(0).getString("question_id"));
		// Exactly one feedback arrived, so none of the refused attempts reached the server.
		assertTrue(servers.get().getFeedbacks().size() == 1);
	}
}
