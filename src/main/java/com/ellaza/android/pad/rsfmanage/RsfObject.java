package com.ellaza.android.pad.rsfmanage;

import com.ellaza.android.pad.mapbarmap.Configs;

/**
 * One offline data file: the server's entry (title, URL, file name, size, version, code) and the
 * local copy (file name, size, version). Flag: -1 section header, 0 download or upgrade,
 * 1 downloading, 2 queued, 3 done, 4 paused or failed.
 */
public class RsfObject implements Comparable<RsfObject> {
	private int flag;
	private DownloadThread thread;
	private String title;
	private String fileName;
	private String downloadUrl;
	private long fileSize;
	private int version;
	private int fileCode;
	private String localFileName;
	private long localFileSize;
	private int localVersion;
	private int viewType;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public DownloadThread getThread() {
		return thread;
	}

	public void setThread(DownloadThread thread) {
		this.thread = thread;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getFileCode() {
		return fileCode;
	}

	public void setFileCode(int fileCode) {
		this.fileCode = fileCode;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public long getLocalFileSize() {
		return localFileSize;
	}

	public void setLocalFileSize(long localFileSize) {
		this.localFileSize = localFileSize;
	}

	public int getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(int localVersion) {
		this.localVersion = localVersion;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * The partial file a download writes: the file name with ".mvf" replaced by ".down".
	 */
	public String getDownloadFileName() {
		return fileName.replace(Configs.RSF_SUFFIX, Configs.RSF_DOWNLOADING_SUFFIX);
	}

	/**
	 * Section headers (flag -1) come first, the rest by title.
	 */
	@Override
	public int compareTo(RsfObject another) {
		if (flag == -1 || another.flag == -1) {
			return (flag == -1 ? 0 : 1) - (another.flag == -1 ? 0 : 1);
		}
		String t1 = title == null ? "" : title;
		String t2 = another.title == null ? "" : another.title;
		return t1.compareTo(t2);
	}
}
