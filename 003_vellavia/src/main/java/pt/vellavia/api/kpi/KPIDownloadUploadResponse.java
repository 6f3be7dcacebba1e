/*
 * The reply to a download/upload test request. On top of the success flag from RESTResponse, it
 * carries the download, upload and torrent URLs, the two file sizes and a message. KPIManager
 * builds the short form for a failed request and takes the full object from the server's JSON body
 * on success.
 */
package pt.vellavia.api.kpi;

import pt.vellavia.api.RESTResponse;

public class KPIDownloadUploadResponse extends RESTResponse {

	private String downloadUrl = null;
	private String uploadUrl = null;
	private String torrentUrl = null;
	/**
	 * When only the short constructor runs, the sizes stay 0 and the URLs stay null.
	 */
	private long downloadFileSize = 0L;
	private long uploadFileSize = 0L;
	private String message;
	
	public KPIDownloadUploadResponse(boolean success, String message) {
		
		super(success);
		
		this.message = message;
	}
	
	public KPIDownloadUploadResponse(boolean success, String message, String downloadUrl, String uploadUrl, String torrentUrl, long downloadFileSize, long uploadFileSize) {
		super(success);

		this.downloadUrl = downloadUrl;
		this.uploadUrl = uploadUrl;
		this.torrentUrl = torrentUrl;
		this.downloadFileSize = downloadFileSize;
		this.uploadFileSize = uploadFileSize;
		this.message = message;
	}



	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public long getDownloadFileSize() {
		return downloadFileSize;
	}

	public void setDownloadFileSize(long downloadFileSize) {
		this.downloadFileSize = downloadFileSize;
	}

	/**
	 * The size is stored as a primitive long, so the getter boxes it and the setter throws
	 * NullPointerException when given null.
	 */
	public Long getUploadFileSize() {
		return uploadFileSize;
	}

	public void setUploadFileSize(Long uploadFileSize) {
		this.uploadFileSize = uploadFileSize;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTorrentUrl() {
		return torrentUrl;
	}

	public void setTorrentUrl(String torrentUrl) {
		this.torrentUrl = torrentUrl;
	}
	
	
	
}
