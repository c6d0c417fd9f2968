// Stand-in for BaseGameUtils' BaseGameActivity, which no registry here serves: a user's sign-in
// always succeeds at once, with no Google account or server behind it.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends Activity
{
	private final GamesClient gamesClient = new GamesClient();
	private boolean signedIn = false;

	public boolean isSignedIn()
	{
		return signedIn;
	}
	public void beginUserInitiatedSignIn()
	{
		// Succeeds synchronously; BaseGameUtils signs in asynchronously.
		signedIn = true;
		onSignInSucceeded();
	}
	public GamesClient getGamesClient()
	{
		return gamesClient;
	}
	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
