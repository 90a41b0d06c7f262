package com.lidroid.xutils.sample.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download record: the game it belongs to, where the apk is saved and how far it got. Stored in
 * DownloadManager's table so it outlives the process; the handler exists only while this process runs it.
 */
public class DownloadInfo {

	long id;
	public int gameid;
	public String url;
	// The name the apk is saved under, without ".apk" (Util.deleteDownloadApk adds it).
	String fileName;
	public String fileSavePath;
	public String image;
	public String baoming;
	/**
	 * Bytes, as last reported by onLoading; reaches the table with the next state save.
	 */
	public long progress;
	public long fileLength;
	boolean autoResume;
	boolean autoRename;
	HttpHandler.State state;
	/**
	 * Null for records loaded from the table until resumeDownload gives them one; stopDownload
	 * does nothing while it is null.
	 */
	HttpHandler<File> handler;

	public HttpHandler.State getState() {
		return state;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public String getFileName() {
		return fileName;
	}
}
