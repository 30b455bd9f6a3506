/*
 * Keeps byte arrays by key in a map and writes each one to a file named by the key, under the
 * mt_cache directory of the app's files dir. get answers from the map first. On a miss it loads
 * the file and puts the bytes in the map, so later reads skip the disk. put and get both lock the
 * instance, so a read never sees a half-finished put from another thread.
 */
package org.renbenex.medtracker.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Byte entries by key, kept in memory and written through to files in the app's internal
 * storage, so they outlive the process.
 */
public class MTInternalMemoryCache {
	private static final String DIRECTORY = "mt_cache";
	private static MTInternalMemoryCache instance;

	private final Map<String, byte[]> memory = new HashMap<String, byte[]>();

	public static synchronized MTInternalMemoryCache getInstance() {
		if (instance == null) {
			instance = new MTInternalMemoryCache();
		}
		return instance;
	}

	public synchronized void put(String key, byte[] data) {
		// The map is updated before the file write, so if the write fails (it is only logged) the
		// bytes stay readable in this process but may be lost after a restart.
		memory.put(key, data);
		File file = getFile(key);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			MTDebug.log("Cache write failed for " + key + ": " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * The stored bytes, or null when nothing is stored under the key.
	 */
	public synchronized byte[] get(String key) {
		byte[] data = memory.get(key);
		if (data != null) {
			return data;
		}
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The array is sized from the file length. If the stream ends early, the loop stops
			// and the unfilled tail stays zero.
			data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int count = in.read(data, read, data.length - read);
				if (count < 0) {
					break;
				}
				read += count;
			}
			memory.put(key, data);
			return data;
		} catch (IOException e) {
			MTDebug.log("Cache read failed for " + key + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	private File getFile(String key) {
		return new File(new File(MTApp.getContext().getFilesDir(), DIRECTORY), key);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				MTDebug.log("Cache close failed: " + e);
			}
		}
	}
}
