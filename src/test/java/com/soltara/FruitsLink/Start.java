/*
 * Launches the app through Host, lets the main looper run for a second, and then checks the
 * startup state. It checks that the App singleton measured the screen width and loaded its icons,
 * maps and star tables. It also checks that the menu shows its title, the normal layout rather
 * than the infinity one, and playing music. The test runs in native graphics mode so the screen
 * can be rendered to a real bitmap.
 */
package com.soltara.FruitsLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a device does and saves what the screen shows as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void startShowsTheMenu() throws Exception {
		Activity menu = Host.launch();
		// Advancing the looper one second runs the tasks posted with delays up to that time, so
		// startup work has finished before the checks.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		assertTrue(menu instanceof WelcomeActivity);
		App app = App.getInstance();
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, app.screenW);
		assertEquals(10, app.icons.size());
		assertEquals(2, app.arcadeMaps.size());
		assertEquals(3, app.classicMaps.size());
		assertEquals(Integer.valueOf(0), app.arcadeStarsMap.get(1));
		assertEquals(Integer.valueOf(-1), app.classicStarsMap.get(2));
		assertEquals(R.drawable.lg_en, Host.background(menu.findViewById(R.id.iv_title)));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_normal_layout).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.ll_infinity_layout).getVisibility());
		assertTrue(com.soltara.FruitsLink.tools.SoundPlay.getInstance().isPlay());

		// The path is relative to the working directory, and the target directory must already
		// exist or the stream throws; PNG output ignores the quality value of 100.
		FileOutputStream out = new FileOutputStream("target/start.png");
		Host.frame(menu).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
