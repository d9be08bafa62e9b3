/*
 * Streams a URL into a .tmp file beside the target and renames it into place only when the whole
 * body is written, so a partial file never has the final name. downloadImage uses imageDir for
 * pictures, and AdService and AppInstaller use download for apk files and progress.
 */
package com.ellabex.cn.image;

import android.os.Environment;

import com.ellabex.cn.ad.AdNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 下载广告图片和应用到sd卡
 */
public final class ImageDownloader {

	/** 下载目录, 以 "/" 结尾 */
	public static String imageDir = Environment.getExternalStorageDirectory().getPath() + "/ellabex/";

	/**
	 * 下载图片到 imageDir 下的 fileName
	 */
	public static boolean downloadImage(String fileName, String url) {
		return download(url, new File(imageDir + fileName), null);
	}

	/**
	 * 下载url到文件, progress[0] 为已下载的百分比; 成功返回true
	 */
	public static boolean download(String url, File file, int[] progress) {
		try {
			HttpURLConnection conn = AdNetwork.connect(url);
			if (conn == null) {
				return false;
			}
			// This is -1 when the server sends no length, and progress then stays 0 until the
			// final 100.
			long length = conn.getContentLength();
			// Creates imageDir on first use.
			file.getParentFile().mkdirs();
			File part = new File(file.getPath() + ".tmp");
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = is.read(buffer)) > 0) {
				os.write(buffer, 0, n);
				done += n;
				if (progress != null && length > 0) {
					// Example: 3000 of 12000 bytes gives 3000 * 100 / 12000 = 25; the multiply is
					// done in long so large files don't overflow.
					progress[0] = (int) (done * 100 / length);
				}
			}
			os.close();
			is.close();
			// A failed rename returns false and leaves progress below 100.
			boolean saved = part.renameTo(file);
			if (saved && progress != null) {
				progress[0] = 100;
			}
			return saved;
		} catch (Exception e) {
			return false;
		}
	}
}
