package com.valvotec.taptify;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Loads short sounds from raw resources and plays them on the music stream.
 */
public class SoundManager
{
	/**
	 * Up to four sounds play at once; a fifth stops the lowest-priority one.
	 */
	final SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private final Context context;

	public SoundManager(Context context)
	{
		this.context = context;
	}
	public int load(int recurso)
	{
		return pool.load(context, recurso, 1);
	}
	public void play(int sonido)
	{
		// Full volume on both sides, no loop, normal speed.
		pool.play(sonido, 1, 1, 1, 0, 1);
	}
}
