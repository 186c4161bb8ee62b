package com.pelrotia.app.grade5.math.util.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelrotia.app.grade5.math.util.license.FeedbackClient.FeedbackData;
import com.pelrotia.app.grade5.math.util.license.FeedbackClient.FeedbackType;
import com.pelrotia.app.grade5.math.FreshProcess;
import com.pelrotia.stubs.server.AppServers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
	private final AppServers servers = new AppServers();

	@Before
	public void startServers() throws Exception {
		FreshProcess.reset();
		servers.start(AppServers.settingPort());
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void screenshotIsUploadedBeforeTheFeedback() throws Exception {
		File screenshot = new File(context.getCacheDir(), "screenshot.jpg");
		byte[] image = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
		Files.write(screenshot.toPath(), image);
		FeedbackData data = new FeedbackData(screenshot.getPath(), "device-1.jpg", "question-7");
		data.like = false;
		data.type = FeedbackType.BUG;
		data.message = "The answer 3/4 is marked wrong";
		data.email = "parent@example.org";
		data.needsLogin = true;

		List<Object> results = new ArrayList<Object>();
		FeedbackClient client = new FeedbackClient(context);
		client.addObserver((observable, result) -> results.add(result == null ? "ok" : result));
		client.submitFeedback(data);
		for (int i = 0; i < 150 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}

		assertEquals("ok", results.get(0));
		assertArrayEquals(image, servers.getObject("feedback-uploads", "device-1.jpg"));
		assertFalse(screenshot.exists());
		JSONObject sent = servers.getFeedbacks().get(0);
		assertEquals("device-1.jpg", sent.getString("screenshot_id"));
		assertEquals(FeedbackType.BUG.ordinal(), sent.getInt("issue_type"));
		assertEquals(0, sent.getInt("like"));
		assertEquals("question-7", sent.getString("question_id"));
	}

	@Test
	public void feedbackWithoutScreenshotSendsNone() throws Exception {
		FeedbackData data = new FeedbackData("", "device-2.jpg", "N/A");
		data.like = true;
		data.type = FeedbackType.CONGRATS;

		List<Object> results = new ArrayList<Object>();
		FeedbackClient client = new FeedbackClient(context);
		client.addObserver((observable, result) -> results.add(result == null ? "ok" : result));
		client.submitFeedback(data);
		for (int i = 0; i < 100 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}

		assertEquals("ok", results.get(0));
		assertEquals("", servers.getFeedbacks().get(0).getString("screenshot_id"));
		assertNull(servers.getObject("feedback-uploads", "device-2.jpg"));
	}
}
