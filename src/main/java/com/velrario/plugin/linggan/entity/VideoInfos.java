/*
 * Holds the display and network data of one ringtone video, either copied from a SingData record
 * by initDate (type 0) or built by hand for a user-defined local video (type 1). Several setters
 * normalise their input: sizes get an "MB" suffix, and placeholder names and authors are replaced
 * by display text. Equality follows the type: the id for type 0 and the local video path for type
 * 1. Ordering puts entries whose local files were modified most recently first. Instances are
 * Serializable, so they can be passed between Android components.
 */
package com.velrario.plugin.linggan.entity;

import android.util.Log;

import com.velrario.plugin.linggan.i.entity.SingData;
import com.velrario.plugin.linggan.util.CommonFunctions;

import java.io.File;
import java.io.Serializable;

/**
 * 视频信息
 * 
 * 
 */
public class VideoInfos implements Serializable, Comparable<VideoInfos> {

	private static final long serialVersionUID = -3155669725236331270L;

	private int id;// ID
	private boolean isTop;// 置顶
	private String videoTime;// 铃声时长
	private String videoSize;// 铃声大小
	private String videoName;// 铃声名称
	private String videoAuthor;// 铃声作者
	private String picurl;// 视频缓存图片网络地址
	private String picurlbig;// 视频缓存图片网络地址（高分辨率）
	private String content;// 视频描述
	private int shareNum;// 分享
	private int downloadNum;// 被下载数
	private int praiseNum;// 点赞
	private String netUrl;// 网络地址
	private long filesize;// 文件长度(字节)
	private int type;//类型 0：listInfos中信息，1：用户自定义
	private boolean isPassed;//是否审核通过
	private int zanCount;
	private int commentCount;
	private int previewCount;
	private int price;
	private String diyVideoPath;//自定义本地视频路径
	private String diyPicPath;//自定义本地图片路径

	public String getDiyVideoPath() {
		return diyVideoPath;
	}

	public void setDiyVideoPath(String diyVideoPath) {
		// Each call writes the path to the verbose log under the tag "getPlayUrl".
		Log.v("getPlayUrl", "setDiyVideoPath:" + diyVideoPath);
		this.diyVideoPath = diyVideoPath;
	}

	public String getDiyPicPath() {
		return diyPicPath;
	}

