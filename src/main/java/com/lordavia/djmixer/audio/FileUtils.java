package com.lordavia.djmixer.audio;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/*Utility Class
* File Create and output the file
* */
public class FileUtils
{
	/// <summary>
	/// 从本地文件中获取BufferedOutputStream，用于输出
	/// </summary>
	/// <param name="localFullName">本地文件名（含路径）</param>
	/// <returns>BufferedOutputStream</returns>
	public static BufferedOutputStream createOutputStream(String localFullName) {
		// Returns null if the file cannot be created or opened, so callers must check for null.
		BufferedOutputStream output = null;

		try {
			File file = new File(localFullName);
			// Any existing file is replaced with an empty one.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			output = new BufferedOutputStream(new FileOutputStream(file));
		} catch (Exception e) {
			Log.w("FileUtils", "GetBufferedOutputStreamFromFile异常", e);
		}

		return output;
	}

	/**
	 * 移动文件
	 *
	 * @param fromFile   源文件路径
	 * @param targetFile 目标文件路径
	 * @return whether the file now stands at targetFile
	 */
	public static boolean moveFile(String fromFile, String targetFile) {

		// A null or empty path returns without doing anything.
		if (TextUtils.isEmpty(fromFile) || TextUtils.isEmpty(targetFile)) {
			return false;
		}

		File f = new File(fromFile);
		File toFile = new File(targetFile);
		// An existing target is deleted first, but only when the source exists to replace it.
		if (toFile.exists() && f.exists()) {
			toFile.delete();
		}
		if (f.exists()) {
			try {
				return f.renameTo(new File(targetFile));
			} catch (Exception e) {
				Log.w("FileUtils", "删除本地文件失败", e);
			}
		}
		return false;
	}

}
