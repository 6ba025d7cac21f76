/*
 * Checks that the exit screen finishes itself once the main looper has run, and how DBManager
 * keeps level rows and infinity scores in game.db, reading scores into GameParams.scoreMap as
 * id_score strings, highest first and at most four.
 */
package com.soltara.FruitsLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.soltara.FruitsLink.sqlite.DBManager;
import com.soltara.FruitsLink.util.GameParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ExitAndDatabaseTest {

	@Test
	public void exitScreenFinishesWhenNoAdComes() throws Exception {
		Host.prepare();
		Context context = RuntimeEnvironment.getApplication();
		ComponentName exit = new ComponentName(context, ActivityMyExit.class);
		// Throws if the exit screen is not declared in the manifest, so the test fails before
		// building it.
		context.getPackageManager().getActivityInfo(exit, 0);
		Activity activity = Robolectric.buildActivity(ActivityMyExit.class, new Intent().setComponent(exit))
				.setup().get();
		// Runs what the screen posted while starting; by then it must be finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void levelRowsAreReadBackWithTheHundredRule() {
		DBManager db = new DBManager(App.getInstance());
		assertTrue(App.getInstance().getDatabasePath("game.db").exists());
		// The arguments are model, level, stars and lock.
		db.insert("Arcade", 3, 2, 0);
		assertEquals(2, db.queryStars("Arcade", "3"));
		assertTrue(db.isExist("Arcade", "3", 0));
		assertFalse(db.isLock("Arcade", "3"));

		// A stars value of 100 reads back as no stars and as no row, while the lock still reads as
		// set.
		db.insert("classics", 5, 100, 1);
		assertEquals(0, db.queryStars("classics", "5"));
		assertFalse(db.isExist("classics", "5", 0));
		assertTrue(db.isLock("classics", "5"));

		// A level with no row gives zero stars, not existing and not locked.
		assertEquals(0, db.queryStars("Arcade", "4"));
		assertFalse(db.isExist("Arcade", "4", 0));
		assertFalse(db.isLock("Arcade", "4"));

		// The where clause picks the row by model and level, and its stars become 3.
		db.upDate("Arcade", 3, 3, "model=? and level=?", new String[] { "Arcade", "3" });
		assertEquals(3, db.queryStars("Arcade", "3"));
	}

	@Test
	public void scoresComeBackHighestFirstFourAtMost() {
		DBManager db = new DBManager(App.getInstance());
		// The new rows come back as ids 5 and 6, and the list is cut to four entries, ending with
		// a zero score.
		db.insert(70);
		db.insert(5);
		db.queryScore();
		HashMap<Integer, String> scores = GameParams.getInstance().scoreMap;
		assertEquals(4, scores.size());
		assertEquals("5_70", scores.get(0));
		assertEquals("6_5", scores.get(1));
		assertTrue(scores.get(3).endsWith("_0"));

		// Raising row 6 to 90 moves it ahead of row 5's 70.
		db.upDate(6, 90);
		db.queryScore();
		assertEquals("6_90", scores.get(0));
		assertEquals("5_70", scores.get(1));

		// Level rows are never scores, however few scores there are.
		SQLiteDatabase table = App.getInstance().openOrCreateDatabase("game.db", Context.MODE_PRIVATE, null);
		// With every infinity row gone, one score and one level row remain, and only the score is
		// read.
		table.delete("game_info", "model=?", new String[] { "infinity" });
		table.close();
		db.insert("Arcade", 3, 2, 0);
		db.insert(40);
		db.queryScore();
		assertEquals(1, scores.size());
	}
}
