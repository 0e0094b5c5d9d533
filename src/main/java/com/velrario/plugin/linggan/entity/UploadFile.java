/*
 * Uploads one local file to a URL as a series of HTTP POST requests, each carrying one block of at
 * most 512 KB read from a read-only RandomAccessFile. The caller builds the object, optionally
 * sets a listener and a resume offset with setUploadSize, then calls start. upload sends the
 * current block and advances uploadSize, blockNum and fileSize. It then calls itself for the next
 * block, so the whole transfer runs on the calling thread. It stops at the end of the file, on a
 * "finish" reply, on an error or when pause was requested.
 */
package com.velrario.plugin.linggan.entity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 上传文件
 * 
 * 
 */
public class UploadFile {
	/**
	 * 上传的网址
	 */
	private String uploadUrl;
	/**
	 * 需要上传的文件
	 */
	private RandomAccessFile uploadFile;
	/**
	 * 文件的原始长度
	 */
	private long totilFileSize;
	/**
	 * 文件名
	 */
	private String uploadFileName;
	/**
	 * 每一块的大小
	 */
	private final long maxBlockSize = 512 * 1024;
	/**
	 * 文件剩余的未上传的长度
	 */
	private long fileSize;
	/**
	 * 正在上传的块
	 */
	private int blockNum;
	/**
	 * 已经上传的长度
	 */
	private long uploadSize = 0;
	/**
	 * 当前上传块的长度
	 */
	private long blockSize;
	/**
	 * 过程监听
	 */
	private OnUploadListener onUploadListener = null;
	/**
	 * 错误标记
	 */
	private boolean isError;
	/**
	 * 是否暂停
	 */
	private boolean pause;
	/**
	 * 暂时停的说明
	 */
	private String onPauseInfo;

