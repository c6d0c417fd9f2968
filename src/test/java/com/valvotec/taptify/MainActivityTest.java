/*
 * Robolectric tests that drive MainActivity through whole games by feeding it touch events and
 * advancing the main looper's clock, then check the screen, the stored preferences, the logged ad
 * calls and what the games client received. Each test starts from an activity built by launch().
 * The countdown moves only when a test calls idleFor on the main looper, while ladybugs come and
 * go through background tasks in real time, so the helpers alternate idleFor, Thread.sleep and
 * idle(). Every helper loop is bounded and ends in an assertion, so a game that stalls fails
 * instead of hanging.
 */
package com.valvotec.taptify;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.games.GamesClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity app;

	@Before
	public void launch()
	{
		// setup() takes the activity through create, start and resume, so every test begins on a
		// resumed screen waiting for a touch.
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// ---------------------------------------------------------------- playing

	@Test
	public void launchWaitsForATouch()
	{
		// Runs whatever start-up posted to the main looper before the checks.
		shadowOf(getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		assertTrue(app.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(app.getString(R.string.getready), app.getReady.getText().toString());
		assertEquals(app.type, app.getReady.getTypeface());
		assertTrue(((AnimationDrawable) app.hand.getBackground()).isRunning());
		assertTrue(app.beep > 0 && app.out > 0);
		// One "loadAd" log line means exactly one interstitial was requested at launch.
		assertEquals(1, count("InterstitialAd", "loadAd"));
		assertEquals(MainActivity.State.GETTINGREADY, MainActivity.estado);
		assertEquals(View.INVISIBLE, app.points.getVisibility());
	}

	@Test
	public void firstTouchStartsTheCountdown() throws Exception
	{
		// The first ACTION_DOWN both starts the game and counts as a tap, hence a score of "1".
		touch(MotionEvent.ACTION_DOWN, 200, 300);
		assertEquals(MainActivity.State.PLAYING, MainActivity.estado);
		assertEquals(View.VISIBLE, app.points.getVisibility());
		assertEquals("1", app.points.getText().toString());
		assertEquals("0:10", app.getReady.getText().toString());
		// The hand is placed with its right edge at the touch's x, so x is 200 minus its width.
		assertEquals(200 - app.hand.getWidth(), app.hand.getX(), 0);
		// Countdown rounds up: after 3500 ms, 6500 ms are left and (6500 + 999) / 1000 = 7, shown
		// as "0:07".
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("0:07", app.getReady.getText().toString());
		finishGame();
	}

	@Test
	public void eachTouchScoresAndTheHandFollows() throws Exception
	{
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_DOWN, 150, 120);
		// Only the three ACTION_DOWN events score; UP and MOVE do not, though MOVE still moves the
		// hand, whose bottom edge lands on y = 400.
		touch(MotionEvent.ACTION_UP, 150, 120);
		touch(MotionEvent.ACTION_DOWN, 160, 130);
		touch(MotionEvent.ACTION_MOVE, 250, 400);
		assertEquals("3", app.points.getText().toString());
		assertEquals(400 - app.hand.getHeight(), app.hand.getY(), 0);
		finishGame();
	}

	@Test
	public void ladybugsComeOneAtATimeAndCountWhenTapped() throws Exception
	{
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Runs the clock for at most 95 ticks of 100 ms, under the ten seconds of a game, waiting
		// for a ladybug.
		runClockUntil(this::bugShown);
		ImageView first = app.mariquita;
		assertEquals(app.findViewById(R.id.layoutprincipal), first.getParent());
		first.performClick();
		assertEquals(1, app.mariquitasMatadas);
		assertTrue(shadowOf(app.snd.pool).wasResourcePlayed(R.raw.bug));
		// Once tapped, the ladybug leaves the layout and bugInScreen falls back to false, so
		// another can come.
		waitFor(() -> !bugShown());
		assertFalse(MainActivity.bugInScreen);
		runClockUntil(this::bugShown);
		// Each ladybug is a new ImageView, not the old one shown again.
		assertNotSame(first, app.mariquita);
		finishGame();
	}

	@Test
	public void gameOverShowsTheEndScreenAndKeepsTheBestScore() throws Exception
	{
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		finishGame();
		// A game ends with a 100 ms vibration.
		assertEquals(100, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		assertEquals(View.VISIBLE, app.findViewById(R.id.iniciar).getVisibility());
		// Not signed in, so the leaderboard button stays hidden while sign-in is offered.
		assertEquals(View.GONE, app.record.getVisibility());
		assertEquals("0:00", app.getReady.getText().toString());
		assertFalse(bugShown());
		assertTrue(shadowOf(app.salida.pool).wasResourcePlayed(R.raw.end));
		// The best score is stored encrypted under "mP", and the one-tap flag is kept for a later
		// sign-in.
		assertEquals(new JEncript().encrypt("1"), app.prefs.getString("mP", "A"));
		assertTrue(app.prefs.getBoolean("tap1", false));
		assertEquals(1, app.prefs.getInt("numPartidas", 0));
		// The first game does not show the interstitial.
		assertEquals(0, count("InterstitialAd", "show"));
	}

	@Test
	public void playAgainWaitsForTheNextTouch() throws Exception
	{
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Two taps here, so the "1" after play again shows that the score restarts.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		finishGame();
		app.playagain.performClick();
		assertEquals(MainActivity.State.GETTINGREADY, MainActivity.estado);
		assertEquals(app.getString(R.string.getready), app.getReady.getText().toString());
		assertEquals(View.INVISIBLE, app.playagain.getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.iniciar).getVisibility());
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals("1", app.points.getText().toString());
		assertEquals("0:10", app.getReady.getText().toString());
		finishGame();
	}

	@Test
	public void signInSendsWhatWasKept() throws Exception
	{
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		finishGame();
		// Signing in sends what was kept: the one-tap unlock, the best score and one step of the
		// five-games achievement, then clears the flag.
		app.findViewById(R.id.iniciar).performClick();
		assertEquals(View.VISIBLE, app.record.getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.iniciar).getVisibility());
		GamesClient client = app.getGamesClient();
		assertTrue(client.unlocked.contains("achievement_1_tap"));
		assertEquals(Long.valueOf(1), client.scores.get("leaderboard_highscores"));
		assertEquals(Integer.valueOf(1), client.increments.get("achievement_5_games"));
		assertFalse(app.prefs.getBoolean("tap1", true));
	}

	@Test
	public void leaderboardOpensOnlyWhenSignedIn() throws Exception
	{
		// Before sign-in the leaderboard button starts nothing; afterwards it starts the
		// leaderboard screen for result with request code 1.
		app.record.performClick();
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		app.findViewById(R.id.iniciar).performClick();
		app.record.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals("leaderboard_highscores", started.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
	}

	@Test
	public void ratePromptAtTheTwentiethGame() throws Exception
	{
		// Neutral resets the game count to 0 without storing "recordar".
		AlertDialog dialog = playTwentiethGame();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, app.prefs.getInt("numPartidas", -1));
		assertFalse(app.prefs.contains("recordar"));

		app.playagain.performClick();
		// Negative stores "recordar" as false and opens nothing.
		playTwentiethGame().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(app.prefs.getBoolean("recordar", true));
		assertNull(shadowOf(app).getNextStartedActivity());

		app.playagain.performClick();
		// Positive opens the game's store page.
		playTwentiethGame().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.valvotec.taptify", store.getDataString());

		// A new activity with the preferences left by the answers above; reset() clears older
		// dialogs so the null check sees only this game's.
		launch();
		ShadowAlertDialog.reset();
		app.editor.putInt("numPartidas", 19).commit();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		finishGame();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void interstitialEveryFifthGame() throws Exception
	{
		// With 4 games kept this game is the fifth: one show, and a second loadAd beside the one
		// made at launch.
		app.editor.putInt("numPartidas", 4).commit();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		finishGame();
		assertEquals(1, count("InterstitialAd", "show"));
		assertEquals(2, count("InterstitialAd", "loadAd"));
	}

	@Test
	public void signedInGameEndPushesAchievementsAndScore() throws Exception
	{
		// Signing in first, so ten taps push the ten-points unlock and a score of 10 as soon as
		// the game ends.
		app.findViewById(R.id.iniciar).performClick();
		for (int i = 0; i < 10; i++)
			touch(MotionEvent.ACTION_DOWN, 100, 100);
		finishGame();
		GamesClient client = app.getGamesClient();
		assertTrue(client.unlocked.contains("achievement_10_points"));
		assertEquals(Long.valueOf(10), client.scores.get("leaderboard_highscores"));
		// increments holds the sum of every step sent for each id.
		assertEquals(Integer.valueOf(2), client.increments.get("achievement_100_games"));
		assertEquals(View.VISIBLE, app.record.getVisibility());
		assertEquals(new JEncript().encrypt("10"), app.prefs.getString("mP", "A"));
	}

	// ---------------------------------------------------------------- the rules behind the game

	@Test
	public void eachLadybugChangesTimeOrScoreByItsRule() throws Exception
	{
		// Drawable of each ladybug kind mapped to its effect: seconds changes the clock, score
		// transforms the points.
		Map<Integer, Integer> seconds = Map.of(R.drawable.b2, 2, R.drawable.b5, 5, R.drawable.bm2, -2, R.drawable.bm5, -5);
		Map<Integer, IntUnaryOperator> score = Map.of(R.drawable.bd2, n -> n / 2, R.drawable.bd5, n -> n / 5,
				R.drawable.b10p, n -> n + 10, R.drawable.b20p, n -> n + 20, R.drawable.m10p, n -> n - 10,
				R.drawable.m20p, n -> n - 20);
		// Seven points make halving (3) and a fifth (1) give values unlike the score itself.
		for (int i = 0; i < 7; i++)
			touch(MotionEvent.ACTION_DOWN, 100, 100);
		Set<Integer> seen = new HashSet<Integer>();
		while (MainActivity.estado != MainActivity.State.FINISHED)
		{
			MainActivity.bugInScreen = true; // what Countdown does at a random tick
			waitFor(this::bugShown);
			// A ladybug's kind is read from the resource its background was made from.
			int kind = shadowOf(app.mariquita.getBackground()).getCreatedFromResId();
			int time = shownSeconds();
			int points = Integer.parseInt(app.points.getText().toString());
			// A null delta marks a score kind. Before all ten are seen, a time kind is tapped only
			// if more than a second stays, so bm5 at 0:03 (3 - 5 = -2) is let go; after that only
			// penalties are tapped, to end the game.
			Integer delta = seconds.get(kind);
			// every kind is seen before a time penalty may end the game; the clock shown may lag
			// the true one by a tick, so a second's slack
			if (seen.size() < 10 ? delta == null || time + delta > 1 : delta != null && delta < 0)
			{
				app.mariquita.performClick();
				seen.add(kind);
				if (delta != null)
					assertEquals(Math.max(0, time + delta), shownSeconds(), 1);
				else
					assertEquals(score.get(kind).applyAsInt(points), Integer.parseInt(app.points.getText().toString()));
			}
			waitFor(() -> !bugShown());
			// Once all kinds are seen, jumps the clock to one second before the end, so 0:06 idles
			// 5 s.
			if (seen.size() == 10 && shownSeconds() > 1)
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(shownSeconds() - 1));
		}
		assertEquals(10, seen.size());
		assertEquals("0:00", app.getReady.getText().toString());
		finishGame();
	}

	@Test
	public void achievementsFollowTheScore() throws Exception
	{
		// A fresh outbox per call: only a score of 1 marks tap1, 0 marks points0, 99 marks
		// nothing, 97 prime and -7 negativeNumber.
		assertEquals("[tap1]", achievementsFor(1));
		assertEquals("[points0]", achievementsFor(0));
		assertEquals("[points10]", achievementsFor(10));
		assertEquals("[]", achievementsFor(99));
		assertEquals("[points100]", achievementsFor(100));
		assertEquals("[points100, points1000, points1991]", achievementsFor(1991));
		assertEquals("[points100, points1000, points1000000]", achievementsFor(1000000));
		assertEquals("[points100, points1000, points1000000, points10000000, points100000000]",
				achievementsFor(100000000));
		assertEquals("[prime]", achievementsFor(97));
		assertEquals("[negativeNumber]", achievementsFor(-7));
		assertEquals(1, app.mOutbox.mBoredSteps);
	}

	@Test
	public void primesAreThoseAboveOneWithNoDivisor()
	{
		// Zero, one and negatives are never prime.
		assertFalse(app.isPrime(0));
		assertFalse(app.isPrime(1));
		assertTrue(app.isPrime(2));
		assertFalse(app.isPrime(9));
		assertFalse(app.isPrime(-7));
		assertTrue(app.isPrime(7));
	}

	@Test
	public void onlyAHigherScoreReplacesTheBest()
	{
		// -5 leaves the stored "A"; 50 is saved, 20 does not replace it, and loadLocal reads back
		// 50.
		app.numPuntos = -5;
		app.mOutbox.saveLocal(app);
		assertEquals("A", app.prefs.getString("mP", "A"));
		app.numPuntos = 50;
		app.mOutbox.saveLocal(app);
		app.numPuntos = 20;
		app.mOutbox.saveLocal(app);
		app.mOutbox.loadLocal(app);
		assertEquals(50, app.numPuntos);
	}

	@Test
	public void encryptionRoundTripsEveryScore()
	{
		JEncript cript = new JEncript();
		assertEquals("0", cript.decrypt("A"));
		// Covers zero, a minus sign and the largest int; each is changed by encrypt and restored
		// by decrypt.
		for (String score : new String[] {"0", "1991", "-20", "2147483647"})
		{
			assertFalse(score.equals(cript.encrypt(score)));
			assertEquals(score, cript.decrypt(cript.encrypt(score)));
		}
	}

	// ---------------------------------------------------------------- helpers

	private void touch(int action, float x, float y)
	{
		// Calls onTouchEvent directly, so no view dispatch is involved, and the event times are 0.
		app.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private boolean bugShown()
	{
		// mariquita keeps the last ladybug after it leaves, so being on screen means still having
		// a parent.
		return app.mariquita != null && app.mariquita.getParent() != null;
	}

	private int shownSeconds()
	{
		// Parses "m:ss"; only valid while the label shows the clock, not the get-ready text.
		String[] time = app.getReady.getText().toString().split(":");
		return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	private static long count(String tag, String message)
	{
		// Prefix match, so "loadAd" and "show" count separate calls.
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(message)).count();
	}

	private String achievementsFor(int score) throws IllegalAccessException
	{
		// Reflection collects the names of the outbox's true boolean fields; the TreeSet sorts
		// them so the string compares reliably.
		app.mOutbox = app.new AccomplishmentsOutbox();
		app.numPuntos = score;
		app.checkForAchievements();
		Set<String> set = new TreeSet<String>();
		for (Field flag : MainActivity.AccomplishmentsOutbox.class.getDeclaredFields())
			if (flag.getType() == boolean.class && flag.getBoolean(app.mOutbox))
				set.add(flag.getName());
		return set.toString();
	}

	/** Lets the background tasks hand their results to the screen, for at most three seconds. */
	private void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// At most 300 rounds of 10 ms, about three seconds.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void runClockUntil(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 95 && !condition.getAsBoolean(); i++)
		{
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the clock to the end of the game, then lets a ladybug's last second run out. */
	private void finishGame() throws InterruptedException
	{
		// Up to 200 steps of 500 ms of clock, sleeping so background tasks can run meanwhile.
		for (int i = 0; i < 200 && app.playagain.getVisibility() != View.VISIBLE; i++)
		{
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(10);
		}
		// The serial executor runs tasks in order, so once this one counts down every task queued
		// before it is done, and idle() delivers their results.
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, app.playagain.getVisibility());
	}

	private AlertDialog playTwentiethGame() throws InterruptedException
	{
		// With 19 games kept, the game played here is the twentieth.
		app.editor.putInt("numPartidas", 19).commit();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		finishGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
