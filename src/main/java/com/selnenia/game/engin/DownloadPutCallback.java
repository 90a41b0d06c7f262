/*
 * Receives an apk file's size from an asynchronous download lookup.
 */
package com.selnenia.game.engin;

/**
 * 异步方式，下载获取apk文件 大小回调
 */
public interface DownloadPutCallback {
	void getDownloadSize(int size);
}
