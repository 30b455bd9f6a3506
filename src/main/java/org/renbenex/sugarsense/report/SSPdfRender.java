/*
 * Renders a multi-page diabetes report into an Android PdfDocument with Canvas drawing. Page 1
 * holds overview tables for blood sugar, A1C, carbs and exam visits, and each later page lists
 * daily entries as markers placed on a 24-hour axis. renderPdf first calls getTotalPages, which
 * sums per-day heights from getHeightOfDay. It then draws the header, the footer (daily pages
 * only) and the content of each page, passing the index of the next undrawn day from one page to
 * the next. Layout sizes are static fields run through getDensityDependentPixels, and the draw
 * helpers work at the canvas origin, so callers translate in and back out around each call.
 */
package org.renbenex.sugarsense.report;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.sugarsense.R;
import org.renbenex.sugarsense.dao.SSDAO;
import org.renbenex.sugarsense.dao.SSDAO.SSMinMaxAvgDev;
import org.renbenex.sugarsense.dao.SSDiabetesHelper;
import org.renbenex.sugarsense.fragments.SSCarbsData;
import org.renbenex.sugarsense.fragments.SSReportFragment;
import org.renbenex.sugarsense.fragments.SSReportFragment.DisplayData;

/**
 * Suppresses the lint hint for the HashMap<Integer, Float> row maps used when packing daily
 * markers into rows.
 */
@SuppressLint("UseSparseArrays")
public class SSPdfRender {
	/**
	 * Overwritten by each renderPdf call with the count from getTotalPages and then read by that
	 * call's page loop.
	 */
	private static int pdfPages = 1;
	
	/**
	 * Fraction used to offset SVG icons. Header and footer icons are raised by (1 - 0.75) of their
	 * height, text beside an icon starts at 0.75 of the icon width, and inline icons are lifted
	 * 0.7 of their height above the baseline.
	 */
	private static float svgShiftRatio = 0.75f;
	
	/**
	 * Numeric month/day/year pattern, used for A1C and exam dates in the overview tables.
	 */
	private static SimpleDateFormat df = MTViewUtil.getSimpleDateFormat("MM/dd/yyyy");
	/**
	 * Locale medium date style, used for the header date range and for each daily entry's date
	 * label.
	 */
	private static DateFormat dateFormat = MTViewUtil.getDateFormatter(DateFormat.MEDIUM);
	
	/**
	 * Whole-number format for the values printed inside daily glucose, carbs and insulin markers.
	 */
	private static DecimalFormat decimalFormat = MTViewUtil.getIntegerFormatter();
	/**
	 * One-decimal format for carbs statistics and A1C levels in the overview.
	 */
	private static DecimalFormat overViewFormat = MTViewUtil.getDecimalFormatter("#.#");
	
	/**
	 * Twenty-five hour labels from midnight to the next midnight, drawn in 18 dp cells above each
	 * day; 25 × 18 = 450 dp, the same as dailyRowContentWidth.
	 */
	private static List<String> timeList = Arrays.asList(
			"12a",
			"1","2","3","4","5","6","7","8","9","10","11",
			"12p",
			"1","2","3","4","5","6","7","8","9","10","11",
			"12a");
	

	/**
	 * Page size of 612 by 792, the US Letter size in PDF points, passed through the same density
	 * conversion as the layout sizes below.
	 */
	private static int pdfWidth = MTViewUtil.getDensityDependentPixels(612);
	private static int pdfHeight = MTViewUtil.getDensityDependentPixels(792);

	/**
	 * Height of the date and hour-label strip at the top of each day; getHeightOfDay also counts
	 * it.
	 */
	private static float dailyHeaderHeight = MTViewUtil.getDensityDependentPixels(22);
	/**
	 * Height of the first row of each glucose, carbs and insulin section. secondDailyLineHeight is
	 * used for each extra row opened when markers overlap.
	 */
	private static float dailyLineHeight = MTViewUtil.getDensityDependentPixels(20);
	private static float secondDailyLineHeight = MTViewUtil.getDensityDependentPixels(18);
	/**
	 * Width of glucose and carbs markers; the row packing also uses it as the span each such
	 * marker blocks on its row.
	 */
	private static float dailyNumberRoundRectWidth = MTViewUtil.getDensityDependentPixels(20);
	private static float dailyNumberRoundRectHeight = MTViewUtil.getDensityDependentPixels(12);
	/**
	 * Width of the 24-hour area to the right of the row names; getRecordIndex maps a time of day
	 * into it.
	 */
	private static float dailyRowContentWidth = MTViewUtil.getDensityDependentPixels(450);
	private static float roundRectRadius = MTViewUtil.getDensityDependentPixels(6);
	
	/**
	 * Size of the small icon drawn beside a rapid-acting insulin value inside its marker.
	 */
	private static float dailyRapidInsulinSVGWidth = MTViewUtil.getDensityDependentPixels(8);
	private static float dailyRapidInsulinSVGHeight = MTViewUtil.getDensityDependentPixels(10);
	/**
	 * Rapid-acting markers are 22 dp wide and the other insulin markers 28 dp, since those others
	 * carry three circles after the number.
	 */
	private static float dailyQuickInsulinRoundRectWidth = MTViewUtil.getDensityDependentPixels(22);
	private static float dailyInsulinRoundRectWidth = MTViewUtil.getDensityDependentPixels(28);
	/**
	 * Mixed insulin markers are drawn as a square of the general marker height, with the general
	 * corner radius.
	 */
	private static float dailyInsulinMixedHeight = dailyNumberRoundRectHeight;
	private static float dailyInsulinMixedRadius = roundRectRadius;
	/**
	 * Vertical gap after each day; getHeightOfDay counts it, so page breaks follow the same sizes
	 * that are drawn.
	 */
	private static float dailyGap = MTViewUtil.getDensityDependentPixels(15);
	
	/**
	 * Usable content height per page: content starts 70 dp down and the footer starts at 747 dp,
	 * and 747 - 70 = 677.
	 */
	private static float dailyPageHeight = MTViewUtil.getDensityDependentPixels(677);
	
	
	/**
	 * Width of the left column that holds the section labels; markers start right after it.
	 */
	private static float dailyRowNameWidth = MTViewUtil.getDensityDependentPixels(85);

	/**
	 * Draws every page into the document. For each page it starts the page, draws the header,
	 * draws the footer from page 2 onward and the content, then finishes the page. The value
	 * returned by drawContent is the index of the first day not yet drawn and feeds the next page,
	 * so pages must be drawn in order. Page 1 returns 0, which starts the daily pages at today.
	 */
	protected static void renderPdf(PdfDocument document, DisplayData dataForDisplay, int NDays){
		pdfPages = getTotalPages(dataForDisplay, NDays);
		
		int index_already_drawn = 0;
		for (int i = 1; i <= pdfPages; i++) {
			PageInfo pageInfo = new PageInfo.Builder(pdfWidth, pdfHeight, i).create();
			Page page = document.startPage(pageInfo);
			Canvas pageCanvas = page.getCanvas();
			
			// Header band sits 32 dp from the left and 30 dp from the top; each translate is
			// paired with its inverse so the next offset is measured from the page origin.
			pageCanvas.translate(MTViewUtil.getDensityDependentPixels(32), MTViewUtil.getDensityDependentPixels(30));
			
			drawHeader(getPdfContainer(548, 40), pageCanvas, i, NDays);
			
			pageCanvas.translate(-MTViewUtil.getDensityDependentPixels(32), -MTViewUtil.getDensityDependentPixels(30));
			
			// Only daily pages get the insulin legend, since only they show insulin markers.
			if (i > 1) {
				pageCanvas.translate(MTViewUtil.getDensityDependentPixels(32), MTViewUtil.getDensityDependentPixels(747));
				drawFooter(getPdfContainer(548, 40), pageCanvas, i);
				pageCanvas.translate(-MTViewUtil.getDensityDependentPixels(32), -MTViewUtil.getDensityDependentPixels(747));
			}
			
			// Content area starts 70 dp down, just below the header band that begins at 30 dp and
			// is 40 dp high.
			pageCanvas.translate(MTViewUtil.getDensityDependentPixels(32), MTViewUtil.getDensityDependentPixels(70));
			
			index_already_drawn = drawContent(getPdfContainer(548, (int) dailyPageHeight), page.getCanvas(), i, dataForDisplay, i, index_already_drawn, NDays);
			pageCanvas.translate(-MTViewUtil.getDensityDependentPixels(32), -MTViewUtil.getDensityDependentPixels(-70));
			
			document.finishPage(page);
		}
	}

	/**
	 * Draws the left title block, then a right-aligned app name, a second right-aligned line below
	 * it and a tinted icon. Page 1 gets the report title plus the date range. Other pages get a
	 * daily-entries title moved 10 dp down.
	 */
	@SuppressLint("InlinedApi")
	private static void drawHeader(RectF pdfHeaderContainer, Canvas canvas,
			int index, int NDays) {
		float posX = pdfHeaderContainer.left;
		float posY = pdfHeaderContainer.top;
		if (index == 1) {
			Paint paintLargeTitle = new Paint();
			paintLargeTitle.setTextSize(MTViewUtil.getDensityDependentPixels(15));
			paintLargeTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			
			canvas.translate(posX, posY);
			
			drawTextInRect(canvas, MTValues.getString(R.string.Reports_Diabetes_Data_Report),
					MTViewUtil.getDensityDependentPixels(30),
					paintLargeTitle.getTextSize(),
					null,
					paintLargeTitle, false, false);
			
			canvas.translate(-posX, -posY);
			
			posY += MTViewUtil.getDensityDependentPixels(15);
			
			Paint paintSmallTitle = new Paint();
			paintSmallTitle.setTextSize(MTViewUtil.getDensityDependentPixels(10));
			
			canvas.translate(posX, posY);
			
			// The range includes today: for NDays = 7 the start date is six days before today,
			// giving seven calendar days.
			Calendar today = Calendar.getInstance();
			Calendar daysAgo = Calendar.getInstance();
			daysAgo.add(Calendar.DATE, -(NDays - 1));
			
			String daysString = MTValues.getString(
					R.string.Reports_ld_days__to_, 
					String.valueOf(NDays), 
					dateFormat.format(daysAgo.getTime()), 
					dateFormat.format(today.getTime()));
			
			drawTextInRect(canvas, daysString, 
					MTViewUtil.getDensityDependentPixels(30),
					paintLargeTitle.getTextSize(),
					null,
					paintSmallTitle, false, false);
			
			canvas.translate(-posX, -posY);
		} else {
			posY += MTViewUtil.getDensityDependentPixels(10);
			
			Paint paintLargeTitle = new Paint();
			paintLargeTitle.setTextSize(MTViewUtil.getDensityDependentPixels(18));
			paintLargeTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			
			canvas.translate(posX, posY);
			
			drawTextInRect(canvas, MTValues.getString(R.string.Reports_Daily_Entries),
					MTViewUtil.getDensityDependentPixels(30),
					paintLargeTitle.getTextSize(),
					null,
					paintLargeTitle, false, false);
			
			canvas.translate(-posX, -posY);
		}
		
		Paint paintLargeTitle = new Paint();
		paintLargeTitle.setTextSize(MTViewUtil.getDensityDependentPixels(14));
		paintLargeTitle.setColor(MTValues.getColor(R.color.app_color));
		
		// With RIGHT alignment drawTextInRect anchors the text at the given width, so the text
		// ends at posX + width, which is 35 dp left of the container's right edge.
		paintLargeTitle.setTextAlign(Align.RIGHT);
		
		String title = MTValues.getString(R.string.Android_Category_Sugar_Sense);
		int width = Math.round(paintLargeTitle.measureText(title));
		posX = pdfHeaderContainer.right - width - MTViewUtil.getDensityDependentPixels(35);
		posY = pdfHeaderContainer.top;
		canvas.translate(posX, posY);
		
		drawTextInRect(canvas, title,
				width,
				paintLargeTitle.getTextSize(),
				null,
				paintLargeTitle, false, false);
		canvas.translate(-posX, -posY);
		
		// The second line goes under the first by the first line's text size plus 3 dp.
		posY += paintLargeTitle.getTextSize() + MTViewUtil.getDensityDependentPixels(3);
		
		Paint paintSmallTitle = new Paint();
		paintSmallTitle.setTextSize(MTViewUtil.getDensityDependentPixels(10));
		paintSmallTitle.setColor(MTValues.getColor(R.color.app_color));
		
		paintSmallTitle.setTextAlign(Align.RIGHT);
		
		title = MTValues.getString(R.string.Reports_by_StayWell);
		width = Math.round(paintLargeTitle.measureText(title));
		posX = pdfHeaderContainer.right - width - MTViewUtil.getDensityDependentPixels(35);
		canvas.translate(posX, posY);
		
		drawTextInRect(canvas, title,
				width,
				paintSmallTitle.getTextSize(),
				null,
				paintSmallTitle, false, false);
		
		canvas.translate(-posX, -posY);
		
		posX = pdfHeaderContainer.right - MTViewUtil.getDensityDependentPixels(45);
		// Raises the 44 dp high icon by a quarter of its height, 11 dp, so it reaches above the
		// header band.
		posY = pdfHeaderContainer.top - MTViewUtil.getDensityDependentPixels(44) * (1.0f - svgShiftRatio);
		
		canvas.translate(posX, posY);
		RectF dst = new RectF(0, 0,
				MTViewUtil.getDensityDependentPixels(64),
				MTViewUtil.getDensityDependentPixels(44));
		
		drawSvgInRect(canvas, R.raw.ss_export_icons_05, MTValues.getColor(R.color.app_color), dst);
		canvas.translate(-posX, -posY);
	}
	
