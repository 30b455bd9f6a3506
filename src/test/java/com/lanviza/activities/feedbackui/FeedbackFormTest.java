/*
 * Checks the feedback form end to end. A stroke drawn on a DrawingView is rendered into a bitmap,
 * and that bitmap becomes the form's screenshot. The Owner callback records what Send, Cancel and
 * the screenshot click hand over. find locates views by content description and fails unless
 * exactly one view matches. touch dispatches synthetic motion events to the drawing. The second
 * test covers a form built with no screenshot and with the email field hidden.
 */
package com.lanviza.activities.feedbackui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lanviza.FeedbackOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The feedback form (Lanviza's UI, which the SDK shows over the app): a drawing made on the
 * DrawingView becomes the form's screenshot, and Send hands the owner the text and the drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackFormTest {

	/** What the owner got from the form through its callback. */
	static class Owner implements FeedbackCallback {
		/**
		 * This is set right after the form is built, because the form's constructor already needs
		 * the owner; onSendClicked reads the fields through it.
		 */
		FeedbackForm form;
		final List<String> sent = new ArrayList<String>();
		Bitmap sentDrawing;
		int screenshotClicks;
		int cancels;

		@Override
		public void onScreenshotClicked(View view) {
			screenshotClicks++;
		}

		@Override
		public void onSendClicked() {
			// Each send is recorded as "email | feedback", so the list's toString shows every send
			// in order.
			sent.add(form.getEmailField().getText() + " | " + form.getFeedbackField().getText());
			// When the screenshot is hidden this records null; otherwise it records the bitmap
			// shown in the thumbnail, which is what Send would include.
			sentDrawing = form.isScreenshotHidden() ? null
					: ((BitmapDrawable) ((ImageView) find(form, FeedbackForm.SCREENSHOT_DESCRIPTION)).getDrawable()).getBitmap();
		}

		@Override
		public void onCancelClicked() {
			cancels++;
		}
	}

	static View find(View root, String description) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The description serves as the failure message, so a missing or duplicated view names
		// what was searched for.
		assertEquals(description, 1, found.size());
		return found.get(0);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same and metaState is 0; the drawing only needs the
		// action and the coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void formTakesADrawingAndTextAndHandsThemToItsCallback() {
		Context context = RuntimeEnvironment.getApplication();
		DrawingView drawing = new DrawingView(context);
		drawing.initBitmap(100, 100);
		drawing.setColor(Color.RED);
		// The three events draw a horizontal line at y = 50 from x = 10 to x = 90. So pixel (50,
		// 50) lies on the stroke and is red, while (50, 10) is untouched and stays fully
		// transparent, which is 0.
		touch(drawing, MotionEvent.ACTION_DOWN, 10, 50);
		touch(drawing, MotionEvent.ACTION_MOVE, 90, 50);
		touch(drawing, MotionEvent.ACTION_UP, 90, 50);
		Bitmap screenshot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// Rendering the view onto a fresh 100 by 100 bitmap turns the drawing into the screenshot
		// that is passed to the form.
		drawing.draw(new Canvas(screenshot));
		assertEquals(Color.RED, screenshot.getPixel(50, 50));
		assertEquals(0, screenshot.getPixel(50, 10));

		Owner owner = new Owner();
		FeedbackForm form = new FeedbackForm(context, "sam@example.com", new FeedbackOptions(true), screenshot, owner);
		owner.form = form;
		form.getFeedbackField().setText("The chart stays empty");
		View thumbnail = find(form, FeedbackForm.SCREENSHOT_DESCRIPTION);
		// Clicking the thumbnail only notifies the owner; the test checks that it counts exactly
		// one click.
		thumbnail.performClick();
		assertEquals(1, owner.screenshotClicks);
		find(form, FeedbackHeader.SEND_TEXT).performClick();
		assertEquals("[sam@example.com | The chart stays empty]", owner.sent.toString());
		assertEquals(Color.RED, owner.sentDrawing.getPixel(50, 50));

		// Send works once until the header is reset, so the report is not sent twice.
		assertFalse(find(form, FeedbackHeader.SEND_TEXT).isEnabled());
		// After one Send the button stays disabled until resetHeader re-enables it.
		form.resetHeader();
		assertTrue(find(form, FeedbackHeader.SEND_TEXT).isEnabled());
		CheckBox include = (CheckBox) find(form, FeedbackForm.SCREENSHOT_CHECKBOX_DESCRIPTION);
		// Ticking the include box hides the screenshot and its thumbnail, so the next send records
		// a null drawing.
		include.performClick();
		assertTrue(form.isScreenshotHidden());
		assertEquals(View.GONE, thumbnail.getVisibility());
		find(form, FeedbackHeader.SEND_TEXT).performClick();
		assertEquals(2, owner.sent.size());
		assertEquals(null, owner.sentDrawing);
		find(form, FeedbackHeader.CANCEL_TEXT).performClick();
		assertEquals(1, owner.cancels);
	}

	/** Without a screenshot and with the email hidden the form is just the feedback text. */
	@Test
	public void formWithoutScreenshotOrEmailAsksOnlyForText() {
		Owner owner = new Owner();
		// A null email, FeedbackOptions(false) and a null screenshot together produce a form with
		// neither an email field nor a screenshot checkbox.
		FeedbackForm form = new FeedbackForm(RuntimeEnvironment.getApplication(), null, new FeedbackOptions(false), null, owner);
		assertEquals(View.GONE, form.getEmailField().getVisibility());
		ArrayList<View> found = new ArrayList<View>();
		form.findViewsWithText(found, FeedbackForm.SCREENSHOT_CHECKBOX_DESCRIPTION, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertTrue(found.isEmpty());
		// With no screenshot there is nothing to hide, so isScreenshotHidden stays false even
		// though no checkbox exists.
		assertFalse(form.isScreenshotHidden());
	}
}
