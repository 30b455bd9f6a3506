/*
 * Starts the local server, launches the app through AppDriver and runs the main looper for three
 * seconds of simulated time so the opening animations finish. It then draws the window to a PNG
 * and checks that the first activity is the login splash with its two button labels. The server is
 * stopped in the finally block even when an assertion fails.
 */
package org.renbenex.sugarsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.activity.MTRenbenexLoginActivity;
import org.renbenex.stubserver.StubServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher with the stand-in backend running. The first test is also the
 * README's start command: it prints the screen the app reached and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStartTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void firstStartOpensTheLoginSplash() throws IOException {
		// The server has to be running before the app starts, so that the app's first requests
		// reach it.
		StubServer server = AppDriver.startServer();
		try {
			Activity first = AppDriver.startApp();
			// the splash picture fades and the buttons slide in
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// The relative path resolves against the test process's working directory; the
			// absolute file is what gets printed.
			File picture = saveScreen(first, new File("target/first-screen.png"));
			System.out.println("The app reached " + first.getClass().getSimpleName() + "; its screen is in " + picture);
			// The class name is the failure message, so a failed run reports which screen was
			// reached instead.
			assertTrue(first.getClass().getName(), first instanceof MTRenbenexLoginActivity);
			assertEquals("Get Started", ((Button) first.findViewById(R.id.splash_get_started_btn)).getText().toString());
			assertEquals("Login", ((Button) first.findViewById(R.id.splash_login_btn)).getText().toString());
		} finally {
			server.stop();
		}
	}

	private static File saveScreen(Activity activity, File file) throws IOException {
		View screen = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a width or height of zero, so a decor view not yet laid out
		// (0×0) yields a 1×1 picture instead of an exception.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is made absolute first because the relative "target/first-screen.png" has no
		// parent directory of its own; mkdirs is harmless when the folder already exists.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsoluteFile();
	}
}
