package org.renbenex.medtracker.debug;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.renbenex.medtracker.MTApp;

/**
 * The app's log file. {@link MTDebug} appends each message to it and problem reports attach it.
 * When the file grows past {@link #MAX_FILE_SIZE} it is started again.
 */
public class MTLog4j {

	private static final String FILE_NAME = "medtracker.log";
	private static final long MAX_FILE_SIZE = 512 * 1024;

	private static final SimpleDateFormat DATE_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/**
	 * Full path of the log file, in the app's files folder; null before the app has started.
	 */
	public static String getFileLocation() {
		if (MTApp.getInstance() == null) {
			return null;
		}
		Context context = MTApp.getContext();
		return new File(context.getFilesDir(), FILE_NAME).getAbsolutePath();
	}

	static synchronized void write(String level, String message) {
		String location = getFileLocation();
		if (location == null) {
			return;
		}
		File file = new File(location);
		boolean append = file.length() < MAX_FILE_SIZE;
		try (FileWriter writer = new FileWriter(file, append)) {
			writer.write(DATE_FORMAT.format(new Date()) + " " + level + " " + message + "\n");
		} catch (IOException e) {
			// The log file is best effort; logcat still has the message.
		}
	}
}
