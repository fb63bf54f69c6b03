/*
 * Holds a fixed table from file extensions to MIME types, plus two file helpers. One helper picks
 * a storage directory for a folder name; the other changes permissions by running chmod. None of
 * the three pieces calls another.
 */
package com.lordavia.util.media;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MimeUtils {
	/**
	 * Keys are lower-case extensions without the dot, so a lookup with ".MP3" or "MP3" finds
	 * nothing. Some types have more than one key, such as mov and qt, or mp3 and mpga. The map is
	 * public and can be changed by callers.
	 */
	final public static HashMap<String, String> MIME_TYPES = new HashMap<>();
	static {
		MIME_TYPES.put("avi","video/x-msvideo");
		MIME_TYPES.put("bmp","image/bmp");
		MIME_TYPES.put("gif","image/gif");
		MIME_TYPES.put("jpg","image/jpeg");
		MIME_TYPES.put("mov","video/quicktime");
		MIME_TYPES.put("mp3","audio/mpeg");
		MIME_TYPES.put("mp4","video/mp4");
		MIME_TYPES.put("mpeg","video/mpeg");
		MIME_TYPES.put("mpga","audio/mpeg");
		MIME_TYPES.put("pbm","image/x-portable-bitmap");
		MIME_TYPES.put("pcm","audio/x-pcm");
		MIME_TYPES.put("pgm","image/x-portable-graymap");
		MIME_TYPES.put("pict","image/pict");
		MIME_TYPES.put("png","image/png");
		MIME_TYPES.put("pnm","image/x-portable-anymap");
		MIME_TYPES.put("pntg","image/x-macpaint");
		MIME_TYPES.put("ppm","image/x-portable-pixmap");
		MIME_TYPES.put("qt","video/quicktime");
		MIME_TYPES.put("ra","audio/x-pn-realaudio");
		MIME_TYPES.put("ras","image/x-cmu-raster");
		MIME_TYPES.put("snd","audio/basic");
		MIME_TYPES.put("txt","text/plain");
		MIME_TYPES.put("tiff","image/tiff");
		MIME_TYPES.put("wav","audio/x-wav");
		MIME_TYPES.put("wbmp","image/vnd.wap.wbmp");
		MIME_TYPES.put("pdf","application/pdf");
		MIME_TYPES.put("3gp","video/3gpp");
		MIME_TYPES.put("docx","application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("xlsx","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("pptx","application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("doc","application/msword");
		MIME_TYPES.put("xls","application/vnd.ms-excel");
		MIME_TYPES.put("ppt","application/vnd.ms-powerpoint");
		MIME_TYPES.put("zip","application/zip");
	}
	/**
	 * Returns the app's external files directory for the folder when storage is mounted and that
	 * path is an existing directory. Otherwise it falls back to the app's private internal
	 * directory of the same name.
	 */
	public static File getStorageDir(Context context, String folder) {
		File externalFilesDir = null;
		// External app files are used only when storage is mounted and the directory exists.
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
			externalFilesDir = context.getExternalFilesDir(folder);
			if(externalFilesDir!=null&&externalFilesDir.exists()&&externalFilesDir.isDirectory()){
				return externalFilesDir;
			}
		}
		// Context.getDir creates the directory if it is missing and keeps it private to the app.
		externalFilesDir = context.getDir(folder, Context.MODE_PRIVATE);
		return  externalFilesDir;
	}
	/**
	 * Reports true only when chmod -R wrote nothing to stderr. It returns false for a missing
	 * file, or when exec or the read throws an IOException.
	 */
	public static boolean setPermissions(String mode, File file) {
		boolean status = false;
		if (file.exists()) {
			String command = "chmod -R " + mode + " " + file.getAbsolutePath();
			Runtime runtime = Runtime.getRuntime();
			Process proc = null;
			InputStream is = null;
			try {
				proc = runtime.exec(command);
				is = proc.getErrorStream();
				// read() blocks until chmod either writes a first error byte or closes its error
				// stream, so this waits for the command to finish or complain.
				if (is.read() == -1) {//如果没有错误，获取一次返回为-1
					status = true;//赋权限成功
				}
			} catch (IOException e) {
				status = false;//赋权限失败
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// 关闭失败不影响结果
					}
				}
				// The result is known once stderr has been read, so the process is let go.
				if (proc != null) {
					proc.destroy();
				}
			}
		}
		return status;
	}
}
