/*
 * Receives apk download progress as a size and a stop flag.
 */
package com.selnenia.game.engin;

/**
 * apk文件下载 进度监听器
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size ,boolean stop);
}
