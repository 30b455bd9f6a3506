package org.renbenex.medtracker.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * File helpers for the app's private files directory (getFilesDir()).
 */
public class MTIOutil {
	private static final int BUFFER_SIZE = 8192;

	public static String getFilePathForFileName(String fileName) {
		return new File(MTApp.getContext().getFilesDir(), fileName).getAbsolutePath();
	}

	/**
	 * Replaces any file of that name in the files directory with the content, as UTF-8.
	 */
	public static void writeToNewFile(String fileName, String content) {
		File file = new File(MTApp.getContext().getFilesDir(), fileName);
		File tmp = new File(file.getPath() + ".tmp");
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
			writer.write(content);
			writer.close();
			writer = null;
			if (!tmp.renameTo(file)) {
				MTDebug.log("Unable to replace " + fileName);
				tmp.delete();
			}
		} catch (IOException e) {
			MTDebug.log("Unable to write " + fileName + ": " + e.getMessage());
			tmp.delete();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					MTDebug.log(e.getMessage());
				}
			}
		}
	}

	public static void addFileToListIfExists(List<String> paths, File file) {
		if (file != null && file.exists()) {
			paths.add(file.getAbsolutePath());
		}
	}

	/**
	 * Writes a zip at zipPath holding each file by its bare name. Files that can't be read are
	 * left out.
	 */
	public static void compressFiles(String zipPath, List<String> filePaths) {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipPath));
			byte[] buffer = new byte[BUFFER_SIZE];
			for (String path : filePaths) {
				File file = new File(path);
				BufferedInputStream in = null;
				try {
					in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
					out.putNextEntry(new ZipEntry(file.getName()));
					int count;
					while ((count = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
						out.write(buffer, 0, count);
					}
					out.closeEntry();
				} catch (IOException e) {
					MTDebug.log("Not zipped: " + path + ": " + e.getMessage());
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
		} catch (IOException e) {
			MTDebug.log("Unable to write zip " + zipPath + ": " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MTDebug.log(e.getMessage());
				}
			}
		}
	}

	/**
	 * Deletes a file of the app's files directory; true when it was deleted.
	 */
	public static boolean deleteFile(Context context, String fileName) {
		return context.deleteFile(fileName);
	}
}
