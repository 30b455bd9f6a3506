package org.renbenex.medtracker.support;

import android.content.Context;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Base of the app's PDF reports: a subclass draws its pages into a PdfDocument, and this writes
 * the document to fileName in the app's shareable files folder.
 */
public abstract class MTPdfReport {

	/** Name of the PDF file written by generatePdf. */
	protected String fileName = "report.pdf";

	protected MTPdfReport() {
	}

	/**
	 * Draws the report's pages (started and finished by the subclass) into the document.
	 */
	public abstract void createPdf(PdfDocument document, Object data, int days);

	/**
	 * Renders the report for the data and the number of days and writes it out. Returns the
	 * written file, or null when it could not be written.
	 */
	public File generatePdf(Object data, int days) {
		PdfDocument document = new PdfDocument();
		FileOutputStream out = null;
		try {
			createPdf(document, data, days);
			File file = new File(getReportFolder(), fileName);
			out = new FileOutputStream(file);
			document.writeTo(out);
			return file;
		} catch (IOException e) {
			MTDebug.notifyHandledException("Could not write the PDF report", e);
			return null;
		} finally {
			document.close();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * External files folder when there is one, so other apps can read the shared file; the
	 * internal files folder otherwise.
	 */
	private File getReportFolder() {
		Context context = MTApp.getContext();
		File folder = context.getExternalFilesDir(null);
		if (folder == null) {
			folder = context.getFilesDir();
		}
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
}
