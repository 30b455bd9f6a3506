package org.renbenex.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the host's android.graphics.pdf.PdfDocument, which Robolectric 4.18.1 doesn't
 * implement: a Robolectric shadow (named in robolectric.properties) with only the members the app
 * calls. Each page's Canvas draws on a white bitmap of the page's size (native graphics draws it);
 * writeTo writes a plain PDF with one page per finished page, showing that bitmap as an RGB image.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

	private final List<Bitmap> pages = new ArrayList<Bitmap>();
	private Bitmap current;

	@Implementation
	protected Page startPage(PageInfo pageInfo) {
		current = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
		current.eraseColor(Color.WHITE);
		return ReflectionHelpers.callConstructor(Page.class, ClassParameter.from(Canvas.class, new Canvas(current)),
				ClassParameter.from(PageInfo.class, pageInfo));
	}

	@Implementation
	protected void finishPage(Page page) {
		pages.add(current);
		current = null;
	}

	/** Catalog (1), page tree (2), then per page: the page, its image and its content stream. */
	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(pdf, "%PDF-1.4\n");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			kids.append(3 + 3 * i).append(" 0 R ");
		}
		object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
		object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
		for (Bitmap bitmap : pages) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int image = offsets.size() + 2;
			object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
					+ image + " 0 R >> >> /Contents " + (image + 1) + " 0 R >>", null);
			object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb(bitmap));
			object(pdf, offsets, "<<", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
		}
		int xref = pdf.size();
		write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			write(pdf, String.format("%010d 00000 n \n", offset));
		}
		write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		pdf.writeTo(out);
	}

	@Implementation
	protected void close() {
		for (Bitmap bitmap : pages) {
			bitmap.recycle();
		}
		pages.clear();
	}

	/** Writes the next object; with a stream, dict is left open for its /Length. */
	private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dict, byte[] stream) throws IOException {
		offsets.add(pdf.size());
		write(pdf, offsets.size() + " 0 obj\n" + dict);
		if (stream != null) {
			write(pdf, " /Length " + stream.length + " >>\nstream\n");
			pdf.write(stream);
			write(pdf, "\nendstream");
		}
		write(pdf, "\nendobj\n");
	}

	/** The bitmap's pixels as deflated RGB bytes, top row first. */
	private static byte[] rgb(Bitmap bitmap) throws IOException {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		byte[] rgb = new byte[pixels.length * 3];
		for (int i = 0; i < pixels.length; i++) {
			rgb[3 * i] = (byte) (pixels[i] >> 16);
			rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
			rgb[3 * i + 2] = (byte) pixels[i];
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DeflaterOutputStream deflated = new DeflaterOutputStream(bytes);
		deflated.write(rgb);
		deflated.close();
		return bytes.toByteArray();
	}

	private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
		pdf.write(text.getBytes(StandardCharsets.US_ASCII));
	}
}