	/**
	 * Picks the content by page position. Page 1 draws the overview and returns 0. Any other page
	 * draws daily records starting at index_already_drawn and returns where the next page must
	 * resume.
	 */
	private static int drawContent(
			RectF pdfHeaderContainer,
			Canvas canvas,
			int index, 
			DisplayData dataForDisplay, int position, int index_already_drawn, int NDays) {
		
		int count_already_drawn = 0;
		
		float posX = pdfHeaderContainer.left;
		float posY = pdfHeaderContainer.top;
		if (position == 1) {
			drawContentOverview(canvas, posX, posY, dataForDisplay);
		} else {
			count_already_drawn = drawContentDailyRecord(canvas, posX, posY, dataForDisplay, index_already_drawn, NDays);
		}
		
		return count_already_drawn;
	}
	
	/**
	 * Draws days in a row, starting from index_already_drawn, until the summed getHeightOfDay
	 * values pass dailyPageHeight. The day that would overflow is not drawn; a small down arrow
	 * marks the break and that day's index is returned for the next page. If every remaining day
	 * fits, the incoming index comes back unchanged. Day index i means i days before today, and
	 * each data map is looked up by that same index.
	 */
	private static int drawContentDailyRecord(
			Canvas canvas, 
			float posX,
			float posY, 
			DisplayData dataForDisplay, int index_already_drawn, int NDays) {

		float orignalPosX = posX;
		// Running total of day heights on this page, checked against dailyPageHeight before any
		// part of a day is drawn.
		float restHeightWithoutIcon = 0.0f;
		
		Paint titleTextPaint = new Paint();
		titleTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(9));
		titleTextPaint.setTextAlign(Align.LEFT);
		
