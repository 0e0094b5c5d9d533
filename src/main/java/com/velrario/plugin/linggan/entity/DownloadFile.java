package com.velrario.plugin.linggan.entity;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads targetNetFileUrl into localFile through a temp file named localFile plus tempFileTail.
 * It resumes with an HTTP Range request from the temp file's size and renames the temp file to
 * localFile once enough bytes are present.
 */
public class DownloadFile implements Serializable {
	private static final long serialVersionUID = 9130852105541217182L;

	/**
	 * 本地文件
	 */
	private String localFile;
	/**
	 * 本地临时文件后缀
	 */
	private String tempFileTail = ".download";
	/**
	 * 目标网络地址
	 */
	private String targetNetFileUrl;
	/**
	 * 网络文件实际大小
	 */
	private long netFileSize = 0;

	/**
	 * 本地临时文件当前大小
	 */
	private long localTempFileSize = 0;

	/**
	 * 是否暂停下载
	 */
	private volatile boolean pause = false;

	/**
	 * 下载完成标识
	 */
	private boolean complete = false;

	/**
	 * 下载状态变化回调
	 */
	private OnDownloadListener onDownloadListener;

	public void setListener(final OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}

	private DownloadFile() {}

	/**
	 *
	 * @param localFile
	 *            设置本地文件名
	 * @param targetNetFileUrl
	 *            源文件网络路径
	 */
	public DownloadFile(String localFile, String targetNetFileUrl) {
		this.localFile = localFile;
		File parentFile = new File(this.localFile).getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		this.targetNetFileUrl = targetNetFileUrl;
		try {
			// touchNetFile opens an HTTP connection, so this constructor does network I/O on the
			// calling thread.
			this.netFileSize = touchNetFile();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		this.complete = completeFile();
		localTempFileSize = currentTempFileSize();
	}

	/**
	 *
	 * @param localFile
	 *            设置本地文件名
	 * @param targetNetFileUrl
	 *            源文件网络路径
	 * @param netFileSize
	 *            设置网络文件大小
	 */
	public DownloadFile(String localFile, String targetNetFileUrl, long netFileSize) {
		this.localFile = localFile;
		File parentFile = new File(this.localFile).getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		this.targetNetFileUrl = targetNetFileUrl;
		// A size of zero or less is only logged. netFileSize then stays 0.
		if (netFileSize <= 0) {
			try {
				throw new Exception("net file size must be > 0 !");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.netFileSize = netFileSize;
		}
		// No listener can be set yet inside a constructor, so completeFile fires no callback from
		// here.
		this.complete = completeFile();
		localTempFileSize = currentTempFileSize();
	}

	/**
	 * 获取本地临时文件当前大小
	 */
	private long currentTempFileSize() {
		long fileSize = 0;
		File localFile = new File(this.localFile + tempFileTail);
		if (localFile.exists() && localFile.isFile()) {
			// The resume offset is one less than the temp length, so the last byte written is
			// fetched again and overwritten. For example, a 1000-byte temp file resumes at 999,
			// and an empty temp file gives -1.
			fileSize = localFile.length() - 1;
		}
		return fileSize;
	}

	/**
	 * 判读文件是否完整
	 */
	private boolean completeFile() {

		boolean complete = false;
		File localFile = new File(this.localFile + tempFileTail);
		File targetFile = new File(this.localFile);

		// While a temp file exists, any localFile is treated as stale and deleted, and the
		// download continues from the temp file.
		if (localFile.exists() && localFile.isFile()) {
			if (targetFile.exists() && targetFile.isFile()) {
				targetFile.delete();
			}
		} else {
			if (targetFile.exists() && targetFile.isFile()) {
				if (onDownloadListener != null) {
					onDownloadListener.onDownloadFinish();
				}
				complete = true;
			}
		}
		return complete;
	}

	/**
	 * 文件是否已下载完整
	 */
	public boolean hasComplete() {
		return complete;
	}

	/**
	 * 请求服务器文件大小
	 *
	 * @throws MalformedURLException
	 */
	private long touchNetFile() throws MalformedURLException {
		long netFileSize = 0;
		URL url = new URL(targetNetFileUrl);
		HttpURLConnection httpConnection = null;
		try {
			httpConnection = (HttpURLConnection) url.openConnection();
			String sHeader = httpConnection.getHeaderField("Content-Length");
			// A header that is missing, or is the literal text "null", leaves the size at 0.
			if (!("null".equals(sHeader) || sHeader == null)) {
				netFileSize = Long.parseLong(sHeader);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpConnection.disconnect();
		}
		return netFileSize;
	}

	/**
	 * 获取本地已下载完成文件长度
	 */
	public long localFileSize() {
		long size = 0;
		if (complete) {
			File file = new File(localFile);
			if (file.exists() && file.isFile()) {
				size = file.length();
			}
		}
		return size;
	}

	public long localTempFileSize() {
		return localTempFileSize;
	}

	/**
	 * 下载文件
	 *
	 * @throws MalformedURLException
	 */
	public void download() throws MalformedURLException {
		// Does nothing once the file is complete.
		if (!hasComplete()) {

			boolean complete = false;
			this.pause = false;

			if (onDownloadListener != null) {
				onDownloadListener.onDownloadStart();
			}

			Log.d("addLoadVideo", "targetNetFileUrl:" + targetNetFileUrl);
			URL url = new URL(targetNetFileUrl);

			HttpURLConnection huc = null;
			RandomAccessFile fos = null;
			InputStream is = null;

			try {
				huc = (HttpURLConnection) url.openConnection();

				huc.setRequestProperty("RANGE", "bytes=" + this.localTempFileSize + "-");
				// A server that ignores the range answers 200 with the whole file, which then
				// overwrites the temp file from its first byte.
				if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					this.localTempFileSize = 0;
				}

				long serverFileSize = 0;
				try {
					// Content-Length of the ranged response is the remaining byte count, so the
					// total is remaining plus local. For example, 400 remaining and 600 local
					// gives 1000. A missing or unparsable header gives 0, so the total equals the
					// local size and only the end of the stream shows that the file is whole.
					serverFileSize = Long.parseLong(huc.getHeaderField("Content-Length"));
				} catch (Exception e) {
				}
				this.netFileSize = serverFileSize + this.localTempFileSize;

				is = huc.getInputStream();
				fos = new RandomAccessFile(this.localFile + tempFileTail, "rw");
				// Clamps the -1 offset that comes from an empty temp file to 0.
				fos.seek(this.localTempFileSize >= 0 ? this.localTempFileSize : 0);

				byte[] buffer = new byte[1024];
				int length = 0;
				// Pause is checked after each read, so a chunk read after pause() is dropped
				// unwritten and localTempFileSize stays in step with the file.
				while ((length = is.read(buffer)) != -1 && this.pause == false) {
					fos.write(buffer, 0, length);
					this.localTempFileSize += length;
					if (onDownloadListener != null) {
						onDownloadListener.onDownload(this.localTempFileSize);
					}
				}

				// Only a temp file at least as long as the computed total, and without a length
				// header one read to its end, is renamed. Otherwise it stays for a later resume.
				if (fos.length() >= this.netFileSize && (serverFileSize > 0 || length == -1)) {
					complete = true;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				huc.disconnect();
			}

			if (complete) {
				complete();
			}
		}
	}

	/**
	 * 下载完成，文件命名修正
	 */
	private void complete() {
		// The flag and the finish callback follow the rename, so hasComplete() turns true only
		// after the rename has been attempted.
		new File(this.localFile + tempFileTail).renameTo(new File(this.localFile));
		this.complete = true;

		if (onDownloadListener != null) {
			onDownloadListener.onDownloadFinish();
		}
	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		this.pause = true;
		if (onDownloadListener != null) {
			onDownloadListener.onDownloadPause();
		}
	}

	/**
	 * 网络获取的文件大小
	 */
	public long getNetFileSize() {
		return netFileSize;
	}

	public interface OnDownloadListener {
		void onDownloadStart();

		void onDownload(long size);

		void onDownloadPause();

		void onDownloadFinish();
	}
}