	public void setDiyPicPath(String diyPicPath) {
		this.diyPicPath = diyPicPath;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public int getPreviewCount() {
		return previewCount;
	}

	public void setPreviewCount(int previewCount) {
		this.previewCount = previewCount;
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

	public int getType() {
		return type;
	}

	public boolean isPassed() {
		return isPassed;
	}

	public void setPassed(boolean isPassed) {
		this.isPassed = isPassed;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPicurlbig() {
		return picurlbig;
	}

	public void setPicurlbig(String picurlbig) {
		this.picurlbig = picurlbig;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public VideoInfos(SingData d) {
		initDate(d);
	}

	public VideoInfos() {
	}

	/**
	 * Sets type to 0 so that equals and hashCode compare by id. isTop, isPassed and the two diy
	 * paths are not touched and keep their current values.
	 */
	public void initDate(SingData d) {
		setType(0);
		setId(d.getId());
		setVideoTime(d.getSingTime());
		setVideoSize(d.getSize());
		setVideoName(d.getTitle());
		setVideoAuthor(d.getSinger());
		setPicurl(d.getPicUrl());
		setContent(d.getContent());
		setShareNum(d.getShareNum());
		setDownloadNum(d.getDownloadNum());
		setPraiseNum(d.getPraiseNum());
		setNetUrl(d.getDownloadUrl());
		setFilesize(d.getFileSize());
		setPreviewCount(d.getPreviewNum());
		setZanCount(d.getZanCount());
		setCommentCount(d.getCommentCount());
		setPicurlbig(d.getBigPicUrl());
		setPrice(d.getPrice());
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}

	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
		// Suffixes are only added when missing: "3.5" becomes "3.5MB", ".8" becomes "0.8MB" and
		// "2mb" is left as is. The leading zero is added after the suffixes, so it checks the
		// final string.
		if (this.videoSize.indexOf("m") < 0 && this.videoSize.indexOf("M") < 0) {
			this.videoSize = this.videoSize + "M";
		}
		if (this.videoSize.indexOf("b") < 0 && this.videoSize.indexOf("B") < 0) {
			this.videoSize = this.videoSize + "B";
		}
		if(this.videoSize.indexOf(".") == 0){
			this.videoSize = "0" + this.videoSize;
		}
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
		// Maps the bundled default file name to a display title, and the placeholder "无" to "佚名".
		if (this.videoName.equals("defaultring.mp4")) {
			this.videoName = "铃感来电默认视频";
		}
		if (this.videoName.equals("无")) {
			this.videoName = "佚名";
		}
	}

	public void setVideoAuthor(String videoAuthor) {
		this.videoAuthor = videoAuthor;
		// An author that starts with "<" is blanked first, so it falls into the empty case below
		// and also becomes "佚名".
		if (this.videoAuthor != null && this.videoAuthor.startsWith("<")) {
			this.videoAuthor = "";
		}
		if (this.videoAuthor == null || this.videoAuthor.length() == 0) {
			this.videoAuthor = "佚名";
		}
		if (this.videoAuthor.equals("无")) {
			this.videoAuthor = "佚名";
		}
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setNetUrl(String netUrl) {
		this.netUrl = netUrl;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getVideoTime() {
		return videoTime;
	}

	public String getVideoSize() {
		return videoSize;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoAuthor() {
		return videoAuthor;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getContent() {
		return content;
	}

	public int getShareNum() {
		return shareNum;
	}

	public int getDownloadNum() {
		return downloadNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public String getNetUrl() {
		return netUrl;
	}

	public long getFilesize() {
		return filesize;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "VideoInfos [id=" + id + ", isTop=" + isTop + ", videoTime=" + videoTime + ", videoSize=" + videoSize + ", videoName=" + videoName + ", videoAuthor=" + videoAuthor + ", picurl=" + picurl + ", picurlbig=" + picurlbig
				+ ", content=" + content + ", shareNum=" + shareNum + ", downloadNum=" + downloadNum + ", praiseNum=" + praiseNum + ", netUrl=" + netUrl + ", filesize=" + filesize + ", type=" + type + ", isPassed=" + isPassed
				+ ", zanCount=" + zanCount + ", commentCount=" + commentCount + ", previewCount=" + previewCount + ", diyVideoPath:" + diyVideoPath + "]";
	}

	@Override
	public boolean equals(Object o) {
		// The type of this object, not of the argument, decides which rule applies. Type 1
		// compares paths with a null-safe check, so two null paths are equal.
		VideoInfos videoInfos = (VideoInfos) o;
		String otherPath = videoInfos.getDiyVideoPath();
		if ((type == 0 && id == videoInfos.getId()) || (type == 1 && (diyVideoPath == null ? otherPath == null : diyVideoPath.equals(otherPath)))) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public int hashCode() {
		// Built from what equals compares: the id for type 0, the path for type 1.
		return type == 1 ? (diyVideoPath == null ? 0 : diyVideoPath.hashCode()) : id;
	}

	@Override
	public int compareTo(VideoInfos o) {
		// The local files are found through CommonFunctions.getLocalPath, so the order depends on
		// what exists on disk when the sort runs.
		File thisFile = new File(CommonFunctions.getLocalPath(this));
		File otherFile = new File(CommonFunctions.getLocalPath(o));
		int i = 0;
		if (otherFile.exists() && thisFile.exists()) {
			// Newer files sort first: if this file was modified at time 2000 and the other at
			// 1000, the result is -1. Equal times give 0.
			long t = otherFile.lastModified();
			if (thisFile.lastModified() > t) {
				i = -1;
			} else if (thisFile.lastModified() < t) {
				i = 1;
			}
		} else {
			// A missing local file sorts after an existing one; two missing files compare as equal.
			i = Boolean.compare(otherFile.exists(), thisFile.exists());
		}
		return i;
	}

}
