package com.pelrotia.app.grade5.math.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips downloaded or bundled archives: packs into FileUtils.getProductDir(ctx, uid), promo
 * archives into FileUtils.getAdDirectory(ctx, id). Each method returns the folder's path, or null
 * when the archive can't be read or written out.
 */
public class CacheLookup {

	private static final String TAG = CacheLookup.class.getName();

	public static String unzipArchive(Context context, String path, String uid) {
		try {
			return unzipStream(context, new FileInputStream(path), uid, 0);
		} catch (IOException e) {
			Logger.logException(TAG, "Error while opening " + path, e);
			return null;
		}
	}

	/**
	 * The archive starts offset bytes into the stream (a pack's position inside a bundle file).
	 * The stream is closed.
	 */
	public static String unzipStream(Context context, InputStream stream, String uid, long offset) {
		return unzip(stream, offset, new File(FileUtils.getProductDir(context, uid)));
	}

	public static String unzipFile(Context context, String path, String id) {
		try {
			return unzip(new FileInputStream(path), 0, new File(FileUtils.getAdDirectory(context, id)));
		} catch (IOException e) {
			Logger.logException(TAG, "Error while opening " + path, e);
			return null;
		}
	}

	private static String unzip(InputStream stream, long offset, File dir) {
		try (ZipInputStream zip = new ZipInputStream(stream)) {
			long skipped = 0;
			while (skipped < offset) {
				long n = stream.skip(offset - skipped);
				if (n <= 0) {
					throw new IOException("Archive offset past the end of the stream");
				}
				skipped += n;
			}
			dir.mkdirs();
			byte[] buffer = new byte[8192];
			boolean any = false;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				any = true;
				File out = new File(dir, entry.getName());
				String root = dir.getCanonicalPath();
				String target = out.getCanonicalPath();
				if (!target.equals(root) && !target.startsWith(root + File.separator)) {
					throw new IOException("Archive entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					int n;
					while ((n = zip.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				}
			}
			return any ? dir.getPath() : null;
		} catch (IOException e) {
			Logger.logException(TAG, "Error while unzipping into " + dir, e);
			return null;
		}
	}
}
