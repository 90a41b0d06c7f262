package com.selnenia.game.engin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads one file into saveDir over a single connection (threadNum is kept for the callers'
 * signature). The file is named from Content-Disposition, else from the URL's last segment.
 */
public class FileDownloader {

	public interface FileNameInterface {
		void getFileName(String filename);
	}

	private HttpURLConnection conn;
	private File saveFile;
	private int fileSize;

	/** Opens the connection and resolves size and name; the name goes to fileNameInterface. */
	public FileDownloader(Context context, String downloadUrl, File saveDir,
			int threadNum, FileNameInterface fileNameInterface) throws IOException {
		conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.connect();
		// Anything but 200 fails, including 206 Partial Content.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("server response: " + conn.getResponseCode());
		}
		// getContentLength gives -1 when the length is missing or above Integer.MAX_VALUE.
		fileSize = conn.getContentLength();
		String filename = null;
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			// For example, attachment; filename="game.apk" gives game.apk. The filename*= form
			// does not match.
			Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
			if (m.find()) {
				filename = m.group(1).trim();
			}
		}
		if (filename == null || filename.length() < 1) {
			// getURL after connect gives the final URL. For example, path /files/x/game.apk gives
			// game.apk, and a path ending in "/" gives an empty name.
			String path = conn.getURL().getPath();
			filename = path.substring(path.lastIndexOf('/') + 1);
		}
		saveDir.mkdirs();
		saveFile = new File(saveDir, filename);
		// The name is reported before any byte is read.
		fileNameInterface.getFileName(filename);
	}

	/** Size from Content-Length, -1 when the server gives none. */
	public int getFileSize() {
		return fileSize;
	}

	/** Blocking; reports the bytes so far, stop true once the file is complete. */
	public void download(DownloadProgressListener listener) throws IOException {
		int downloaded = 0;
		try {
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(saveFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				downloaded += len;
				// Called with false after every chunk, with the running total in bytes.
				listener.onDownloadSize(downloaded, false);
			}
			fos.close();
			is.close();
		} finally {
			conn.disconnect();
		}
		// Reached only when the stream ended without an exception.
		listener.onDownloadSize(downloaded, true);
	}
}
