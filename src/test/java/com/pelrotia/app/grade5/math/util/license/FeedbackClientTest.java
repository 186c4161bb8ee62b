/*
 * Checks FeedbackClient against the running test servers. Each submission waits for the client's
 * first observer notification, counting a null result as success. With a screenshot file, its
 * bytes must reach the feedback-uploads bucket under the given name and the local file must be
 * gone. The posted feedback JSON then carries that name, the type's ordinal, like as 0 and the
 * question id. With an empty path, screenshot_id is sent empty and nothing is uploaded.
 */
package com.pelrotia.app.grade5.math.util.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelrotia.app.grade5.math.util.license.FeedbackClient.FeedbackData;
import com.pelrotia.app.grade5.math.util.license.FeedbackClient.FeedbackType;
import com.pelrotia.app.grade5.math.AppStartTest;
import com.pelrotia.app.grade5.math.RunningServers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feedback with a screenshot: S3 credentials, upload of the screenshot, then the feedback post.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackClientTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final RunningServers servers = new RunningServers();

	/** Submits the feedback and waits for what the client tells its observers ("ok" for success). */
	private Object submit(FeedbackData data) throws InterruptedException {
		List<Object> results = new ArrayList<Object>();
		FeedbackClient client = new FeedbackClient(context);
		// A null notification is stored as "ok", and anything else as it came, so the caller can
		// compare one value.
		client.addObserver((observable, result) -> results.add(result == null ? "ok" : result));
		client.submitFeedback(data);
		// runUntil drives the looper for up to 5000 ms. If no notification arrives in that time,
		// results.get(0) throws instead of returning.
		AppStartTest.runUntil(() -> !results.isEmpty(), 5000);
		return results.get(0);
	}

	@Test
	public void screenshotIsUploadedBeforeTheFeedback() throws Exception {
		File screenshot = new File(context.getCacheDir(), "screenshot.jpg");
		byte[] image = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
		Files.write(screenshot.toPath(), image);
		// The arguments are the local screenshot path, the upload name and the question id, as the
		// server-side assertions below show.
		FeedbackData data = new FeedbackData(screenshot.getPath(), "device-1.jpg", "question-7");
		data.like = false;
		data.type = FeedbackType.BUG;
		data.message = "The answer 3/4 is marked wrong";
		data.email = "parent@example.org";
		data.needsLogin = true;

		assertEquals("ok", submit(data));
		assertArrayEquals(image, servers.get().getObject("feedback-uploads", "device-1.jpg"));
		assertFalse(screenshot.exists());
		JSONObject sent = servers.get().getFeedbacks().get(0);
		assertEquals("device-1.jpg", sent.getString("screenshot_id"));
		assertEquals(FeedbackType.BUG.ordinal(), sent.getInt("issue_type"));
		// like = false reaches the server as the integer 0.
		assertEquals(0, sent.getInt("like"));
		assertEquals("question-7", sent.getString("question_id"));
	}

	@Test
	public void feedbackWithoutScreenshotSendsNone() throws Exception {
		// The empty path means no screenshot, so the upload name "device-2.jpg" must never appear
		// in the bucket.
		FeedbackData data = new FeedbackData("", "device-2.jpg", "N/A");
		data.like = true;
		data.type = FeedbackType.CONGRATS;

		assertEquals("ok", submit(data));
		assertEquals("", servers.get().getFeedbacks().get(0).getString("screenshot_id"));
		assertNull(servers.get().getObject("feedback-uploads", "device-2.jpg"));
	}
}
