/*
 * Starts the launcher activity under Robolectric with an OfixHost attached, so its list shows that
 * instrument among the bonded devices. It then draws the whole window into a bitmap and writes it
 * to target/start-screen.png. The test passes as long as the PNG file is non-empty.
 */
package com.alnevex.otdrofix2;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alnevex.otdrofix2.device.OfixHost;
import com.alnevex.otdrofix2.view.OtdrMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the launcher with the OFIX stand-in attached (the launcher lists
 * it among the bonded devices) and writes the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
	private OfixHost host;

	@Before
	public void setUp() {
		// The host is created before the activity is built so the launcher finds the device when
		// it fills its list; tearDown closes it after each test.
		host = new OfixHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void startLauncher() throws Exception {
		// setup() runs the activity through create, start and resume, so the decor view is laid
		// out and has a nonzero width and height for the bitmap.
		OtdrMainActivity activity = Robolectric.buildActivity(OtdrMainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw real pixels into the bitmap rather than only
		// recording the calls.
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		// This creates the target directory if the build has not made it yet, so the
		// FileOutputStream can open the file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 changes nothing.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}
