package org.renbenex.hapi.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.renbenex.hapi.MHHapiException;

/**
 * Stream helpers.
 */
public class MHIOUtil {

	/** Error code of a stream that could not be read. */
	public static final int ERROR_READ = 5100;

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String getInputStreamAsString(InputStream is) throws MHHapiException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw MHHapiException.getHapiException(e, ERROR_READ);
		} finally {
			try {
				is.close();
			} catch (IOException ignore) {
			}
		}
	}
}
