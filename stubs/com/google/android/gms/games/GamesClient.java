// Stand-in for the Play Games client: keeps and logs the achievements, counts and scores it is
// sent; no server is behind it.
package com.google.android.gms.games;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GamesClient
{
	private static final String TAG = "GamesClient";
	public final List<String> unlocked = new ArrayList<String>();
	public final Map<String, Integer> increments = new LinkedHashMap<String, Integer>();
	public final Map<String, Long> scores = new LinkedHashMap<String, Long>();

	public Player getCurrentPlayer()
	{
		return new Player("Player");
	}
	public void unlockAchievement(String id)
	{
		unlocked.add(id);
		Log.i(TAG, "unlockAchievement " + id);
	}
	public void incrementAchievement(String id, int numSteps)
	{
		Integer before = increments.get(id);
		increments.put(id, (before == null ? 0 : before) + numSteps);
		Log.i(TAG, "incrementAchievement " + id + " " + numSteps);
	}
	public void submitScore(String leaderboardId, long score)
	{
		// Last score wins here; Play Games leaderboards keep the best.
		scores.put(leaderboardId, score);
		Log.i(TAG, "submitScore " + leaderboardId + " " + score);
	}
}