	/**
	 * 创建一个上传文件
	 * 
	 * @param uploadUrl
	 * @param uploadFile
	 * @param uploadFileName
	 */
	public UploadFile(String uploadUrl, File uploadFile, String uploadFileName) {
		// A missing or non-file path throws before any field is set. A file that cannot be opened
		// only prints the stack trace and leaves uploadFile null.
		if (uploadFile == null) {
			throw new NullPointerException("uploadFile is null");
		}
		if (!uploadFile.exists() || !uploadFile.isFile()) {
			throw new Error("uploadFile:" + uploadFile.getAbsoluteFile() + " error");
		}
		this.uploadUrl = uploadUrl;
		try {
			this.uploadFile = new RandomAccessFile(uploadFile.getAbsoluteFile(), "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// fileSize starts as the full length and is counted down per block; totilFileSize stays
		// fixed.
		this.fileSize = uploadFile.length();
		this.totilFileSize = uploadFile.length();
		this.uploadFileName = uploadFileName;
	}

	/**
	 * 设置监听
	 * 
	 * @param onUploadListener
	 */
	public void setOnUploadListener(OnUploadListener onUploadListener) {
		this.onUploadListener = onUploadListener;
	}

	/**
	 * 暂停的方法
	 */
	public void pause(String info) {
		this.onPauseInfo = info;
		pause = true;
	}
	
	/**
	 * 是否已经暂停
	 * @return
	 */
	public boolean isPause() {
		return pause;
	}

	/**
	 * 设置已经上传过的文件长度
	 * 
	 * @param uploadSize
	 */
	public void setUploadSize(long uploadSize) {
		// Resume point: with a 1,200,000-byte file and 524,288 already sent, fileSize becomes
		// 675,712 and blockNum becomes 1. Call this before start.
		this.uploadSize = uploadSize;
		this.fileSize = totilFileSize - uploadSize;
		blockNum = (int) (uploadSize / maxBlockSize);
	}

	/**
	 * 启动上传
	 */
	public void start() {
		if (onUploadListener != null) {
			onUploadListener.onStart();
		}
		// upload is called directly, so all network I/O and listener callbacks happen on the
		// caller's thread.
		upload();
	}

	/**
	 * 上传
	 */
	private void upload() {
		// Java monitors are reentrant, so the recursive call for the next block can enter this
		// block again on the same thread.
		synchronized (this) {
			// Covers a resume offset equal to the file length: it finishes without a request.
			if (uploadSize == totilFileSize) {
				finish();
			} else {
				HttpURLConnection con = null;
				DataOutputStream dos = null;
				InputStream inStream = null;
				String filePath = null;
				try {
					blockSize = 0;
					// Example: 675,712 bytes left gives a block of 524,288 and leaves 151,424. The
					// next call sends those 151,424 and sets fileSize to 0.
					if (fileSize > maxBlockSize) {
						blockSize = maxBlockSize;
						fileSize = fileSize - maxBlockSize;
					} else {
						blockSize = fileSize;
						fileSize = 0;
					}
					// The timestamp query makes each request URL distinct.
					URL url = new URL(uploadUrl + "?" + System.currentTimeMillis());
					con = (HttpURLConnection) url.openConnection();
					// 允许Input、Output，不使用Cache
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					// 使用POST方法
					con.setRequestMethod("POST");
					// The server gets the block's byte count, total size, block index, block size
					// and file name as headers.
					con.setRequestProperty("Content-Length", "" + blockSize);
					con.setRequestProperty("File-Size", "" + totilFileSize);
					con.setRequestProperty("File-Block", "" + blockNum);
					con.setRequestProperty("File-Buffer", "" + maxBlockSize);
					con.setRequestProperty("File-Name", uploadFileName);
					dos = new DataOutputStream(con.getOutputStream());
					// A block that cannot be read or written fails the upload below.
					try {
						dos.write(getBytes());
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					dos.flush();
					// The reply is read one byte at a time, with each byte taken as one char.
					inStream = con.getInputStream();
					StringBuffer sb = new StringBuffer();
					int ss = 0;
					while ((ss = inStream.read()) != -1) {
						char c = (char) ss;
						sb.append(c);
					}
					filePath = sb.toString();
				} catch (ProtocolException e) {
					// A ProtocolException is handled like a "finish" reply from the server.
					filePath = "finish";
				} catch (Exception e) {
					e.printStackTrace();
					if (onUploadListener != null) {
						onUploadListener.onError();
					}
					// Nothing in this class resets isError, so after one failure this instance
					// sends no further blocks.
					isError = true;
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dos != null) {
						try {
							dos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (con != null) {
						con.disconnect();
					}
				}

				if (!isError) {
					// A trimmed reply of "finish" ends the upload early. Any other reply counts
					// the block as accepted.
					if ("finish".equals(filePath.trim())) {
						finish();
					} else {
						uploadSize = uploadSize + blockSize;
						blockNum++;
						if (onUploadListener != null) {
							onUploadListener.onUpload(uploadSize);
						}
						if (fileSize > 0) {
							// pause is only checked between blocks; a block already being sent
							// still completes. The next call to start resumes at uploadSize.
							if(pause){
								if (onUploadListener != null) {
									onUploadListener.onPause(onPauseInfo);
								}
							}else{
								upload();
							}
						} else {
							finish();
						}
					}
				}
			}
		}
	}

	/**
	 * 获取已经上传过的文件长度
	 * 
	 * @return
	 */
	public long getUploadSize() {
		return uploadSize;
	}

	/**
	 * 完成上传
	 */
	private void finish() {
		try {
			// Closing the file means this instance cannot upload again after finishing.
			uploadFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (onUploadListener != null) {
			onUploadListener.onFinish();
		}
	}

	/**
	 * 获取当前上传的数据块
	 * 
	 * @return
	 * @throws IOException
	 */
	private byte[] getBytes() throws IOException {
		// Reads from the current uploadSize offset. A single read may return fewer than blockSize
		// bytes, and only the bytes actually read are returned; at end of file the array is empty.
		uploadFile.seek(uploadSize);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[(int) blockSize];
		int readCount = uploadFile.read(buffer);
		if (readCount != -1) {
			bos.write(buffer, 0, readCount);
		}
		byte[] bs = bos.toByteArray();
		bos.close();
		return bs;
	}

	/**
	 * 上传过程监听
	 * 
	 */
	public interface OnUploadListener {
		public void onUpload(long uploadSize);

		public void onFinish();

		public void onStart();

		public void onError();

		public void onPause(String info);
	}

}
