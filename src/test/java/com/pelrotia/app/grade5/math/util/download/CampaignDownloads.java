package com.pelrotia.app.grade5.math.util.download;

import android.content.Context;

import com.pelrotia.app.grade5.math.model.PromoItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Plays the system download manager's part for a campaign (Robolectric's never fetches): the file at the
 * campaign's link is fetched to the downloads folder, and its CourseUpdateTask processes it as DownloadQueue
 * hands it over once downloaded.
 */
public final class CampaignDownloads {

	private CampaignDownloads() {
	}

	/** The task's final status (777 done, 776 failed). */
	public static int fetchAndProcess(Context context, PromoItem campaign) throws Exception {
		DownloadItem task = campaign.load(null);
		task.begin(context);
		File file = new File(context.getExternalFilesDir(null), "campaign-" + campaign.getPromoId() + ".zip");
		try (InputStream in = new URL(campaign.getLabel()).openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		task.url = file.getPath();
		return task.process(context).status;
	}
}
