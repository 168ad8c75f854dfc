package com.selsadex.controller;

/**
 * Told by DownloadImage when a file it was asked to fetch (without showing it) is stored.
 */
public interface XtrOnDownload {
	void onDownload();
}