		Paint contentTextPaint = new Paint();
		contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(6));
		contentTextPaint.setTextAlign(Align.CENTER);
		
		Paint circlePaint = new Paint();
		circlePaint.setColor(MTValues.getColor(R.color.black));

		// Bottom of the last dashed timeline drawn; the page-break arrow is placed there.
		float y = 0.0f;
		
		for (int i = index_already_drawn; i < NDays; i ++) {
			float height = getHeightOfDay(i, dataForDisplay);
			restHeightWithoutIcon += height;
			
			if (restHeightWithoutIcon > dailyPageHeight) {
				index_already_drawn = i;
				
				// Arrow at the end of the last dashed line: the entries continue on the next page
				Paint paint = new Paint();
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(MTViewUtil.getDensityDependentPixels(1));
				
				float w = MTViewUtil.getDensityDependentPixels(4);
				float h = MTViewUtil.getDensityDependentPixels(3);
				
				// The arrow tip sits at the bottom of the last dashed line, and its two strokes
				// rise 3 dp to the sides 4 dp left and right, forming a downward chevron.
				canvas.translate(MTViewUtil.getDensityDependentPixels(3) + orignalPosX, y);
				
				canvas.drawLine(0, 
						0,
						-w, 
						-h,
						paint);
				
				canvas.drawLine(0, 
						0,
						w, 
						-h,
						paint);
				
				canvas.translate(-(MTViewUtil.getDensityDependentPixels(3) + orignalPosX), -y);
				break;
			}
			
			// Date label for day i, counting back from today.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -i);
			
			posX = orignalPosX;
			
			canvas.translate(posX, posY);
			
			drawCircleOnLeftOfText(canvas, dateFormat.format(day.getTime()), 
					MTViewUtil.getDensityDependentPixels(3),
					MTViewUtil.getDensityDependentPixels(12),
					dailyRowNameWidth,
					dailyHeaderHeight,
					titleTextPaint,
					circlePaint);
			
			canvas.translate(-posX, -posY);
			
			// The dashed timeline runs 3 dp right of the label's left edge, which is the center x
			// of the 3 dp radius circle drawn beside the date.
			posX += MTViewUtil.getDensityDependentPixels(3);
			
			Paint paint = new Paint();
			paint.setStyle(Style.STROKE);
			// Dash pattern of 7 pixels drawn and 10 skipped; the paint sets no stroke width, so
			// the line uses the hairline default.
			PathEffect effects1 = new DashPathEffect(new float[]{7,10}, 0);
			paint.setPathEffect(effects1);
			
			// The line covers the day's full height plus 10 dp and is clamped to dailyPageHeight,
			// so it stops at the bottom of the content area.
			y = posY + height + MTViewUtil.getDensityDependentPixels(10);
			if (y >= dailyPageHeight) {
				y = dailyPageHeight;
			}
			
			canvas.drawLine(posX, 
					posY + MTViewUtil.getDensityDependentPixels(10),
					posX, 
					y,
					paint);
			
			// Hour labels start at 18 + 85 = 103 dp, the same x where each section row starts its
			// 24-hour area (row x of 18 dp plus dailyRowNameWidth).
			posX = orignalPosX + MTViewUtil.getDensityDependentPixels(103);
			
			
			for (String time : timeList) {
				canvas.translate(posX, posY);
				drawTextInRect(canvas, time, MTViewUtil.getDensityDependentPixels(18), dailyHeaderHeight, null, contentTextPaint, false, false);
				canvas.translate(-posX, -posY);
				posX += MTViewUtil.getDensityDependentPixels(18);
			}
			
			// Section rows are indented 18 dp, leaving room on the left for the timeline and the
			// date circle.
			posX = orignalPosX + MTViewUtil.getDensityDependentPixels(18);
			
			posY += dailyHeaderHeight;
		
			// The three sections stack in glucose, carbs, insulin order, and each returns the
			// height it used so the next starts below it; this order and these heights match
			// getHeightOfDay.
			float glucose_height = drawDailyGlucsoe(canvas, posX, posY, dataForDisplay, i);
			posY += glucose_height;
			
			float carbs_height = drawDailyCarbs(canvas, posX, posY, dataForDisplay, i);
			posY += carbs_height;
			
			posY += drawDailyInsulin(canvas, posX, posY, dataForDisplay, i);
			
			posY += dailyGap;
		}
		
		return index_already_drawn;
	}

	/**
	 * Draws the insulin section of one day: a shaded first row with the label, then each record as
	 * a marker at its time-of-day position. Records are sorted by time and packed into rows
	 * greedily, so overlapping markers move to extra rows of secondDailyLineHeight, each shaded
	 * when it is opened. Returns dailyLineHeight plus one secondDailyLineHeight per extra row.
	 */
	private static float drawDailyInsulin(Canvas canvas,
			float posX, float posY, DisplayData dataForDisplay, int day) {
		float originalPosX = posX;
		float height = 0.0f;
		
		Paint rectPaintLight = new Paint();
		rectPaintLight.setColor(MTValues.getColor(R.color.light_background_color));
		
		Paint roundRectPaint = new Paint();
		roundRectPaint.setStyle(Style.STROKE);
		roundRectPaint.setStrokeWidth(MTViewUtil.getDensityDependentPixels(1));
		
		Paint contentTextPaint = new Paint();
		contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(7));
		
		Paint darkCirclePaint = new Paint();
		darkCirclePaint.setColor(MTValues.getColor(R.color.dark_circle_color));
		
		Paint lightCirclePaint = new Paint();
		lightCirclePaint.setColor(MTValues.getColor(R.color.light_circle_color));
		
		canvas.translate(originalPosX, posY);
		canvas.drawRect(0, 0, dailyRowContentWidth + dailyRowNameWidth, dailyLineHeight, rectPaintLight);
		canvas.translate(-originalPosX, -posY);
		
		float textPosX = posX + MTViewUtil.getDensityDependentPixels(5);
		
		canvas.translate(textPosX, posY);
		String text = MTValues.getString(R.string.Android_Category_InsulinIU);
		drawTextInRect(canvas, text, dailyRowNameWidth - MTViewUtil.getDensityDependentPixels(5), dailyLineHeight, rectPaintLight, contentTextPaint, false, false);
		canvas.translate(-textPosX, -posY);
		
		height += dailyLineHeight;
		
		List<MTInsulinData> list = dataForDisplay.getInsulinMap().get(day);
		
		// With no records only the labeled first row is drawn, matching the empty case of
		// getHeightForInsulin.
		if (list == null || list.size() == 0) {
			return height;
		}
		
		Collections.sort(list, new Comparator<MTInsulinData>() {

			@Override
			public int compare(MTInsulinData lhs, MTInsulinData rhs) {
				long leftTime = lhs.getTimeOfDay();
				long rightTime = rhs.getTimeOfDay();
				
				return Long.valueOf(leftTime).compareTo(Long.valueOf(rightTime));
			}
			
		});
		
		// endOfLineMap holds, per row number, the right end of the last marker placed in that row;
		// yOfLineMap holds each row's top y. Row 0 starts at -1, and record positions are never
		// negative, so the first record lands on row 0.
		Map<Integer, Float> endOfLineMap = new HashMap<Integer, Float>();
		Map<Integer, Float> yOfLineMap = new HashMap<Integer, Float>();
		int lineNumber = 0;
		endOfLineMap.put(lineNumber, -1f);
		
		contentTextPaint.setTextAlign(Align.CENTER);
		
		float tempX = originalPosX + dailyRowNameWidth;
		
		float indexWidth = 0.0f;
		float currentWidth = 0.0f;
		
		for (MTInsulinData insulin : list) {
			// The type picks the marker width, which changes both the right-edge clamp in
			// getRecordIndex and how far the marker blocks its row.
			if (insulin.getInsulinType().equals("Rapid-acting")) {
				indexWidth = getRecordIndex(insulin.getTimeOfDay(), dailyQuickInsulinRoundRectWidth);
				currentWidth = dailyQuickInsulinRoundRectWidth;
			} else {
				indexWidth = getRecordIndex(insulin.getTimeOfDay(), dailyInsulinRoundRectWidth);
				currentWidth = dailyInsulinRoundRectWidth;
			}

			float actualY = 0;
			boolean recorded = false;
			
			float recordPosX = tempX + indexWidth;
			
			// Keys are sorted so rows are tried from the top down. The record goes on the first
			// row whose last marker ends strictly before this record's left edge.
			List<Integer> sortedKeyList = new ArrayList<Integer>(endOfLineMap.keySet());
			Collections.sort(sortedKeyList);
			
			// Put the record on the first line whose last record ends before it
			for (int i : sortedKeyList) {
				float end = endOfLineMap.get(i);
				if (end < indexWidth) {
					endOfLineMap.put(i, indexWidth + currentWidth);
					if (yOfLineMap.containsKey(i)) {
						// A marker on a stored row sits (dailyLineHeight - marker height) / 2
						// below the row top, which is 4 dp for the 20 and 12 dp sizes.
						actualY = yOfLineMap.get(i) + (dailyLineHeight - dailyNumberRoundRectHeight) / 2;
					} else {
						// Row 0 has no stored y until it gets its first marker, so that marker
						// takes the section's first-row y and records it.
						actualY = posY + (dailyLineHeight - dailyNumberRoundRectHeight) / 2;
						yOfLineMap.put(i, posY);
					}
					
					canvas.translate(recordPosX, actualY);
					
					// Marker values use 6 dp text, smaller than the 7 dp used for the row label.
					contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(6));
					drawIndividualInsulin(canvas, insulin, contentTextPaint, roundRectPaint, darkCirclePaint, lightCirclePaint);
					canvas.translate(-recordPosX, -actualY);
					
					recorded = true;
					break;
				}
			}
			
			if (recorded) {
				continue;
			}
			
			// No row has room, so a new row opens. The first extra row starts dailyLineHeight
			// below the first row and each later one secondDailyLineHeight below the previous.
			// Example: insulin at 8:00 and 8:30 has left edges 6 + 432 × 0.3333 = 150 and 6 + 432
			// × 0.3542 = 159 dp; row 0 then ends at 150 + 28 = 178, not less than 159, so the
			// second marker opens row 1.
			lineNumber++;
			if (lineNumber == 1) {
				posY += dailyLineHeight;
			} else {
				posY += secondDailyLineHeight;
			}
			
			yOfLineMap.put(lineNumber, posY);
			canvas.translate(originalPosX, posY);
			canvas.drawRect(0, 0, dailyRowContentWidth + dailyRowNameWidth, secondDailyLineHeight, rectPaintLight);
			canvas.translate(-originalPosX, -posY);
			
			// The new row is 18 dp high, so the marker is centered (18 - 12) / 2 = 3 dp below its
			// top.
			actualY = posY + (secondDailyLineHeight - dailyNumberRoundRectHeight) / 2;
			
			canvas.translate(recordPosX, actualY);
			
			contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(6));
			drawIndividualInsulin(canvas, insulin, contentTextPaint, roundRectPaint, darkCirclePaint, lightCirclePaint);
			canvas.translate(-recordPosX, -actualY);
			
			endOfLineMap.put(lineNumber, indexWidth + currentWidth);
		}
		
		// Each row number above 0 is an extra row, so size - 1 counts them; with rows 0 to 2 in
		// use the section is 20 + 2 × 18 = 56 dp high.
		height += (endOfLineMap.size() - 1) * secondDailyLineHeight;
		
		return height;
	}

	/**
	 * Picks the marker style from the insulin type string and formats the dose as a whole number.
	 * Rapid-acting gets the number with an icon. Short, intermediate and long-acting get the
	 * number with three circles holding one, two or three dark ones, matching the footer legend.
	 * Mix gets a plain number in a small box. Any other type is logged and draws nothing, though
	 * the caller's row packing has already reserved its slot.
	 */
	private static void drawIndividualInsulin(Canvas canvas, MTInsulinData insulin,
			Paint contentTextPaint, Paint roundRectPaint,
			Paint darkCirclePaint, Paint lightCirclePaint) {
		String insulinType = insulin.getInsulinType();
		String insulinDisplayValue = decimalFormat.format(insulin.getInsulinValue());
		
		if (insulinType.equals("Rapid-acting")) {
			drawIndividualInsulin_Type1(canvas, insulinDisplayValue, contentTextPaint, roundRectPaint, 
					darkCirclePaint, lightCirclePaint);
		} else if (insulinType.equals("Short-acting")) {
			drawIndividualInsulin_Type2(canvas, insulinDisplayValue, contentTextPaint, roundRectPaint, 
					darkCirclePaint, lightCirclePaint);
		} else if (insulinType.equals("Intermediate-acting")) {
			drawIndividualInsulin_Type3(canvas, insulinDisplayValue, contentTextPaint, roundRectPaint, 
					darkCirclePaint, lightCirclePaint);
		} else if (insulinType.equals("Long-acting")) {
			drawIndividualInsulin_Type4(canvas, insulinDisplayValue, contentTextPaint, roundRectPaint, 
					darkCirclePaint, lightCirclePaint);
		} else if (insulinType.equals("Mix")) {
			drawIndividualInsulin_Type5(canvas, insulinDisplayValue, contentTextPaint, roundRectPaint, 
					darkCirclePaint, lightCirclePaint);
		} else {
			MTDebug.log("Insulin not being rendered: " + insulin);
		}
		
		return;
	}

	/**
	 * Number plus the rapid-acting icon inside a 22 by 12 dp rounded box.
	 */
	private static void drawIndividualInsulin_Type1(Canvas canvas, String insulinDisplayValue, Paint contentTextPaint, Paint roundRectPaint, Paint darkCirclePaint, Paint lightCirclePaint) {
		drawTextSvgInRoundRect(canvas, insulinDisplayValue, 
				dailyQuickInsulinRoundRectWidth, dailyNumberRoundRectHeight,
				dailyRapidInsulinSVGWidth, dailyRapidInsulinSVGHeight,
				roundRectRadius, roundRectRadius, contentTextPaint, roundRectPaint);

		return;
	}
	
	/**
	 * Short-acting: one dark circle followed by two light ones, inside a 28 dp box.
	 */
	private static void drawIndividualInsulin_Type2(Canvas canvas, String insulinDisplayValue, Paint contentTextPaint, Paint roundRectPaint, Paint darkCirclePaint, Paint lightCirclePaint) {
		drawTextMultiCircleInRoundRect(canvas, insulinDisplayValue, 
				dailyInsulinRoundRectWidth, dailyNumberRoundRectHeight, 
				roundRectRadius, roundRectRadius,				
				MTViewUtil.getDensityDependentPixels(2),
				roundRectPaint,
				contentTextPaint, 
				darkCirclePaint, lightCirclePaint, lightCirclePaint);
		
		return;
	}
	/**
	 * Intermediate-acting: two dark circles followed by one light one.
	 */
	private static void drawIndividualInsulin_Type3(Canvas canvas, String insulinDisplayValue, Paint contentTextPaint, Paint roundRectPaint, Paint darkCirclePaint, Paint lightCirclePaint) {

		drawTextMultiCircleInRoundRect(canvas, insulinDisplayValue, 
				dailyInsulinRoundRectWidth, dailyNumberRoundRectHeight, 
				roundRectRadius, roundRectRadius, 
				MTViewUtil.getDensityDependentPixels(2),
				roundRectPaint,
				contentTextPaint, 
				darkCirclePaint, darkCirclePaint, lightCirclePaint);
		
		return;
	}
	/**
	 * Long-acting: all three circles dark.
	 */
	private static void drawIndividualInsulin_Type4(Canvas canvas, String insulinDisplayValue, Paint contentTextPaint, Paint roundRectPaint, Paint darkCirclePaint, Paint lightCirclePaint) {

		drawTextMultiCircleInRoundRect(canvas, insulinDisplayValue, 
				dailyInsulinRoundRectWidth, dailyNumberRoundRectHeight, 
				roundRectRadius, roundRectRadius, 
				MTViewUtil.getDensityDependentPixels(2),
				roundRectPaint,
				contentTextPaint, 
				darkCirclePaint, darkCirclePaint, darkCirclePaint);
		
		return;
	}
	
	/**
	 * Mixed insulin passes the marker height as both width and height, giving a square box around
	 * the value.
	 */
	private static void drawIndividualInsulin_Type5(Canvas canvas, String insulinDisplayValue, Paint contentTextPaint, Paint roundRectPaint, Paint darkCirclePaint, Paint lightCirclePaint) {
		
		drawTextInRoundRect(canvas, insulinDisplayValue, dailyInsulinMixedHeight, dailyInsulinMixedHeight, 
				dailyInsulinMixedRadius, dailyInsulinMixedRadius, contentTextPaint, roundRectPaint);

		return;
	}


	/**
	 * Carbs section of one day, laid out like drawDailyInsulin but with darker row shading, every
	 * marker 20 dp wide and the carbs value printed as a whole number. Returns the first row
	 * height plus one secondDailyLineHeight per extra row.
	 */
	private static float drawDailyCarbs(Canvas canvas, float posX, float posY,
			DisplayData dataForDisplay, int day) {

		float originalPosX = posX;
		float height = 0.0f;
		
		Paint rectPaintLight = new Paint();
		rectPaintLight.setColor(MTValues.getColor(R.color.dark_background_color));
		
		Paint roundRectPaint = new Paint();
		roundRectPaint.setStyle(Style.STROKE);
		roundRectPaint.setStrokeWidth(MTViewUtil.getDensityDependentPixels(1));
		
		Paint contentTextPaint = new Paint();
		contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(7));
		
		canvas.translate(originalPosX, posY);
		canvas.drawRect(0, 0, dailyRowContentWidth + dailyRowNameWidth, dailyLineHeight, rectPaintLight);
		canvas.translate(-originalPosX, -posY);
		
		float textPosX = posX + MTViewUtil.getDensityDependentPixels(5);
		
		canvas.translate(textPosX, posY);
		String text = MTValues.getString(R.string.Android_Category_Carbsg);
		drawTextInRect(canvas, text, dailyRowNameWidth - MTViewUtil.getDensityDependentPixels(5), dailyLineHeight, rectPaintLight, contentTextPaint, false, false);
		canvas.translate(-textPosX, -posY);
		
		height += dailyLineHeight;
		
		List<SSCarbsData> list = dataForDisplay.getCarbsMap().get(day);
		
		// With no records only the labeled first row is drawn, matching the empty case of
		// getHeightForCarbs.
		if (list == null || list.size() == 0) {
			return height;
		}
		
		Collections.sort(list, new Comparator<SSCarbsData>() {

			@Override
			public int compare(SSCarbsData lhs, SSCarbsData rhs) {
				long leftTime = lhs.getTimeOfDay();
				long rightTime = rhs.getTimeOfDay();
				
				return Long.valueOf(leftTime).compareTo(Long.valueOf(rightTime));
			}
			
		});
		
		Map<Integer, Float> endOfLineMap = new HashMap<Integer, Float>();
		Map<Integer, Float> yOfLineMap = new HashMap<Integer, Float>();
		int lineNumber = 0;
		endOfLineMap.put(lineNumber, -1f);
		
		contentTextPaint.setTextAlign(Align.CENTER);
		
		float tempX = originalPosX + dailyRowNameWidth;
		
		for (SSCarbsData carb : list) {

			float actualY = 0;
			boolean recorded = false;
			
			// Left edge of the marker inside the 450 dp time area; a record at 12:00 gives 6 + 432
			// × 0.5 = 222 dp.
			float indexWidth = getRecordIndex(carb.getTimeOfDay(), dailyNumberRoundRectWidth);
			float recordPosX = tempX + indexWidth;
			
			String text2 = decimalFormat.format(carb.getValue());
			
			List<Integer> sortedKeyList = new ArrayList<Integer>(endOfLineMap.keySet());
			Collections.sort(sortedKeyList);
			
			// Put the record on the first line whose last record ends before it
			for (int i : sortedKeyList) {
				float end = endOfLineMap.get(i);
				if (end < indexWidth) {
					// The row now ends at this marker's right edge, so the next record fits here
					// only if it starts beyond it.
					endOfLineMap.put(i, indexWidth + dailyNumberRoundRectWidth);
					if (yOfLineMap.containsKey(i)) {
						actualY = yOfLineMap.get(i) + (dailyLineHeight - dailyNumberRoundRectHeight) / 2;
					} else {
						actualY = posY + (dailyLineHeight - dailyNumberRoundRectHeight) / 2;
						yOfLineMap.put(i, posY);
					}
					
					canvas.translate(recordPosX, actualY);
					
					contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(6));
					drawTextInRoundRect(canvas, text2, dailyNumberRoundRectWidth, dailyNumberRoundRectHeight, 
							roundRectRadius, roundRectRadius, contentTextPaint, roundRectPaint);
					canvas.translate(-recordPosX, -actualY);
					
					recorded = true;
					break;
				}
			}
			
			if (recorded) {
				continue;
			}
			
			// Opens a new row below the last one, shaded with the section's darker background over
			// the full row width.
			lineNumber++;
			if (lineNumber == 1) {
				posY += dailyLineHeight;
			} else {
				posY += secondDailyLineHeight;
			}
			
			yOfLineMap.put(lineNumber, posY);
			canvas.translate(originalPosX, posY);
			canvas.drawRect(0, 0, dailyRowContentWidth + dailyRowNameWidth, secondDailyLineHeight, rectPaintLight);
			canvas.translate(-originalPosX, -posY);
			
			actualY = posY + (secondDailyLineHeight - dailyNumberRoundRectHeight) / 2;
			
			canvas.translate(recordPosX, actualY);
			
			contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(6));
			drawTextInRoundRect(canvas, text2, dailyNumberRoundRectWidth, dailyNumberRoundRectHeight, 
					roundRectRadius, roundRectRadius, contentTextPaint, roundRectPaint);
			canvas.translate(-recordPosX, -actualY);
			
			endOfLineMap.put(lineNumber, indexWidth + dailyNumberRoundRectWidth);
		}
		
		// Same height rule as the other sections: one first row plus one extra-row height per row
		// opened after row 0.
		height += (endOfLineMap.size() - 1) * secondDailyLineHeight;
		
		return height;
	}

	/**
	 * Glucose section of one day, drawn first within each day. The row label includes the
	 * preferred blood sugar unit, and each marker shows the record's glucose value formatted
	 * directly as a whole number. Packing and return height follow drawDailyInsulin, with 20 dp
	 * markers.
	 */
	private static float drawDailyGlucsoe(Canvas canvas, float posX, float posY,
			DisplayData dataForDisplay, int day) {
		
		float originalPosX = posX;
		float height = 0.0f;
		
		Paint rectPaintLight = new Paint();
		rectPaintLight.setColor(MTValues.getColor(R.color.light_background_color));
		
		Paint roundRectPaint = new Paint();
		roundRectPaint.setStyle(Style.STROKE);
		roundRectPaint.setStrokeWidth(MTViewUtil.getDensityDependentPixels(1));
		
		Paint contentTextPaint = new Paint();
		contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(7));
		
		canvas.translate(originalPosX, posY);
		canvas.drawRect(0, 0, dailyRowContentWidth + dailyRowNameWidth, dailyLineHeight, rectPaintLight);
		canvas.translate(-originalPosX, -posY);
		
		float textPosX = posX + MTViewUtil.getDensityDependentPixels(5);
		
		canvas.translate(textPosX, posY);
		String text = MTValues.getString(R.string.Section_Blood_Sugar) +
				"(" + MTPreferenceUtil.getBloodSugarUnits() + ")";
		drawTextInRect(canvas, text, dailyRowNameWidth - MTViewUtil.getDensityDependentPixels(5), dailyLineHeight, rectPaintLight, contentTextPaint, false, false);
		canvas.translate(-textPosX, -posY);
		
		height += dailyLineHeight;
		
		List<MTBloodGlucoseData> list = dataForDisplay.getGlucoseMap().get(day);
		
		if (list == null || list.size() == 0) {
			return height;
		}
		
		Collections.sort(list, new Comparator<MTBloodGlucoseData>() {

			@Override
			public int compare(MTBloodGlucoseData lhs, MTBloodGlucoseData rhs) {
				long leftTime = lhs.getTimeOfDay();
				long rightTime = rhs.getTimeOfDay();
				
				return Long.valueOf(leftTime).compareTo(Long.valueOf(rightTime));
			}
			
		});
		
		Map<Integer, Float> endOfLineMap = new HashMap<Integer, Float>();
		Map<Integer, Float> yOfLineMap = new HashMap<Integer, Float>();
		int lineNumber = 0;
		endOfLineMap.put(lineNumber, -1f);
		
		contentTextPaint.setTextAlign(Align.CENTER);
		
		float tempX = originalPosX + dailyRowNameWidth;
		
		
		for (MTBloodGlucoseData glucose : list) {

			float actualY = 0;
			boolean recorded = false;
			
			float indexWidth = getRecordIndex(glucose.getTimeOfDay(), dailyNumberRoundRectWidth);
			float recordPosX = tempX + indexWidth;
			
			String text2 = decimalFormat.format(glucose.getGlucoseValue());
			
			List<Integer> sortedKeyList = new ArrayList<Integer>(endOfLineMap.keySet());
			Collections.sort(sortedKeyList);
			
			// Put the record on the first line whose last record ends before it
			for (int i : sortedKeyList) {
				float end = endOfLineMap.get(i);
				// The comparison is strict, so a marker that starts exactly where the previous one
				// ends still moves to another row.
				if (end < indexWidth) {
					endOfLineMap.put(i, indexWidth + dailyNumberRoundRectWidth);
					if (yOfLineMap.containsKey(i)) {
						actualY = yOfLineMap.get(i) + (dailyLineHeight - dailyNumberRoundRectHeight) / 2;
					} else {
						actualY = posY + (dailyLineHeight - dailyNumberRoundRectHeight) / 2;
						yOfLineMap.put(i, posY);
					}
					
					canvas.translate(recordPosX, actualY);
					
					contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(6));
					drawTextInRoundRect(canvas, text2, dailyNumberRoundRectWidth, dailyNumberRoundRectHeight, 
							roundRectRadius, roundRectRadius, contentTextPaint, roundRectPaint);
					canvas.translate(-recordPosX, -actualY);
					
					recorded = true;
					break;
				}
			}
			
			if (recorded) {
				continue;
			}
			
			// First extra row goes a full dailyLineHeight below the section top, later ones one
			// secondDailyLineHeight each.
			lineNumber++;
			if (lineNumber == 1) {
				posY += dailyLineHeight;
			} else {
				posY += secondDailyLineHeight;
			}
			
			yOfLineMap.put(lineNumber, posY);
			canvas.translate(originalPosX, posY);
			canvas.drawRect(0, 0, dailyRowContentWidth + dailyRowNameWidth, secondDailyLineHeight, rectPaintLight);
			canvas.translate(-originalPosX, -posY);
			
			actualY = posY + (secondDailyLineHeight - dailyNumberRoundRectHeight) / 2;
			
			canvas.translate(recordPosX, actualY);
			
			contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(6));
			drawTextInRoundRect(canvas, text2, dailyNumberRoundRectWidth, dailyNumberRoundRectHeight, 
					roundRectRadius, roundRectRadius, contentTextPaint, roundRectPaint);
			canvas.translate(-recordPosX, -actualY);
			
			endOfLineMap.put(lineNumber, indexWidth + dailyNumberRoundRectWidth);
		}
		
		height += (endOfLineMap.size() - 1) * secondDailyLineHeight;
		
		return height;
	}

	/**
	 * Stacks the four overview sections down page 1: blood sugar, A1C, carbs and visits. Each
	 * section draws at the canvas origin and returns the top y of its last table block. The gap
	 * added after it covers that block's rows plus 30 dp: 6 rows of 18 dp (two title rows and four
	 * values) for blood sugar and carbs, and 4 rows (header and three levels) for A1C.
	 */
	private static void drawContentOverview(Canvas canvas, float posX,
			float posY, DisplayData dataForDisplay) {
		
		// Leaves 15 dp between the header band and the first section title.
		posY += MTViewUtil.getDensityDependentPixels(15);
		
		float vertical_offset = MTViewUtil.getDensityDependentPixels(18);
		Paint sectionTitlePaint = new Paint();
		sectionTitlePaint.setTextSize(MTViewUtil.getDensityDependentPixels(14));
		sectionTitlePaint.setTextAlign(Align.LEFT);
		sectionTitlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		Paint contentTextPaint = new Paint();
		contentTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(9));
		contentTextPaint.setTextAlign(Align.CENTER);
		
		canvas.translate(posX, posY);
		float bg_vertical_size = drawBloodGlucoseOverviewSection(canvas, sectionTitlePaint, contentTextPaint, dataForDisplay);
		canvas.translate(-posX, -posY);

		posY = posY +
				bg_vertical_size +
				(MTViewUtil.getDensityDependentPixels(30) +
				vertical_offset * 6.0f);
		canvas.translate(posX, posY);
		float a1c_vertical_size = drawA1COverViewSection(canvas, sectionTitlePaint, contentTextPaint, dataForDisplay);
		canvas.translate(-posX, -posY);
		
		posY = posY +
				a1c_vertical_size +
				(MTViewUtil.getDensityDependentPixels(30) +
				vertical_offset * 4.0f);
		canvas.translate(posX, posY);
		float carbs_vertical_size = drawCarbsOverviewSection(canvas, sectionTitlePaint, contentTextPaint, dataForDisplay);
		canvas.translate(-posX, -posY);
		
		posY = posY +
				carbs_vertical_size +
				(MTViewUtil.getDensityDependentPixels(30) +
				vertical_offset * 6.0f);
		canvas.translate(posX, posY);
		drawVisitsOverviewSection(canvas, sectionTitlePaint, contentTextPaint, dataForDisplay);
		canvas.translate(-posX, -posY);
	}
	
	/**
	 * Draws a one-row table of the latest eye and foot exam dates. The Date row label is drawn one
	 * row down, level with the values. posY then steps back up, so each exam column draws its
	 * title on the header row and its date below. Only the eye exam advances x, since the foot
	 * exam is the last column.
	 */
	private static float drawVisitsOverviewSection(Canvas canvas, Paint sectionTitlePaint, Paint contentTextPaint, DisplayData dataForDisplay) {

		float posX = 0;
		float posY = 0;

		float vertical_offset = MTViewUtil.getDensityDependentPixels(18);
		float glucose_row_width = MTViewUtil.getDensityDependentPixels(46);
		
		String title = MTValues.getString(R.string.Reports_Visits);
		float width = Math.round(sectionTitlePaint.measureText(title));
		canvas.translate(posX, posY);
		drawTextInRect(canvas, title,
				width,
				sectionTitlePaint.getTextSize(),
				null,
				sectionTitlePaint, false, false);
		canvas.translate(-posX, -posY);
	
		posY += sectionTitlePaint.getTextSize() + MTViewUtil.getDensityDependentPixels(10) + vertical_offset;
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTValues.getString(R.string.Reports_Date),
				glucose_row_width,
				vertical_offset,
				null,
				contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		posY -= vertical_offset;
		posX += MTViewUtil.getDensityDependentPixels(10) + glucose_row_width;
		
		float examColumnWidth = MTViewUtil.getDensityDependentPixels(248);
		
		List<String> examIdList = getAllExamId();
		List<String> examLocalizedTitleList = getAllExamLocalizedTitles();
		for (int i = 0; i < examIdList.size(); i++) {
			drawExamContent(canvas, posX, posY, examIdList.get(i), examLocalizedTitleList.get(i), 
					examColumnWidth,
					vertical_offset,
					contentTextPaint, dataForDisplay);
			
			if (examIdList.get(i).equals("Eye exam")) {
				posX += MTViewUtil.getDensityDependentPixels(1) + examColumnWidth;
			}
		}
		
		return posY;
	}

	/**
	 * Draws the carbs statistics table: row labels for low, average, high and deviation, then five
	 * 98 dp columns in the order daily, breakfast, lunch, dinner, snack. The daily column is
	 * followed by a 2 dp step instead of 1 dp, which sets it apart from the meal columns. Id and
	 * title lists are read in parallel by index, so they must keep the same length and order.
	 */
	private static float drawCarbsOverviewSection(Canvas canvas, Paint sectionTitlePaint, Paint contentTextPaint, DisplayData dataForDisplay) {

		float posX = 0;
		float posY = 0;

		float vertical_offset = MTViewUtil.getDensityDependentPixels(18);
		float glucose_row_width = MTViewUtil.getDensityDependentPixels(46);
		
		String title = MTValues.getString(R.string.Reports_Carbs_Intake_Summary);
		float width = Math.round(sectionTitlePaint.measureText(title));
		canvas.translate(posX, posY);
		drawTextInRect(canvas, title,
				width,
				sectionTitlePaint.getTextSize(),
				null,
				sectionTitlePaint, false, false);
		canvas.translate(-posX, -posY);

		posY += sectionTitlePaint.getTextSize() + MTViewUtil.getDensityDependentPixels(10);
		
		drawRowNameForMinMaxAvg(canvas, posX, posY, vertical_offset, glucose_row_width, contentTextPaint);
		// drawRowNameForMinMaxAvg leaves the shared paint right-aligned, so it is set back to
		// centered before the value columns.
		contentTextPaint.setTextAlign(Align.CENTER);
		
		float carbsColumnWidth = MTViewUtil.getDensityDependentPixels(98);
		
		posX += MTViewUtil.getDensityDependentPixels(10) + glucose_row_width;
		
		List<String> carbsIdList = getAllCarbsId();
		List<String> carbsTitleList = getAllCarbsLocalizedTitles();
		for (int i = 0; i < carbsIdList.size(); i++) {
			drawCarbsContent(canvas, posX, posY, carbsIdList.get(i), carbsTitleList.get(i), 
					carbsColumnWidth,
					vertical_offset,
					contentTextPaint, dataForDisplay);
			
			if (carbsIdList.get(i).equals(SSReportFragment.CARBS_DAILY)) {
				posX += MTViewUtil.getDensityDependentPixels(2) + carbsColumnWidth;
			} else {
				posX += MTViewUtil.getDensityDependentPixels(1) + carbsColumnWidth;
			}
		}
		
		return posY;
	}

	/**
	 * Draws the A1C table: three row labels for the most recent, second and third most recent
	 * tests in a 130 dp column, then a date column and a level column, each 90 dp wide. Both
	 * columns read the first three entries of getA1cData by position, shown against those labels.
	 */
	private static float drawA1COverViewSection(Canvas canvas, Paint sectionTitlePaint, Paint contentTextPaint, DisplayData dataForDisplay) {
		
		float a1c_vertical_offset = MTViewUtil.getDensityDependentPixels(18);
		
		float posY = 0;
		float posX = 0;
		
		String title = MTValues.getString(R.string.Android_Category_A1C_Test_Summary);
		float width = Math.round(sectionTitlePaint.measureText(title));
		canvas.translate(posX, posY);
		drawTextInRect(canvas, title,
				width,
				sectionTitlePaint.getTextSize(),
				null,
				sectionTitlePaint, false, false);
		canvas.translate(-posX, -posY);
		
		float vertical_offset = MTViewUtil.getDensityDependentPixels(130);
		float a1c_column_width = MTViewUtil.getDensityDependentPixels(90);
		
		posY += sectionTitlePaint.getTextSize() + MTViewUtil.getDensityDependentPixels(10);
		drawRowNameForA1c(canvas, posX, posY, a1c_vertical_offset, vertical_offset, contentTextPaint);
		// Here 130 dp is the width of the row-name column; the date column starts 10 dp after it.
		posX += MTViewUtil.getDensityDependentPixels(10) + vertical_offset;
		
		contentTextPaint.setTextAlign(Align.CENTER);
		
		drawA1cDate(canvas, posX, posY, MTValues.getString(R.string.Reports_Date),
				a1c_column_width, a1c_vertical_offset, contentTextPaint, dataForDisplay);
		posX += MTViewUtil.getDensityDependentPixels(1) + a1c_column_width;
		
		drawA1cLevel(canvas, posX, posY, MTValues.getString(R.string.Reports_Level),
				a1c_column_width, a1c_vertical_offset, contentTextPaint, dataForDisplay);
		
		return posY;
	}

	/**
	 * Draws blood sugar statistics as 70 dp columns, wrapping after seven columns and repeating
	 * the row labels at the start of each table row. A column gets a right separator unless its
	 * title matches the overall key, it is last in its table row, or it is last overall. A column
	 * whose title matches the overall key is followed by a 2 dp step, others by 1 dp. Returns the
	 * top y of the last table row for the caller's spacing.
	 */
	private static float drawBloodGlucoseOverviewSection(Canvas canvas,
			Paint sectionTitlePaint, Paint contentTextPaint, DisplayData dataForDisplay) {
		
		float posX = 0;
		float posY = 0;
		
		String title = MTValues.getString(R.string.Android_Category_Blood_Sugar_Summary) + 
				" (" + MTPreferenceUtil.getBloodSugarUnits() + ")";
		float width = Math.round(sectionTitlePaint.measureText(title));
		canvas.translate(posX, posY);
		drawTextInRect(canvas, title,
				width,
				sectionTitlePaint.getTextSize(),
				null,
				sectionTitlePaint, false, false);
		canvas.translate(-posX, -posY);

		float vertical_offset = MTViewUtil.getDensityDependentPixels(18);
		float glucose_row_width = MTViewUtil.getDensityDependentPixels(46);
		float glucose_column_width = MTViewUtil.getDensityDependentPixels(70);
		float title_offset = sectionTitlePaint.getTextSize() + MTViewUtil.getDensityDependentPixels(10);
		
		posY += title_offset;
		
		List<SSBloodGlucoseOverviewSection> bgSections = getBloodGlucoseOverviewSections(dataForDisplay);
		int columns_per_row = 7;
		for (int i = 0; i < bgSections.size(); i ++) {
			// Each new table row moves down 10 dp plus six rows of 18 dp, two title rows and four
			// value rows. With ten sections, columns 0 to 6 fill the first table row and columns 7
			// to 9 the second.
			if (i % columns_per_row == 0) {
				if (i != 0) {
					posY += (MTViewUtil.getDensityDependentPixels(10)+6.0f*vertical_offset);
				}
				
				contentTextPaint.setTextAlign(Align.RIGHT);
				posX = 0;
				drawRowNameForMinMaxAvg(canvas, posX, posY, vertical_offset, glucose_row_width, contentTextPaint);
				
				posX += MTViewUtil.getDensityDependentPixels(10) + glucose_row_width;
				
				contentTextPaint.setTextAlign(Align.CENTER);
			}
			
			SSBloodGlucoseOverviewSection bgSection = bgSections.get(i);
			boolean needsSeparator = ((!bgSection.getTitle().equalsIgnoreCase(SSReportFragment.GLUCOSE_OVERALL)) && (i % columns_per_row != columns_per_row - 1) && (i != bgSections.size() - 1));
			drawGlucoseContent(canvas, posX, posY, glucose_column_width, vertical_offset, contentTextPaint, needsSeparator, bgSection);
			posX += (bgSection.getTitle().equalsIgnoreCase(SSReportFragment.GLUCOSE_OVERALL) ? MTViewUtil.getDensityDependentPixels(2) : MTViewUtil.getDensityDependentPixels(1)) + glucose_column_width;
		}
		
		return posY;
	}
	
	/**
	 * Builds the column list: overall statistics first, then either time-of-day columns or one
	 * column per blood sugar type from SSDiabetesHelper. A single reading whose type is None,
	 * compared ignoring case, switches the whole table to time-of-day columns.
	 */
	private static List<SSBloodGlucoseOverviewSection> getBloodGlucoseOverviewSections(DisplayData dataForDisplay) {
		boolean containsNonMealType = false;
		for (MTBloodGlucoseData bloodGlucoseData : dataForDisplay.getAllBloodGlucose()) {
			if (bloodGlucoseData.getGlucoseType().equalsIgnoreCase("None")) {
				containsNonMealType = true;
			}
		}
		
		List<SSBloodGlucoseOverviewSection> bgSections = new ArrayList<SSBloodGlucoseOverviewSection>();
		bgSections.add(getBloodGlucoseOverviewSection(dataForDisplay));
		if (containsNonMealType) {
			bgSections.addAll(getBloodGlucoseOverviewSections_TimeBased(dataForDisplay));
		} else {
			bgSections.addAll(getBloodGlucoseOverviewSections_MealBased(dataForDisplay));
		}
		
		return bgSections;
	}
	
	/**
	 * The overall column takes precomputed statistics from getBloodValues under the
	 * GLUCOSE_OVERALL key; with no entry there its values print as dashes. Its title stays on one
	 * line.
	 */
	private static SSBloodGlucoseOverviewSection getBloodGlucoseOverviewSection(DisplayData dataForDisplay) {
		String bgType = MTValues.getString(R.string.Reports_Overall);
		SSMinMaxAvgDev bgValues = dataForDisplay.getBloodValues().get(SSReportFragment.GLUCOSE_OVERALL);
		SSBloodGlucoseOverviewSection bgSection = new SSBloodGlucoseOverviewSection(bgType, false, bgValues);
		
		return bgSection;
	}
	
	/**
	 * One column per blood sugar type, pairing backend keys with localized titles by position.
	 * Titles may wrap by word since multiLine is true, and a type with no entry in getBloodValues
	 * shows dashes.
	 */
	private static List<SSBloodGlucoseOverviewSection> getBloodGlucoseOverviewSections_MealBased(DisplayData dataForDisplay) {
		List<String> backendTitles = new ArrayList<String>(SSDiabetesHelper.getAllBloodSugarTypes());
		List<String> localizedTitles = new ArrayList<String>(SSDiabetesHelper.getAllLocalizedBloodSugarTypes());
		int i = 0;
		List<SSBloodGlucoseOverviewSection> bgSections = new ArrayList<SSBloodGlucoseOverviewSection>();
		for (String backendTitle : backendTitles) {
			SSMinMaxAvgDev bgValues = dataForDisplay.getBloodValues().get(backendTitle);
			
			SSBloodGlucoseOverviewSection bgSection = new SSBloodGlucoseOverviewSection(
					MTViewUtil.capFirstCharacter(localizedTitles.get(i ++)), true, bgValues);
			bgSections.add(bgSection);
		}
		
		return bgSections;
	}
	
	/**
	 * Builds nine time buckets and computes statistics for each with
	 * SSDAO.getBloodSugarNumbersForData over the readings whose time of day falls inside. The
	 * buckets are half-open hour ranges: before 7, then 7-9, 9-11, 11-13, 13-15, 15-17, 17-19,
	 * 19-21, and 21 to midnight.
	 */
	private static List<SSBloodGlucoseOverviewSection> getBloodGlucoseOverviewSections_TimeBased(DisplayData dataForDisplay) {
		List<MTBloodGlucoseData> allBGData = dataForDisplay.getAllBloodGlucose();
		
		List<SSBloodGlucoseOverviewSection> bgSections = new ArrayList<SSBloodGlucoseOverviewSection>();
		for (int i = 0; i < 9; i ++) {
			int beginningHour = 5 + (2 * i);
			int endingHour = beginningHour + 2;
			// For i = 3 the hours are 11 and 13, giving the title 11 - 1 pm; the am or pm suffix
			// comes from the ending hour alone. Buckets 0 and 8 replace the computed hours and
			// titles below.
			String title = (convertHourToBase12(beginningHour) + " - " + convertHourToBase12(endingHour) + (endingHour > 12 ? " pm" : " am"));
			
			if (i == 0) {
				beginningHour = 0;
				endingHour = 7;
				title = ("Before 7 am");
			} else if (i == 8) {
				beginningHour = 21;
				endingHour = 24;
				title = ("After 9 pm");
			}
			
			List<MTBloodGlucoseData> timeRangeData = new ArrayList<MTBloodGlucoseData>();
			SSTimeOfDayRange timeRange = new SSTimeOfDayRange(beginningHour, endingHour);
			for (MTBloodGlucoseData bgData : allBGData) {
				if (timeRange.isHealthDataWithinRange(bgData)) {
					timeRangeData.add(bgData);
				}
			}
			
			SSMinMaxAvgDev bgValues = SSDAO.getBloodSugarNumbersForData(timeRangeData);
			
			SSBloodGlucoseOverviewSection bgSection = new SSBloodGlucoseOverviewSection(title, false, bgValues);
			bgSections.add(bgSection);
		}
		
		return bgSections;
	}
	
	/**
	 * Turns hours above 12 into 12-hour clock numbers; 12 stays 12 and 0 stays 0, which is enough
	 * for the hours 7 to 21 that reach the titles.
	 */
	private static int convertHourToBase12(int hour) {
		return (hour > 12 ? (hour - 12) : hour);
	}

	/**
	 * Draws one exam column: the title on the header row, then, on a light background below it,
	 * the date of the matching exam or the not-available text. If several exams share the id, the
	 * last one in the list wins. The foot exam column leaves out the right separator because it is
	 * the last column.
	 */
	private static void drawExamContent(Canvas canvas, float posX, float posY,
			String id, String title, float wid, float hei, Paint contentTextPaint, DisplayData dataForDisplay) {
		
		Paint rectPaintLight = new Paint();
		rectPaintLight.setColor(MTValues.getColor(R.color.light_background_color));
		
		boolean isNeedSep = true;
		if (id.equals("Foot exam")) {
			isNeedSep = false;
		}
		
		List<MTHealthData> examList = dataForDisplay.getExamData();
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTViewUtil.capFirstCharacter(title),
				wid,
				hei, null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		String text = MTValues.getString(R.string.General_na);
		posY += hei;
		
		if (examList != null && examList.size() > 0) {
			for (MTHealthData exam : examList) {
				if (exam.getFieldId().equals(id)) {
					text = df.format(exam.getDate());
				}
			}
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, wid, hei, rectPaintLight, contentTextPaint, false, isNeedSep);
		canvas.translate(-posX, -posY);
	}
	
	/**
	 * Draws one carbs column: a two-row title that may wrap by word, then low, average, high and
	 * deviation on alternating light and dark rows. A missing entry is replaced by a record of -1
	 * values, and any -1 value prints as a dash. Daily and snack columns skip the right separator;
	 * daily is followed by a wider gap and snack is last.
	 */
	private static void drawCarbsContent(Canvas canvas, float posX, float posY,
			String id, String title, float wid, float hei, Paint contentTextPaint, DisplayData dataForDisplay) {
		
		Paint rectPaintDark = new Paint();
		rectPaintDark.setColor(MTValues.getColor(R.color.dark_background_color));
		
		Paint rectPaintLight = new Paint();
		rectPaintLight.setColor(MTValues.getColor(R.color.light_background_color));
		
		boolean isNeedSep = true;
		if (id.equals(SSReportFragment.CARBS_DAILY) ||
				id.equals(MTMealData.MealType.SNACK.getName())) {
			isNeedSep = false;
		}
		
		SSMinMaxAvgDev data = new SSMinMaxAvgDev(-1, -1, -1, -1);
		if (dataForDisplay.getCarbsValues().get(id) != null) {
			data = dataForDisplay.getCarbsValues().get(id);
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTViewUtil.capFirstCharacter(title),
				wid,
				hei * 2.0f,
				null,
				contentTextPaint, true, false);
		canvas.translate(-posX, -posY);
		
		posY += hei * 2;
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, data.mMin == -1 ? "-" : overViewFormat.format(data.mMin),
				wid,
				hei,
				rectPaintLight,
				contentTextPaint, false, isNeedSep);
		canvas.translate(-posX, -posY);
		
		posY += hei;
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, data.mAvg == -1 ? "-" : overViewFormat.format(data.mAvg),
				wid,
				hei,
				rectPaintDark,
				contentTextPaint, false, isNeedSep);
		canvas.translate(-posX, -posY);
		
		posY += hei;
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, data.mMax == -1 ? "-" : overViewFormat.format(data.mMax),
				wid,
				hei,
				rectPaintLight,
				contentTextPaint, false, isNeedSep);
		canvas.translate(-posX, -posY);
		
		posY += hei;
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, data.mDev == -1 ? "-" : overViewFormat.format(data.mDev),
				wid,
				hei,
				rectPaintDark,
				contentTextPaint, false, isNeedSep);
		canvas.translate(-posX, -posY);
	}

	/**
	 * Draws the level header and three rows for the first three A1C entries, with a dash where
	 * there are fewer. After each value cell it fills a 233 dp band to its right in the same row
	 * color, carrying the stripe across the rest of the table width.
	 */
	private static void drawA1cLevel(Canvas canvas, float posX, float posY,
			String title,
			float a1c_column_width, float a1c_vertical_offset, Paint contentTextPaint, DisplayData dataForDisplay) {
		Paint rectPaintDark = new Paint();
		rectPaintDark.setColor(MTValues.getColor(R.color.dark_background_color));
		
		Paint rectPaintLight = new Paint();
		rectPaintLight.setColor(MTValues.getColor(R.color.light_background_color));
		
		float widthOfEmpty = MTViewUtil.getDensityDependentPixels(233);
		List<MTHealthData> a1cList = dataForDisplay.getA1cData();
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, title, 
				a1c_column_width, 
				a1c_vertical_offset, null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		String text = "-";
		posY += a1c_vertical_offset;
		if (a1cList != null && a1cList.size() > 0) {
			text = overViewFormat.format(a1cList.get(0).getValueAsDouble());
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, 
				a1c_column_width, 
				a1c_vertical_offset, rectPaintLight, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		posX += a1c_column_width;
		
		canvas.translate(posX, posY);
		canvas.drawRect(0, 0, widthOfEmpty, a1c_vertical_offset, rectPaintLight);
		canvas.translate(-posX, -posY);
		
		// x goes back to the column start for the next row, since the band was drawn to the right
		// of it.
		posX -= a1c_column_width;
		posY += a1c_vertical_offset;
		
		if (a1cList != null && a1cList.size() > 1) {
			text = overViewFormat.format(a1cList.get(1).getValueAsDouble());
		} else {
			text = "-";
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, 
				a1c_column_width, 
				a1c_vertical_offset, rectPaintDark, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		posX += a1c_column_width;
		
		canvas.translate(posX, posY);
		canvas.drawRect(0, 0, widthOfEmpty, a1c_vertical_offset, rectPaintDark);
		canvas.translate(-posX, -posY);
		
		posX -= a1c_column_width;
		posY += a1c_vertical_offset;
		if (a1cList != null && a1cList.size() > 2) {
			text = overViewFormat.format(a1cList.get(2).getValueAsDouble());
		} else {
			text = "-";
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, 
				a1c_column_width, 
				a1c_vertical_offset, rectPaintLight, contentTextPaint, false, true);
		canvas.translate(-posX, -posY);
		
		posX += a1c_column_width;
		
		canvas.translate(posX, posY);
		canvas.drawRect(0, 0, widthOfEmpty, a1c_vertical_offset, rectPaintLight);
		canvas.translate(-posX, -posY);
		
		posX -= a1c_column_width;
	}
	
	/**
	 * Date column for the same three A1C entries, with the not-available string for missing ones
	 * and a right separator on each value cell.
	 */
	private static void drawA1cDate(Canvas canvas, float posX, float posY,
			String title,
			float a1c_column_width, float a1c_vertical_offset, Paint contentTextPaint, DisplayData dataForDisplay) {
		Paint rectPaintDark = new Paint();
		rectPaintDark.setColor(MTValues.getColor(R.color.dark_background_color));
		
		Paint rectPaintLight = new Paint();
		rectPaintLight.setColor(MTValues.getColor(R.color.light_background_color));
		
		List<MTHealthData> a1cList = dataForDisplay.getA1cData();
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, title, 
				a1c_column_width, 
				a1c_vertical_offset, null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		String text = MTValues.getString(R.string.General_na);
		posY += a1c_vertical_offset;
		if (a1cList != null && a1cList.size() > 0) {
			text = df.format(a1cList.get(0).getDate());
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, 
				a1c_column_width, 
				a1c_vertical_offset, rectPaintLight, contentTextPaint, false, true);
		canvas.translate(-posX, -posY);
		
		posY += a1c_vertical_offset;
		
		if (a1cList != null && a1cList.size() > 1) {
			text = df.format(a1cList.get(1).getDate());
		} else {
			text = MTValues.getString(R.string.General_na);
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, 
				a1c_column_width, 
				a1c_vertical_offset, rectPaintDark, contentTextPaint, false, true);
		canvas.translate(-posX, -posY);
		
		posY += a1c_vertical_offset;
		if (a1cList != null && a1cList.size() > 2) {
			text = df.format(a1cList.get(2).getDate());
		} else {
			text = MTValues.getString(R.string.General_na);
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, 
				a1c_column_width, 
				a1c_vertical_offset, rectPaintLight, contentTextPaint, false, true);
		canvas.translate(-posX, -posY);
	}
	

	
	/**
	 * Draws one blood sugar column: a two-row title, then low, average, high and deviation on
	 * light, dark, light, dark rows. mmol/L gets two decimals and other units one. A null value,
	 * from a section built without statistics, prints as a dash. Returns the y of the last value
	 * row.
	 */
	private static float drawGlucoseContent(Canvas canvas, float posX, float posY,
			float glucose_column_width, float vertical_offset, Paint contentTextPaint, boolean needsSeparator, SSBloodGlucoseOverviewSection bgSection) {
		
		Paint rectPaintDark = new Paint();
		rectPaintDark.setColor(MTValues.getColor(R.color.dark_background_color));
		
		Paint rectPaintLight = new Paint();
		rectPaintLight.setColor(MTValues.getColor(R.color.light_background_color));
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, bgSection.getTitle(),
				glucose_column_width,
				vertical_offset * 2.0f,
				null,
				contentTextPaint, bgSection.mMultiLine, false);
		canvas.translate(-posX, -posY);

		posY += vertical_offset * 2;
		
		DecimalFormat format = MTViewUtil.getDecimalFormatter("#.#");
		String bgUnits = MTPreferenceUtil.getBloodSugarUnits();
		if (bgUnits.equalsIgnoreCase(MTValues.getString(R.string.DataDef_Unit_mmolL))) {
			format = MTViewUtil.getDecimalFormatter("#.##");
		}
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, bgSection.getLowValue() == null ? "-" : format.format(bgSection.getLowValue()),
				glucose_column_width,
				vertical_offset,
				rectPaintLight,
				contentTextPaint, false, needsSeparator);
		canvas.translate(-posX, -posY);
		
		posY += vertical_offset;
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, bgSection.getAverageValue() == null ? "-" : format.format(bgSection.getAverageValue()),
				glucose_column_width,
				vertical_offset,
				rectPaintDark,
				contentTextPaint, false, needsSeparator);
		canvas.translate(-posX, -posY);
		
		posY += vertical_offset;
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, bgSection.getHighValue() == null ? "-" : format.format(bgSection.getHighValue()),
				glucose_column_width,
				vertical_offset,
				rectPaintLight,
				contentTextPaint, false, needsSeparator);
		canvas.translate(-posX, -posY);
		
		posY += vertical_offset;
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, bgSection.getDeviationValue() == null ? "-" : format.format(bgSection.getDeviationValue()),
				glucose_column_width,
				vertical_offset,
				rectPaintDark,
				contentTextPaint, false, needsSeparator);
		canvas.translate(-posX, -posY);
		
		return posY;
	}
	
	/**
	 * Holds a column title, whether it may wrap by word, and the four statistics scaled for the
	 * preferred unit. The statistics stay null when no values are given, which the drawing turns
	 * into dashes.
	 */
	private static class SSBloodGlucoseOverviewSection {
		private String mTitle;
		private boolean mMultiLine = true;
		private Float mLow = null;
		private Float mAverage = null;
		private Float mHigh = null;
		private Float mDeviation = null;
		
		SSBloodGlucoseOverviewSection(String title, boolean multiLine, SSMinMaxAvgDev values) {
			mTitle = title;
			mMultiLine = multiLine;
			
			// When mmol/L is the preferred unit the values are divided by 18, the usual mg/dL to
			// mmol/L factor, so 180 becomes 10 and 99 becomes 5.5.
			if (values != null) {
				float unitMultiplier = 1.0f;
				String bgUnits = MTPreferenceUtil.getBloodSugarUnits();
				if (bgUnits.equalsIgnoreCase(MTValues.getString(R.string.DataDef_Unit_mmolL))) {
					unitMultiplier = 1.0f / 18.0f;
				}
				mLow = values.mMin * unitMultiplier;
				mAverage = values.mAvg * unitMultiplier;
				mHigh = values.mMax * unitMultiplier;
				mDeviation = values.mDev * unitMultiplier;
			}
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		public Float getLowValue() {
			return mLow;
		}
		
		public Float getAverageValue() {
			return mAverage;
		}
		
		public Float getHighValue() {
			return mHigh;
		}
		
		public Float getDeviationValue() {
			return mDeviation;
		}
	}
	
	/**
	 * Draws the low, average, high and deviation labels right-aligned in a column of textWidth.
	 * They start two rows down so they line up with the values under the two-row column titles.
	 * The passed paint is set to RIGHT alignment and left that way.
	 */
	private static void drawRowNameForMinMaxAvg(Canvas canvas, float posX,
			float posY,
			float vertical_offset,
			float textWidth,
			Paint contentTextPaint) {
		
		posY += 2.0f * vertical_offset;
		contentTextPaint.setTextAlign(Align.RIGHT);
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTValues.getString(R.string.Reports_Low),
				textWidth,
				vertical_offset,
				null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		posY += vertical_offset;
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTValues.getString(R.string.Reports_Average),
				textWidth,
				vertical_offset, null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		posY += vertical_offset;
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTValues.getString(R.string.Reports_High),
				textWidth,
				vertical_offset, null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		posY += vertical_offset;
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTValues.getString(R.string.Reports_Deviation),
				textWidth,
				vertical_offset, null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
	}
	

	/**
	 * Three right-aligned labels starting one row down, level with the date and level cells under
	 * their one-row titles; like drawRowNameForMinMaxAvg it leaves the paint right-aligned.
	 */
	private static void drawRowNameForA1c(Canvas canvas, float posX,
			float posY, float a1c_vertical_offset, float a1c_row_name_width, Paint contentTextPaint) {
		
		posY += a1c_vertical_offset;
		contentTextPaint.setTextAlign(Align.RIGHT);
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTValues.getString(R.string.Android_Category_Most_Recent_A1C_Test_Level),
				a1c_row_name_width,
				a1c_vertical_offset,
				null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		posY += a1c_vertical_offset;
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTValues.getString(R.string.Reports_2nd_Most_Recent_Level),
				a1c_row_name_width,
				a1c_vertical_offset, null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
		
		posY += a1c_vertical_offset;
		canvas.translate(posX, posY);
		drawTextInRect(canvas, MTValues.getString(R.string.Reports_3rd_Most_Recent_Level),
				a1c_row_name_width,
				a1c_vertical_offset, null, contentTextPaint, false, false);
		canvas.translate(-posX, -posY);
	}

	/**
	 * Draws the insulin legend right to left from the container's right edge: the long,
	 * intermediate and short-acting circle patterns, the rapid-acting icon, then the legend title.
	 * Each item's x is the previous x minus the item's own width and a 10 dp gap, so these widths
	 * must match what the drawing helpers use.
	 */
	private static void drawFooter(RectF pdfFooterContainer, Canvas canvas,
			int index) {
		
		float posX = pdfFooterContainer.right;
		float posY = pdfFooterContainer.top;
		
		float circle_size = MTViewUtil.getDensityDependentPixels(3);
		float offset = MTViewUtil.getDensityDependentPixels(3);
		float factor = MTViewUtil.getDensityDependentPixels(10);
		
		Paint footerTextPaint = new Paint();
		footerTextPaint.setTextSize(MTViewUtil.getDensityDependentPixels(11));
		footerTextPaint.setTextAlign(Align.CENTER);
		
		Paint darkCirclePaint = new Paint();
		darkCirclePaint.setColor(MTValues.getColor(R.color.dark_circle_color));
		
		Paint lightCirclePaint = new Paint();
		lightCirclePaint.setColor(MTValues.getColor(R.color.light_circle_color));
		
		String text = "= " + MTValues.getString(R.string.Android_Category_LongActing);
		
		int original_text_width = Math.round(footerTextPaint.measureText(text));
		
		posX -= original_text_width;
		// A three-circle item is six radii wide (centers at r, 3r and 5r) plus the offset before
		// its text; with 3 dp for both that is 18 + 3 = 21 dp before the text starts.
		posX -= circle_size * 6f;
		posX -= offset;
		
		canvas.translate(posX, posY);
		drawMultiCircleOnLeftOfText(canvas, text, circle_size, offset, footerTextPaint,
				darkCirclePaint, darkCirclePaint, darkCirclePaint);
		canvas.translate(-posX, -posY);

		text = "= " + MTValues.getString(R.string.Android_Category_IntermediateActing);
		
		original_text_width = Math.round(footerTextPaint.measureText(text));
		
		posX -= original_text_width + circle_size * 6f + offset + factor;
		
		canvas.translate(posX, posY);
		drawMultiCircleOnLeftOfText(canvas, text, circle_size, offset, footerTextPaint,
				darkCirclePaint, darkCirclePaint, lightCirclePaint);
		canvas.translate(-posX, -posY);
		
		text = "= " + MTValues.getString(R.string.Android_Category_ShortActing);
		
		original_text_width = Math.round(footerTextPaint.measureText(text));
		
		posX -= original_text_width + circle_size * 6f + offset + factor;
		
		canvas.translate(posX, posY);
		drawMultiCircleOnLeftOfText(canvas, text, circle_size, offset, footerTextPaint,
				darkCirclePaint, lightCirclePaint, lightCirclePaint);
		canvas.translate(-posX, -posY);
		
		text = "= " + MTValues.getString(R.string.Android_Category_RapidActing);
		
		original_text_width = Math.round(footerTextPaint.measureText(text));
		
		float svgWidth = MTViewUtil.getDensityDependentPixels(26);
		float svgHeight = MTViewUtil.getDensityDependentPixels(22);
		
		posX -= original_text_width + svgWidth + factor;
		
		// The 22 dp icon is raised by a quarter of its height, 5.5 dp; y is reset afterwards for
		// the title.
		posY -= svgHeight * (1.0f - svgShiftRatio);
		
		canvas.translate(posX, posY);
		drawSvgOnLeftOfText(canvas, R.raw.ss_export_icons_01,
				MTValues.getColor(R.color.dark_circle_color),
				text, svgWidth, svgHeight,
				footerTextPaint);
		canvas.translate(-posX, -posY);
		
		posY = pdfFooterContainer.top;
		
		text = MTValues.getString(R.string.Reports_Insulin_Legend);
		original_text_width = Math.round(footerTextPaint.measureText(text));
		
		posX -= original_text_width + factor;
		
		canvas.translate(posX, posY);
		
		drawTextInRect(canvas, text,
				original_text_width,
				footerTextPaint.getTextSize(),
				null,
				footerTextPaint, false, false);
		
		canvas.translate(-posX, -posY);
	}
	

	/**
	 * Draws text in a box at the canvas origin, with an optional background and an optional 1 dp
	 * separator at the right edge. The x anchor follows the paint alignment: 0, half the width or
	 * the full width. A single line is centered vertically by setting the baseline at height / 2
	 * minus half of descent + ascent. With multi-line on and more than one word, each
	 * whitespace-separated word gets its own line.
	 */
	private static void drawTextInRect(Canvas canvas, String text, float width, float height, Paint rectPaint, Paint textPaint, boolean isNeedMultiLine, boolean isNeedSeprator) {
		if (rectPaint != null) {
			canvas.drawRect(0, 0, width, height, rectPaint);
		}
		
		// The split only matters for multi-line text; an empty string gives one element and so
		// takes the single-line path.
		String[] splitedLines = text.split("\\s+");
		
		Align align = textPaint.getTextAlign();
		
		float posX = 0.0f;
		int posY = 0;
		
		switch (align) {
		case LEFT:
			posX = 0.0f;
			
			if (!isNeedMultiLine || splitedLines.length == 1) {
				canvas.drawText(text, posX,
						(int)(height / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f),
						textPaint);
			} else {
				for (int i = 0; i < splitedLines.length; i ++) {
					// Each word moves the baseline down by half its share of the height plus half
					// the text height, truncated to int: with height 36, two words and a half text
					// height of 3, the baselines land at 12 and 24.
					posY += (int)(height / splitedLines.length / (float)(2) - (textPaint.descent() + textPaint.ascent()) / 2.0f);
					canvas.drawText(splitedLines[i], posX,
							posY,
							textPaint);
				}
			}
			
			break;
		case RIGHT:
			posX = width;
			
			if (!isNeedMultiLine || splitedLines.length == 1) {
				canvas.drawText(text, posX,
						(int)(height / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f),
						textPaint);
			} else {
				for (int i = 0; i < splitedLines.length; i ++) {
					posY += (int)(height / splitedLines.length / (float)(2) - (textPaint.descent() + textPaint.ascent()) / 2.0f);
					canvas.drawText(splitedLines[i], posX,
							posY,
							textPaint);
				}
			}
			
			break;
		case CENTER:
			posX = (float) (width / 2.0f);
			
			if (!isNeedMultiLine || splitedLines.length == 1) {
				canvas.drawText(text, posX,
						(int)(height / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f),
						textPaint);
			} else {
				for (int i = 0; i < splitedLines.length; i ++) {
					posY += (int)(height / splitedLines.length / (float)(2) - (textPaint.descent() + textPaint.ascent()) / 2.0f);
					canvas.drawText(splitedLines[i], posX,
							posY,
							textPaint);
				}
			}
			
			break;
		// Align has only LEFT, CENTER and RIGHT, so this branch is a fallback that draws from x =
		// 0 like LEFT.
		default:
			
			if (!isNeedMultiLine || splitedLines.length == 1) {
				canvas.drawText(text, posX,
						(int)(height / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f),
						textPaint);
			} else {
				for (int i = 0; i < splitedLines.length; i ++) {
					posY += (int)(height / splitedLines.length / (float)(2) - (textPaint.descent() + textPaint.ascent()) / 2.0f);
					canvas.drawText(splitedLines[i], posX,
							posY,
							textPaint);
				}
			}
			
			break;
		}
		
		// The separator sits just outside the box, from x = width to width + 1 dp, over the full
		// box height.
		if (isNeedSeprator) {
			canvas.translate(width, 0);
			Paint sepPainter = new Paint();
			sepPainter.setColor(MTValues.getColor(R.color.report_seperator_color));
			canvas.drawRect(0, 0, MTViewUtil.getDensityDependentPixels(1), height, sepPainter);
			canvas.translate(-width, 0);
		}
	}

	/**
	 * Outlines a rounded box with rectPaint and places the text according to textPaint's
	 * alignment; the daily sections set that to CENTER before calling.
	 */
	private static void drawTextInRoundRect(Canvas canvas, String text,
			float width, float height, float xRadius, float yRadius, Paint textPaint, Paint rectPaint) {
		RectF oval = new RectF(0, 0, width, height);
		canvas.drawRoundRect(oval, xRadius, yRadius, rectPaint);
		drawTextInRect(canvas, text, width, height, null, textPaint, false, false);
	}
	
	/**
	 * Rounded box holding the value and the rapid-acting icon, always with the same icon resource
	 * and dark circle color.
	 */
	private static void drawTextSvgInRoundRect(Canvas canvas, String text,
			float width, float height, float widthForSvg, float heightForSvg, float xRadius, float yRadius, Paint textPaint, Paint rectPaint) {
		RectF oval = new RectF(0, 0, width, height);
		canvas.drawRoundRect(oval, xRadius, yRadius, rectPaint);
		drawTextAndSvgInRect(canvas, R.raw.ss_export_icons_01,
				MTValues.getColor(R.color.dark_circle_color),
				text, width, height, widthForSvg, heightForSvg, textPaint);
	}

	/**
	 * Rounded box outline, then the value followed by three circles in the three given paints.
	 */
	private static void drawTextMultiCircleInRoundRect(Canvas canvas,
			String text, float width, float height, float xRadius, float yRadius, float radius,
			Paint rectPaint1, Paint textPaint, Paint circlePaint1,
			Paint circlePaint2, Paint circlePaint3) {
		RectF oval = new RectF(0, 0, width, height);
		canvas.drawRoundRect(oval, xRadius, yRadius, rectPaint1);
		drawTextAndMultiCircleInRect(canvas, text, width, height, radius, textPaint, circlePaint1, circlePaint2, circlePaint3);
	}
	
	/**
	 * Parses the SVG resource, tints it with the given color, rasterizes it at its intrinsic size
	 * and draws the bitmap scaled into dst. The SVG is parsed again on every call.
	 */
	@SuppressLint("InlinedApi")
	private static void drawSvgInRect(Canvas canvas, int res, int color, RectF dst) {
		SVGBuilder svgBuilder = new SVGBuilder()
	     .readFromResource(MTApp.getInstance().getResources(), res);
		
		svgBuilder.setStrokeColorFilter(new PorterDuffColorFilter(R.color.black, PorterDuff.Mode.CLEAR));
		svgBuilder.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.ADD));
		SVG svg = svgBuilder.build();
		
		Bitmap bitmap = drawableToBitmap(svg.getDrawable());
		
		canvas.drawBitmap(bitmap, null, dst, null);
	}
	
	/**
	 * The icon fills width by height at the origin, and the text starts at 75% of the icon width,
	 * overlapping its last quarter; for the 26 dp footer icon that is 19.5 dp.
	 */
	private static void drawSvgOnLeftOfText(Canvas canvas, int res, int color, String text,
			float width, float height,
			Paint textPaint) {
		
		float posX = 0;
		float posY = 0;
		
		RectF dst = new RectF(posX, posY,
				posX + width,
				posY + height);
		drawSvgInRect(canvas, res, color, dst);
		
		posX += svgShiftRatio * width;
		
		int original_text_width = Math.round(textPaint.measureText(text));
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, 
				original_text_width,
				height, 
				null, textPaint, false, false);
		canvas.translate(-posX, -posY);
	}
	
	/**
	 * The text center moves left of the box center by 0.75 × half the icon width. The icon then
	 * starts at the text's right edge (center plus half the measured width) and is lifted 0.7 of
	 * its height above the baseline, 7 dp for the 10 dp rapid-acting icon. This placement assumes
	 * center-aligned text.
	 */
	private static void drawTextAndSvgInRect(Canvas canvas, int res, int color,
			String text, float width, float height, float widthForSvg,
			float heightForSvg,
			Paint textPaint) {
		
		RectF dst = new RectF(0, 0,
				widthForSvg, heightForSvg);
				
		int widthText = Math.round(textPaint.measureText(text));
		float posX = width / 2.0f - svgShiftRatio * widthForSvg / 2.0f;
		float posY = height / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f;
		
		canvas.drawText(text, posX, posY, textPaint);
		
		posX += (float)(widthText / 2);
		
		posY = (float)(posY - heightForSvg * (svgShiftRatio - 0.05));
		
		canvas.translate(posX, posY);
		drawSvgInRect(canvas, res, color, dst);
		canvas.translate(-posX, -posY);
	}
	
	/**
	 * Shifts the centered text left by three radii so that text and three touching circles sit
	 * near the box center. The first circle center lies half the text width plus 4 dp right of the
	 * text center, and each next one is a diameter further. For a 28 dp box and 2 dp radius the
	 * text center is at 14 - 6 = 8 dp.
	 */
	private static void drawTextAndMultiCircleInRect(Canvas canvas,
			String text, float width, float height,
			float radius,
			Paint textPaint,
			Paint circlePaint1, Paint circlePaint2, Paint circlePaint3) {

		float offset = MTViewUtil.getDensityDependentPixels(4);
		
		int width_text = Math.round(textPaint.measureText(text));
		float posX = width / (float) 2 - 6.0f * radius / 2.0f;
		float posY = height / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f;
		
		canvas.drawText(text, posX, posY, textPaint);
		
		posX += width_text / 2 + offset;
		
		posY = height / 2.0f;
		canvas.drawCircle(posX, posY, radius, circlePaint1);
		
		posX += 2.0f * radius;
		canvas.drawCircle(posX, posY, radius, circlePaint2);
		
		posX += 2.0f * radius;
		canvas.drawCircle(posX, posY, radius, circlePaint3);
	}

	/**
	 * Draws a circle at x = radius, centered vertically in textHeight, then the text box starting
	 * at 2 × radius + offset; with radius 3 and offset 12 the date label starts at 18 dp.
	 */
	private static void drawCircleOnLeftOfText(Canvas canvas,
			String text,
			float radius,
			float offset,
			float textWidth, float textHeight, Paint textPaint,
			Paint circlePaint) {
		
		float posX = 0;
		float posY = 0;
		
		posX += radius;
		posY += (textHeight - 2.0f * radius) / 2.0f + radius;
		
		canvas.drawCircle(posX, posY, radius, circlePaint);
		
		posX += radius + offset;
		posY = 0;
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, textWidth, textHeight, null, textPaint, false, false);
		canvas.translate(-posX, -posY);
	}
	
	/**
	 * Three touching circles centered on r, 3r and 5r and vertically on the text size, then the
	 * text starting at 6r + offset, matching the widths drawFooter subtracts.
	 */
	private static void drawMultiCircleOnLeftOfText(Canvas canvas,
			String text,
			float radius,
			float offset,
			Paint textPaint,
			Paint circlePaint1, Paint circlePaint2,
			Paint circlePaint3) {
		
		float posX = 0;
		float posY = 0;
		
		posX += radius;
		posY += (textPaint.getTextSize() - 2.0f * radius) / 2.0f + radius;
		
		canvas.drawCircle(posX, posY, radius, circlePaint1);
		
		posX += 2.0f * radius;
		canvas.drawCircle(posX, posY, radius, circlePaint2);
		
		posX += 2.0f * radius;
		canvas.drawCircle(posX, posY, radius, circlePaint3);
		
		posX += radius + offset;
		posY = 0;
		
		int text_width = Math.round(textPaint.measureText(text));
		
		canvas.translate(posX, posY);
		drawTextInRect(canvas, text, text_width, textPaint.getTextSize(),
				null, textPaint, false, false);
		canvas.translate(-posX, -posY);
	}

	/**
	 * Rectangle from the origin to right by bottom, given in dp and converted to pixels; callers
	 * translate the canvas to place it.
	 */
	private static RectF getPdfContainer(int right, int bottom) {
		RectF rect = new RectF(
				MTViewUtil.getDensityDependentPixels(0),
				MTViewUtil.getDensityDependentPixels(0),
				MTViewUtil.getDensityDependentPixels(right),
				MTViewUtil.getDensityDependentPixels(bottom));
		return rect;
	}
	
	/**
	 * Returns the drawable's own bitmap when it has one. Otherwise it rasterizes the drawable at
	 * its intrinsic size, using 1 pixel for sizes of 0 or below (drawables without an intrinsic
	 * size report -1), since createBitmap rejects non-positive sizes.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;
		
	    if (drawable instanceof BitmapDrawable) {
	        bitmap = ((BitmapDrawable) drawable).getBitmap();
	    } else {
	    	int width = drawable.getIntrinsicWidth();
	    	width = width > 0 ? width : 1;
	        int height = drawable.getIntrinsicHeight();
	        height = height > 0 ? height : 1;

	        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        drawable.draw(canvas);
	    }

	    return bitmap;
	}
	
	/**
	 * Carbs column ids in display order. They key getCarbsValues and pair by position with
	 * getAllCarbsLocalizedTitles.
	 */
	private static List<String> getAllCarbsId() {
		List<String> fields = new ArrayList<String>();
		fields.add(SSReportFragment.CARBS_DAILY);
		fields.add(MTMealData.MealType.BREAKFAST.getName());
		fields.add(MTMealData.MealType.LUNCH.getName());
		fields.add(MTMealData.MealType.DINNER.getName());
		fields.add(MTMealData.MealType.SNACK.getName());
		
		return fields;
	}
	
	/**
	 * Titles for the carbs columns, in the same order as getAllCarbsId.
	 */
	private static List<String> getAllCarbsLocalizedTitles() {
		List<String> fields = new ArrayList<String>();
		fields.add(MTValues.getString(R.string.Reports_Daily));
		fields.add(MTValues.getString(R.string.Reports_Breakfast));
		fields.add(MTValues.getString(R.string.Reports_Lunch));
		fields.add(MTValues.getString(R.string.Reports_Dinner));
		fields.add(MTValues.getString(R.string.Reports_Snack));
		
		return fields;
	}

	
	/**
	 * Exam ids matched against each exam's field id; paired by position with
	 * getAllExamLocalizedTitles.
	 */
	private static List<String> getAllExamId() {
		List<String> fields = new ArrayList<String>();
		fields.add("Eye exam");
		fields.add("Foot exam");
		
		return fields;
	}
	
	private static List<String> getAllExamLocalizedTitles() {
		List<String> fields = new ArrayList<String>();
		fields.add(MTValues.getString(R.string.Reports_Eye_Exam));
		fields.add(MTValues.getString(R.string.Reports_Foot_Exam));
		
		return fields;
	}
	
	/**
	 * Counts pages by running the same height sums that drawContentDailyRecord uses. The start
	 * value of 2 covers the overview page and the first daily page, and a page is added each time
	 * the running total of day heights passes dailyPageHeight. With a 677 dp page and three days
	 * of 300 dp, the third day overflows at 900, giving 3 pages. NDays of 0 still gives 2.
	 */
	private static int getTotalPages(DisplayData dataForDisplay, int NDays) {
		int total = 2;
		
		float rest_height = 0.0f;
		
		for (int i = 0; i < NDays; i ++) {
			float height = getHeightOfDay(i, dataForDisplay);
			rest_height += height;
			
			if (rest_height > dailyPageHeight) {
				total ++;
				// The day that overflowed starts the next page, as drawContent draws it.
				rest_height = height;
			}
		}
		
		
		return total;
	}
	
	/**
	 * Height of one day: header strip and trailing gap plus the three section heights, in the
	 * order and sizes drawContentDailyRecord adds them. A day with no records is 22 + 15 + 3 × 20
	 * = 97 dp.
	 */
	private static float getHeightOfDay(int day, DisplayData dataForDisplay) {
		float height = 0.0f;
		
		height += dailyHeaderHeight + dailyGap;
		
		height += getHeightForGlucose(dataForDisplay.getGlucoseMap().get(day));
		height += getHeightForCarbs(dataForDisplay.getCarbsMap().get(day));
		height += getHeightForInsulin(dataForDisplay.getInsulinMap().get(day));
		
		return height;
	}

	/**
	 * Runs the row packing of drawDailyInsulin again without drawing, to count rows, using the
	 * same per-type marker widths; it also sorts the list by time of day. Height is one first row
	 * plus one extra-row height for each row opened.
	 */
	private static float getHeightForInsulin(List<MTInsulinData> list) {
		float height = 0.0f;
		
		if (list != null && list.size() != 0) {
			Collections.sort(list, new Comparator<MTInsulinData>() {

				@Override
				public int compare(MTInsulinData lhs, MTInsulinData rhs) {
					long leftTime = lhs.getTimeOfDay();
					long rightTime = rhs.getTimeOfDay();
					
					return Long.valueOf(leftTime).compareTo(Long.valueOf(rightTime));
				}
				
			});
			
			Map<Integer, Float> endOfLineMap = new HashMap<Integer, Float>();
			int lineNumber = 0;
			endOfLineMap.put(lineNumber, -1f);
			
			float indexWidth = 0.0f;
			float currentWidth = 0.0f;
			
			for (MTInsulinData in : list) {
				if ("Rapid-acting".equals(in.getInsulinType())) {
					indexWidth = getRecordIndex(in.getTimeOfDay(), dailyQuickInsulinRoundRectWidth);
					currentWidth = dailyQuickInsulinRoundRectWidth;
				} else {
					indexWidth = getRecordIndex(in.getTimeOfDay(), dailyInsulinRoundRectWidth);
					currentWidth = dailyInsulinRoundRectWidth;
				}
				
				boolean recorded = false;
				
				for (int i : endOfLineMap.keySet()) {
					float end = endOfLineMap.get(i);
					if (end < indexWidth) {
						endOfLineMap.put(i, indexWidth + currentWidth);
						recorded = true;
						break;
					}
				}
				
				if (!recorded) {
					lineNumber++;
					endOfLineMap.put(lineNumber, indexWidth + currentWidth);
				}
			}
			
			height +=  dailyLineHeight + (endOfLineMap.size() - 1) * secondDailyLineHeight;
		} else {
			height += dailyLineHeight;
		}
		
		return height;
	}

	/**
	 * Counts carbs rows with the same packing as drawDailyCarbs using 20 dp markers; an empty or
	 * missing list counts as the single labeled row.
	 */
	private static float getHeightForCarbs(List<SSCarbsData> list) {
		float height = 0.0f;
		
		if (list != null && list.size() != 0) {
			Collections.sort(list, new Comparator<SSCarbsData>() {

				@Override
				public int compare(SSCarbsData lhs, SSCarbsData rhs) {
					long leftTime = lhs.getTimeOfDay();
					long rightTime = rhs.getTimeOfDay();
					
					return Long.valueOf(leftTime).compareTo(Long.valueOf(rightTime));
				}
				
			});
			
			Map<Integer, Float> endOfLineMap = new HashMap<Integer, Float>();
			int lineNumber = 0;
			endOfLineMap.put(lineNumber, -1f);
			
			for (SSCarbsData in : list) {
				float indexWidth = getRecordIndex(in.getTimeOfDay(), dailyNumberRoundRectWidth);
				
				boolean recorded = false;
				
				for (int i : endOfLineMap.keySet()) {
					float end = endOfLineMap.get(i);
					if (end < indexWidth) {
						endOfLineMap.put(i, indexWidth + dailyNumberRoundRectWidth);
						recorded = true;
						break;
					}
				}
				
				if (!recorded) {
					lineNumber++;
					endOfLineMap.put(lineNumber, indexWidth + dailyNumberRoundRectWidth);
				}
			}
			
			height +=  dailyLineHeight + (endOfLineMap.size() - 1) * secondDailyLineHeight;
		} else {
			height += dailyLineHeight;
		}
		
		return height;
	}

	/**
	 * Counts glucose rows with the same packing as drawDailyGlucsoe using 20 dp markers; an empty
	 * or missing list counts as the single labeled row.
	 */
	private static float getHeightForGlucose(List<MTBloodGlucoseData> list) {
		float height = 0.0f;
		
		if (list != null && list.size() != 0) {
			Collections.sort(list, new Comparator<MTBloodGlucoseData>() {

				@Override
				public int compare(MTBloodGlucoseData lhs, MTBloodGlucoseData rhs) {
					long leftTime = lhs.getTimeOfDay();
					long rightTime = rhs.getTimeOfDay();
					
					return Long.valueOf(leftTime).compareTo(Long.valueOf(rightTime));
				}
				
			});
			
			Map<Integer, Float> endOfLineMap = new HashMap<Integer, Float>();
			int lineNumber = 0;
			endOfLineMap.put(lineNumber, -1f);
			
			for (MTBloodGlucoseData in : list) {
				float indexWidth = getRecordIndex(in.getTimeOfDay(), dailyNumberRoundRectWidth);
				
				boolean recorded = false;
				
				for (int i : endOfLineMap.keySet()) {
					float end = endOfLineMap.get(i);
					if (end < indexWidth) {
						endOfLineMap.put(i, indexWidth + dailyNumberRoundRectWidth);
						recorded = true;
						break;
					}
				}
				
				if (!recorded) {
					lineNumber++;
					endOfLineMap.put(lineNumber, indexWidth + dailyNumberRoundRectWidth);
				}
			}
			
			height +=  dailyLineHeight + (endOfLineMap.size() - 1) * secondDailyLineHeight;
		} else {
			height += dailyLineHeight;
		}
		
		return height;
	}

	/**
	 * Maps seconds since midnight to a marker's left x inside the 450 dp time area. Normally x = 6
	 * + 432 × ratio, where 432 dp is 24 of the 18 dp hour cells. When 450 × ratio plus the marker
	 * width would pass 450, the marker is pinned at 450 - width. For 86000 s, 450 × 0.995 + 20 ≈
	 * 468 is past 450, so a 20 dp marker is pinned at 430.
	 */
	private static float getRecordIndex(long timeOfDay, float iconWidth) {
		float ratio = timeOfDay / 86400.0f;
		
		if (dailyRowContentWidth * ratio + iconWidth > dailyRowContentWidth) {
			return (dailyRowContentWidth - iconWidth);
		} else {
			return (dailyRowContentWidth - MTViewUtil.getDensityDependentPixels(18)) * ratio + MTViewUtil.getDensityDependentPixels(6);
		}
	}
	
	/**
	 * Half-open range of seconds since midnight, from begin up to but not including end, built
	 * from whole hours; hour 24 gives 86400, so the last bucket reaches midnight.
	 */
	private static class SSTimeOfDayRange {
		private long mBeginningTimeOfDay;
		private long mEndingTimeOfDay;
		
		public SSTimeOfDayRange(int beginningHour, int endingHour) {
			mBeginningTimeOfDay = convertHourToTimeOfDay(beginningHour);
			mEndingTimeOfDay = convertHourToTimeOfDay(endingHour);
		}
		
		/**
		 * A reading exactly on a boundary, such as 9:00:00, falls in the bucket that starts at 9,
		 * not the one that ends there.
		 */
		public boolean isHealthDataWithinRange(MTHealthData data) {
			long timeOfDay = data.getTimeOfDay();
			return (timeOfDay >= mBeginningTimeOfDay && timeOfDay < mEndingTimeOfDay);
		}
		
		private static long convertHourToTimeOfDay(int hour) {
			return (hour * 60 * 60);
		}
	}
	

}
