/*
 * Holds one ring video's listing fields as a plain bean: every setter stores its value unchecked
 * and every getter returns it, so unset ints read 0 and unset strings null.
 */
package com.velrario.plugin.linggan.i.entity;

/**
 * A ring video as the server lists it; VideoInfos.initDate copies it into a VideoInfos.
 */
public class SingData {
	/**
	 * Integer key of the video; it has no default beyond Java's 0, so an unset id can't be told
	 * from id 0.
	 */
	private int id;
	private String singTime;
	/**
	 * Kept as text beside the numeric fileSize below; the two are set independently and nothing
	 * here keeps them in agreement.
	 */
	private String size;
	private String title;
	private String singer;
	private String picUrl;
	private String bigPicUrl;
	private String content;
	/**
	 * The int counters here and below, shareNum to commentCount, are only stored; nothing here
	 * increments, bounds or sums them.
	 */
	private int shareNum;
	private int downloadNum;
	private int praiseNum;
	private String downloadUrl;
	/**
	 * Declared long, unlike the int counters, so values past Integer.MAX_VALUE fit.
	 */
	private long fileSize;
	private int previewNum;
	private int zanCount;
	private int commentCount;
	/**
	 * Stored as an int with no unit given; 0 when unset.
	 */
	private int price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSingTime() {
		return singTime;
	}

	public void setSingTime(String singTime) {
		this.singTime = singTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getBigPicUrl() {
		return bigPicUrl;
	}

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public int getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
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

	public int getPreviewNum() {
		return previewNum;
	}

	public void setPreviewNum(int previewNum) {
		this.previewNum = previewNum;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
