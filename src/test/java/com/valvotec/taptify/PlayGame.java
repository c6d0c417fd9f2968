package com.valvotec.taptify;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: Robolectric plays Android's part and starts MainActivity, then
 * one game is played as a user would (-Dtouches=N taps, a tap on each ladybug, the clock run to
 * the end, Play again). It prints the screen after each step and writes target/start.png,
 * target/game.png and target/end.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame
{
	private MainActivity app;
	private String shown = "";

	@Test
	public void play() throws Exception
	{
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
		show("start");
		screenshot("start");
		// Set with -Dtouches=N; the default is 30.
		int touches = Integer.getInteger("touches", 30);
		for (int i = 0; i < touches; i++)
		{
			// Spreads the taps over x 60..259 and y 120..369; i=1 taps (97, 173).
			touch(MotionEvent.ACTION_DOWN, 60 + (i * 37) % 200, 120 + (i * 53) % 250);
			touch(MotionEvent.ACTION_UP, 60 + (i * 37) % 200, 120 + (i * 53) % 250);
			step(100);
			show("touch " + (i + 1));
		}
		boolean shot = false;
		// Two minutes of real time at most, in case the game never ends.
		long limit = System.currentTimeMillis() + 120000;
		while (app.playagain.getVisibility() != View.VISIBLE && System.currentTimeMillis() < limit)
		{
			View bug = app.mariquita;
			if (bug != null && bug.getParent() != null && bug.isClickable())
			{
				if (!shot)
					screenshot("game");
				shot = true;
				bug.performClick();
				// Keeps a tapped ladybug from being tapped again while it lingers.
				bug.setClickable(false);
				show("ladybug tapped");
			}
			step(100);
			show("clock");
		}
		screenshot("end");
		app.playagain.performClick();
		show("play again");
	}

	private void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Goes through view dispatch, with current times, as a real touch would.
		app.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Runs the clock, then waits as long in real time, as the ladybugs live in real time, and lets
	 * the background tasks hand their results to the screen.
	 */
	private void step(long millis) throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// The same span in real time, which the ladybugs run on.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the screen when it changed. */
	private void show(String step)
	{
		String screen = String.format("time/text: %-24s score: %-6s %s%s%s",
				app.getReady.getText(), app.points.getVisibility() == View.VISIBLE ? app.points.getText() : "-",
				shown(app.playagain, "[Play again] "), shown(app.record, "[Leaderboard] "),
				shown(app.findViewById(R.id.iniciar), "[Sign in]"));
		// Prints only when the screen changed.
		if (!screen.equals(shown))
			System.out.println(String.format("%-15s %s", step, screen));
		shown = screen;
	}

	private static String shown(View v, String name)
	{
		return v.getVisibility() == View.VISIBLE ? name : "";
	}

	private void screenshot(String name) throws Exception
	{
		View root = app.getWindow().getDecorView();
		// NATIVE graphics mode is what makes draw() produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Throws FileNotFoundException when target/ does not exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/" + name + ".png");
	}
}
