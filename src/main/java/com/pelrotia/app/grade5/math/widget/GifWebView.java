/*
 * WebView that shows an image file by writing a small HTML page into the app's files directory and
 * loading that page by file URL. setFilePath stores the image path and calls writeHtmlFile, which
 * sets up the view and writes the page. The page is loaded only if htmlPath is set afterwards. In
 * the constructor, writeHtmlFile returns immediately because no image path is set yet.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class GifWebView extends WebView
{
	private String htmlPath;
	private String imagePath;

	public GifWebView(Context context)
	{
		super(context);
		writeHtmlFile();
	}

	private String wrapInHtml(String body)
	{
		String style = "body { background-color: transparent; margin: 0; } img { max-width:100%; max-height:100%; margin: 0 auto; } * { -webkit-tap-highlight-color: rgba(0,0,0,0);-webkit-touch-callout: none; } ";
		return "<html><head><style type=\"text/css\">" + style + "</style></head><body>" + body + "</body></html>";
	}

	private void writeHtmlFile()
	{
		// Returns without touching htmlPath, so a missing or unset image leaves the earlier page
		// path in place, and setFilePath loads that page again.
		if (imagePath == null || !new File(imagePath).exists()) return;

		this.setPadding(0, 0, 0, 0);
		this.setScrollContainer(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(0x01000000);
		this.setLayerType(DisplayUtils.SCALE_FACTOR, null);
		this.getSettings().setSupportZoom(false);

		try
		{
			// The image path is inserted into the src attribute exactly as given, without
			// escaping.
			String data = wrapInHtml("<img src=\"" + imagePath + "\"/>");
			// Each image path gets its own file name, so views showing different images do not share a page.
			String path = getContext().getFilesDir() + "/GifWebView" + Integer.toHexString(imagePath.hashCode()) + ".html";
			File file = new File(path);
			BufferedWriter output = new BufferedWriter(new FileWriter(file));
			try
			{
				output.write(data);
				output.flush();
			}
			finally
			{
				// Closed in finally so the writer is released even when the write fails. The catch
				// below then clears htmlPath.
				output.close();
			}
			htmlPath = path;
		}
		catch (Exception e)
		{
			// No usable page, so nothing is loaded.
			htmlPath = null;
		}
	}

	public void setFilePath(String path)
	{
		imagePath = path;
		writeHtmlFile();
		if (htmlPath != null)
			this.loadUrl("file://" + htmlPath);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void setOnClickListener(OnClickListener l)
	{
		// Clicks are delivered through a touch listener rather than the WebView's own click
		// handling. This replaces any touch listener set before.
		setOnTouchListener(new GifClickListener(this, l));
	}
}
