package com.telsator.util;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * {@link Unzipper} that extracts a zip file on a background thread and reports to its
 * {@link UnzipListener} on the main thread.
 */
public final class ZipExtractor implements Unzipper {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Bound to the main looper, so every listener call runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Written by the caller's thread and read by the worker thread.
	 */
	private volatile boolean canceled = false;

	@Override
	public void unzip(final String zip, final String destDir, final UnzipListener listener) {
		// Reset on each run. A cancel made before unzip is lost, and one flag serves whichever run
		// is active.
		canceled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				extract(zip, destDir, listener);
			}
		}).start();
	}

	@Override
	public void cancel() {
		canceled = true;
	}

	private void extract(final String zip, final String destDir, final UnzipListener listener) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			long total = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				long size = entries.nextElement().getSize();
				// Entries of unknown size (-1) are left out, so the total can be below the bytes
				// actually written.
				if (size > 0) {
					total += size;
				}
			}

			long extracted = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			// The trailing separator keeps "/x/out" from accepting paths under "/x/output".
			String root = new File(destDir).getCanonicalPath() + File.separator;
			entries = zipFile.entries();
			while (entries.hasMoreElements() && !canceled) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destDir, entry.getName());
				// An entry whose canonical path ends outside destDir, such as "../a", fails the
				// whole extraction.
				if (!(file.getCanonicalPath() + File.separator).startsWith(root)) {
					throw new IOException("Zip entry leaves its folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					int count;
					// Cancel is checked between buffer reads; the partly written file stays on
					// disk.
					while (!canceled && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						extracted += count;
					}
				} finally {
					out.close();
					in.close();
				}
				// Progress is posted once per file, not per buffer.
				postProgress(listener, extracted, total);
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onFailure();
				}
			});
			// The return skips onCancel and onComplete, so each run reports exactly one of
			// failure, cancel or completion.
			return;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (canceled) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCancel();
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete();
				}
			});
		}
	}

	private void postProgress(final UnzipListener listener, final long extracted, final long total) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProgress(extracted, total);
			}
		});
	}
}
