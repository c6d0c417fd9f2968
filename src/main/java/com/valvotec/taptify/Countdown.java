package com.valvotec.taptify;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.Random;

/**
 * The game's clock. It shows the time left in the TextView it is given, brings out ladybugs at
 * random moments while the time runs, and sets MainActivity.estado to FINISHED when it reaches
 * zero.
 */
public class Countdown implements Runnable
{
	private static final int TICK = 100;
	private final Handler handler;
	private final TextView texto;
	private final long duracion;
	private final Random rnd = new Random();
	private long fin;
	private boolean terminado = false;

	public Countdown(Context context, TextView texto, int minutos, int segundos)
	{
		handler = new Handler(context.getMainLooper());
		this.texto = texto;
		// Milliseconds. The 60L keeps the sum in long arithmetic, so 0 min 10 s gives 10000.
		duracion = (minutos * 60L + segundos) * 1000;
	}
	public void start()
	{
		// A fixed deadline means late ticks never add up, and addSeconds only has to move it.
		fin = SystemClock.uptimeMillis() + duracion;
		run();
	}
	/**
	 * Adds milliseconds to the time left, or takes them away when negative. Time that falls to
	 * zero or below ends the game.
	 */
	public void addSeconds(int milisegundos)
	{
		fin += milisegundos;
		mostrar();
	}
	public void run()
	{
		mostrar();
		if(terminado)
			return;
		// About one tick in ten brings out a ladybug, while none is on screen.
		if(!MainActivity.bugInScreen && rnd.nextInt(10) == 0)
			MainActivity.bugInScreen = true;
		// Reposts itself every 100 ms until the time is up.
		handler.postDelayed(this, TICK);
	}
	private void mostrar()
	{
		if(terminado)
			return;
		long restante = Math.max(0, fin - SystemClock.uptimeMillis());
		// Rounds up, so 6500 ms left shows 0:07 and 0:00 appears only once the time is truly over.
		long segundos = (restante + 999) / 1000;
		texto.setText(String.format("%d:%02d", segundos / 60, segundos % 60));
		if(restante == 0)
		{
			terminado = true;
			// Also drops a pending tick when addSeconds ends the game between ticks.
			handler.removeCallbacks(this);
			MainActivity.estado = MainActivity.State.FINISHED;
		}
	}
}
