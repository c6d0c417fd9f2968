/*
 * Runs a tap-counting game round: the first touch while GETTINGREADY starts a Countdown and two
 * background tasks, and each later touch while PLAYING adds a point and moves the hand image to
 * the finger. One random bug at a time is shown through a chain of tasks: checkIfBug waits for
 * bugInScreen, buscarOtroBug adds a bug whose tap changes the score or passes a time change to the
 * countdown, desapareceBug removes it after about a second, and hacerDesaparecer restarts the wait
 * while still PLAYING. checkIfFinished spins until the shared static estado becomes FINISHED, then
 * shows the end screen, records achievements and the score, and counts finished games in
 * SharedPreferences to decide when to show a rating dialog or an interstitial ad. Achievement
 * flags live in AccomplishmentsOutbox, which stores them locally with an encrypted best score and
 * is flushed to Play Games when signed in.
 */
package com.valvotec.taptify;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.Random;

/**
 * Game state is shared between the main thread and AsyncTasks through fields of this activity;
 * every view change from a task happens in onPostExecute, which runs on the main thread.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends BaseGameActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * snd plays the bug-tap sample whose id is in beep, and salida plays the end-of-round sample
	 * whose id is in out.
	 */
	SoundManager snd;
	SoundManager salida;
	/**
	 * Polled by checkIfBug on a pool thread; this class sets it to false at round start and
	 * whenever a bug is removed, and it is public and static.
	 */
	public static boolean bugInScreen = false;
	ImageView hand;
	/**
	 * Created anew on each round's first touch; the bug click handlers pass time changes to it.
	 */
	private Countdown countdown;
	ImageView mariquita;
	int beep;
	int out;
	public enum State
	{
		GETTINGREADY,PLAYING,FINISHED;
	}
	
	/**
	 * Holds only the latest checkIfBug, because hacerDesaparecer replaces it each time, so the
	 * round-end code can cancel the one that is waiting.
	 */
	checkIfBug bug;
	private Vibrator vibrator;
	TextView getReady;
	/**
	 * Volatile because checkIfFinished reads it in a loop on a pool thread; without it a write
	 * from the main thread might not be seen by that loop.
	 */
	public static volatile State estado;
	/**
	 * Fade-in from alpha 0 to 1, given a 1500 ms duration in onCreate and started on fade when a
	 * round ends.
	 */
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	LinearLayout fade;
	Typeface type;
	TextView points,playagain,record;
	/**
	 * Score of the current round; loadLocal also overwrites it with the stored best score after
	 * sign-in.
	 */
	int numPuntos = 0;
	/**
	 * Bugs tapped in the current round; pushAccomplishments sends it as achievement increments and
	 * it is reset to 0 at round end.
	 */
	int mariquitasMatadas = 0;
	
	SharedPreferences prefs;
	
	//presentes en el fichero
	boolean recordar;
    SharedPreferences.Editor editor;
    /**
     * Encrypts and decrypts the best score string kept under the "mP" key.
     */
    JEncript cript;
//*******************************************************************************************INICIO PLAY SERVICES & ADMOB*******************************************************************************************//
    GoogleApiClient mGoogleClient;
    private InterstitialAd interstitial;
    AdRequest adRequest;
//*******************************************************************************************FIN PLAY SERVICES & ADMOB*******************************************************************************************//

	
	//*******************************************************************************************INICIO ACHIEVEMENTS*******************************************************************************************//
		AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();
//*******************************************************************************************FIN ACHIEVEMENTS*******************************************************************************************//

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// bloqueamos la pantalla en vertical siempre
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Quitar la barra de título
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature request above must come before setContentView, which Android enforces
		// by throwing otherwise.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Keeps the screen on while the game is open.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		type = Typeface.createFromAsset(this.getAssets(), "fonts/font2.ttf");
		getReady = (TextView)findViewById(R.id.getReady);
		getReady.setTextColor(Color.WHITE);
		getReady.setTypeface(type);
		in.setDuration(1500);
		// This preferences file holds recordar, numPartidas, the encrypted best score and the
		// achievement flags; the single editor is shared by every write in this class, and each
		// batch ends with commit.
		prefs = getSharedPreferences("TaptifySharedPrefs", Context.MODE_PRIVATE);
	    editor = prefs.edit();
		recordar = prefs.getBoolean("recordar", true);
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.animationhand);
		hand = (ImageView) findViewById(R.id.imageViewHand);
		hand.setBackgroundResource(R.drawable.movementhand);
		// Starting through post defers the frame animation until the view's message queue runs,
		// after onCreate has returned.
		final AnimationDrawable loadingAnimation = (AnimationDrawable)hand.getBackground();
		hand.post(new Runnable()
		{
		    public void run()
		    {
		        loadingAnimation.start();
		    }
		});
		fade = (LinearLayout)findViewById(R.id.layoutfade);
		fade.setAnimation(anim);
		
		points = (TextView)findViewById(R.id.points);
		points.setTextColor(Color.WHITE);
		points.setTypeface(type);
		points.setTextSize(56);
		
		playagain = (TextView)findViewById(R.id.playAgain);
		playagain.setTextColor(Color.WHITE);
		playagain.setTypeface(type);
		playagain.setTextSize(65);
		
		record = (TextView)findViewById(R.id.record);
		record.setTextColor(Color.WHITE);
		record.setTypeface(type);
		record.setTextSize(65);

		snd = new SoundManager(getApplicationContext());
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		// beep is the sample id that every bug click handler plays.
		beep = snd.load(R.raw.bug); 
		//-------------------------------------------//
		salida = new SoundManager(getApplicationContext());
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		out = salida.load(R.raw.end);
	    //-----------------------------------------------Dialogo para preguntar si quiere valorar la App-------------------------------------------------------------------------------&
	    dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Taptify");
        dialogo1.setIcon(R.drawable.ic_launcher);
        dialogo1.setMessage("Would you like to rate this app? :)");
        // Not cancelable, so the back key can't dismiss it; one of the three buttons must decide
        // what happens to later prompts.
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialogo1, int id)
            {
            	final String appPackageName = getPackageName(); // packagename de la app

				try{
				    // The market scheme opens the store app; when no activity handles it,
				    // ActivityNotFoundException falls back to the store's web page.
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				// Yes and Never both store recordar as false, while numPartidas keeps counting for
				// the ad logic.
				editor.putBoolean("recordar", false);
                editor.commit();
		        
            }
        });
 
        dialogo1.setNegativeButton("Never", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogo1, int id)
            {
            	editor.putBoolean("recordar", false);
                editor.commit();
            }
        });

        dialogo1.setNeutralButton("Later", new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int which) 
        	{
				// Later resets numPartidas to 0; the prompt fires only at exactly 20 finished
				// games, so it comes back after another 20.
				editor.putInt("numPartidas", 0);
                editor.commit();
			}
		});
	//-------------------------------------------------CIFRADO----------------------------------------------------------------
		cript = new JEncript();
		//Cargo el interstitial
		cargarIntersticial();
		// Starting in GETTINGREADY makes the first touch start a round.
		estado = State.GETTINGREADY;
	}
	//-----------------------------------------FIN 0NCREATE------------------------------------------------------------------------------------------------------------------
	AlertDialog.Builder dialogo1;

	//-------------------------------------FUNCINTERSTICIAL
	public void displayInterstitial() 
	{
		// When no ad has finished loading, nothing is shown; checkIfFinished requests a fresh one
		// right after this call.
		if (interstitial.isLoaded()) 
		{
			interstitial.show();
		}
	}
	//----FUNCION PARA CARGAR RDENUEVO EL INTERSTICIAL
	public void cargarIntersticial() 
	{
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		// Each call builds a new InterstitialAd that replaces the previous one; loading is
		// asynchronous, so isLoaded can be false for a while afterwards.
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    // Create ad request.
	    adRequest = new AdRequest.Builder().build();
	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);

	}
	@Override
	public void onStart() 
	{
	  super.onStart();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		 // A press starts a round in GETTINGREADY or scores one point in PLAYING; touches consumed
		 // by a child view, such as a bug with its click listener, don't reach this method.
		 if(event.getAction() == MotionEvent.ACTION_DOWN) 
		 {
			 if(estado.equals(State.GETTINGREADY))
			 {
				 bugInScreen = false;
				 // The starting touch counts too: the score is cleared and then incremented to 1.
				 numPuntos = 0;
				 estado = State.PLAYING;
				 points.setVisibility(View.VISIBLE);
				 countdown = new Countdown(this, getReady, 0, 10); 
				 countdown.start();
				 // Places the hand so its bottom-right corner is at the finger: a touch at (500,
				 // 800) with a 100×150 hand puts it at (400, 650).
				 hand.setX(event.getX() - hand.getWidth());
				 hand.setY(event.getY() - hand.getHeight());
				 numPuntos ++;
				 points.setText(""+numPuntos);
				 checkIfFinished asy = new checkIfFinished();
				 // Both tasks loop until a condition holds, so they run on the thread pool; on the
				 // default serial executor the first would keep the second from ever starting.
				 asy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				 bug = new checkIfBug();
				 bug.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			 }
			 else if(estado.equals(State.PLAYING))
			 {
				 
				 hand.setX(event.getX() - hand.getWidth());
				 hand.setY(event.getY() - hand.getHeight());
				 numPuntos ++;
				 points.setText(""+numPuntos);
			 }
		 }
		 // Moving only drags the hand, in any state, and scores nothing.
		 if(event.getAction() == MotionEvent.ACTION_MOVE) 
		 {
			 hand.setX(event.getX() - hand.getWidth());
			 hand.setY(event.getY() - hand.getHeight());
		 }
	    return super.onTouchEvent(event);
	}
	//jugarotravez
	public void jugarOtraVez(View v)
	{
		// Back to GETTINGREADY so the next touch starts a round; the score is cleared by that
		// touch, not here.
		estado = State.GETTINGREADY;
		playagain.setVisibility(View.INVISIBLE);
		record.setVisibility(View.INVISIBLE);
		getReady.setText(R.string.getready);
		points.setVisibility(View.INVISIBLE);
		Button sign = (Button)findViewById(R.id.iniciar);
		sign.setVisibility(View.INVISIBLE);
	}
	/**
	 * Each call creates a new ImageView and stores it in mariquita, so hacerDesaparecer removes
	 * only the latest bug.
	 */
	public void buscarOtroBug()
	{
		mariquita = new ImageView(this);
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int ancho = display.getWidth();
		int alto = display.getHeight();
		Random rnd = new Random();
		// Gives 0 to 10, one branch each; branches 6 and 7 both add 10 points, so that effect has
		// a 2/11 chance and each other effect 1/11.
		int efecto = rnd.nextInt(11);
		
		if(efecto == 0)
		{
			mariquita.setBackgroundResource(R.drawable.b2);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// Branches 1, 4 and 5 pass 5000, -2000 and -5000 to the same method.
					countdown.addSeconds(2000);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 1)
		{
			mariquita.setBackgroundResource(R.drawable.b5);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					countdown.addSeconds(5000);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 2)
		{
			mariquita.setBackgroundResource(R.drawable.bd2);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// Integer division truncates toward zero: 7 becomes 3, and -7 becomes -3.
					numPuntos = numPuntos / 2;
					points.setText(""+numPuntos);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 3)
		{
			mariquita.setBackgroundResource(R.drawable.bd5);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// 12 becomes 2; any score from -4 to 4 becomes 0.
					numPuntos = numPuntos / 5;
					points.setText(""+numPuntos);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 4)
		{
			mariquita.setBackgroundResource(R.drawable.bm2);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					countdown.addSeconds(-2000);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 5)
		{
			mariquita.setBackgroundResource(R.drawable.bm5);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					countdown.addSeconds(-5000);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 6)
		{
			mariquita.setBackgroundResource(R.drawable.b10p);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					numPuntos+=10;
					points.setText(""+numPuntos);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 7)
		{
			mariquita.setBackgroundResource(R.drawable.b10p);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					numPuntos+=10;
					points.setText(""+numPuntos);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 8)
		{
			mariquita.setBackgroundResource(R.drawable.b20p);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					numPuntos+=20;
					points.setText(""+numPuntos);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 9)
		{
			mariquita.setBackgroundResource(R.drawable.m10p);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// Can drive the score below zero, which checkForAchievements flags as
					// negativeNumber.
					numPuntos-=10;
					points.setText(""+numPuntos);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		else if(efecto == 10)
		{
			mariquita.setBackgroundResource(R.drawable.m20p);
			mariquita.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					numPuntos-=20;
					points.setText(""+numPuntos);
					snd.play(beep);
					mariquitasMatadas ++;
				}
			});
		}
		// x falls in 0..ancho-101, so a 1080-pixel-wide display gives 0..979; nextInt throws
		// IllegalArgumentException if ancho is 100 or less.
		mariquita.setX(rnd.nextInt(ancho-100));//para que no se salga del ancho de la pantalla
		// y falls in 100..alto-101, so a 1920-pixel-tall display gives 100..1819.
		mariquita.setY(rnd.nextInt(alto-200)+100);
		Log.w("x, y", mariquita.getX()+" "+mariquita.getY());
		Log.w("alto, ancho", alto+" "+ancho);
		mariquita.setRotation(rnd.nextInt(360));
		
		RelativeLayout  principal = (RelativeLayout)findViewById(R.id.layoutprincipal);
		principal.addView(mariquita);
		desapareceBug desaparece = new desapareceBug();
		// Runs on the serial executor, which is free because both looping tasks use the thread
		// pool.
		desaparece.execute();
	}
	/**
	 * Removes the current bug and clears the flag; a new checkIfBug starts only while PLAYING, so
	 * at round end the chain stops.
	 */
	public void hacerDesaparecer()
	{
		RelativeLayout  principal = (RelativeLayout)findViewById(R.id.layoutprincipal);
		principal.removeView(mariquita);
		bugInScreen = false;
		//si estamos jugando
		if(!estado.equals(State.FINISHED) && !estado.equals(State.GETTINGREADY))
		{
			bug = new checkIfBug();
			bug.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void iniciarSesion(View v)
	{
		// Sign-in may complete after this method returns; when it does, onSignInSucceeded shows
		// the same views if the round is FINISHED.
		if(!isSignedIn())
			beginUserInitiatedSignIn();
		if (isSignedIn()) 
		{
			record.setVisibility(View.VISIBLE);
			Button sign = (Button)findViewById(R.id.iniciar);
			sign.setVisibility(View.GONE);
		}
	}
	public void verRecord(View v)
	{
		if(isSignedIn())
		{
			Log.w("TAG", "entra");
			// Needs the mGoogleClient built in onSignInSucceeded.
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleClient,
					getString(R.string.leaderboard_highscores)), 1);
		}
		
	}
	@Override
	public void onSignInFailed() {
		
	}

	@Override
	public void onSignInSucceeded() 
	{
		Player p = getGamesClient().getCurrentPlayer();

        String displayName;
        if (p == null) {
            Log.w("TAG", "mGamesClient.getCurrentPlayer() is NULL!");
            // Logged in place of a name when no current player is returned.
            displayName = "???";
        } else {
            displayName = p.getDisplayName();
        }
        Log.w("TAG", displayName);
		
        // On the end screen, swaps the sign-in button for the leaderboard button.
        if(estado.equals(State.FINISHED))
		{
			
			Button sign = (Button)findViewById(R.id.iniciar);
			if (isSignedIn()) 
			{
				record.setVisibility(View.VISIBLE);
				sign.setVisibility(View.GONE);
			}
		}
        if (mGoogleClient != null)
        {
            // The previous client is disconnected before being replaced, so repeated sign-ins
            // don't leave older clients connected.
            mGoogleClient.disconnect();
        }
        mGoogleClient = new GoogleApiClient.Builder(this,this,this)
		.addApi(Games.API)
		.addScope(Games.SCOPE_GAMES).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).build();
        
		 mGoogleClient.connect();
		 // loadLocal sets numPuntos to the stored best score and restores pending flags;
		 // pushAccomplishments then unlocks those flags, submits that best score and also adds 1
		 // to each games achievement.
		 mOutbox.loadLocal(this);
		 pushAccomplishments();	
	}
	/**
	 * Runs at round end on the final score and only sets flags: 0, 1, 10 and 1991 need an exact
	 * match, larger thresholds use >=, so 1000 sets both points100 and points1000.
	 */
	void checkForAchievements() 
	{
        // Check if each condition is met; if so, mark the corresponding
        // achievement in the outbox.
        if (numPuntos == 1) 
        {
            mOutbox.tap1 = true;
        }
        if (numPuntos == 0) 
        {
            mOutbox.points0 = true;
        }
        if (numPuntos == 10) 
        {
            mOutbox.points10 = true;
        }
        if (numPuntos >= 100) 
        {
            mOutbox.points100 = true;
        }
        if (numPuntos >= 1000) 
        {
            mOutbox.points1000 = true;
        }
        if (numPuntos >= 1000000) 
        {
            mOutbox.points1000000 = true;
        }
        if (numPuntos >= 10000000) 
        {
            mOutbox.points10000000 = true;
        }
        if (numPuntos >= 100000000)
        {
            mOutbox.points100000000 = true;
        }
        if(isPrime(numPuntos))
        {
        	mOutbox.prime = true;
        }
        if(numPuntos < 0)
        {
        	mOutbox.negativeNumber = true;
        }
        if(numPuntos == 1991)
        {
        	mOutbox.points1991 = true;
        }
        // Incremented here but not stored by saveLocal or sent by pushAccomplishments.
        mOutbox.mBoredSteps++;
    }
	void pushAccomplishments() 
	{
		// Offline, the flags are only saved, so they stay set and are unlocked after the next
		// sign-in.
		if (!isSignedIn()) 
		{
            // can't push to the cloud, so save locally
            mOutbox.saveLocal(this);
            return;
        }
        if (mOutbox.tap1) 
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_1_tap));
            // Each flag is cleared once unlocked, so saveLocal writes false and it isn't sent
            // again.
            mOutbox.tap1 = false;
        }
        if (mOutbox.points0) 
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_are_you_that_bad));
            mOutbox.points0= false;
        }
        if (mOutbox.points10) 
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_10_points));
            mOutbox.points10 = false;
        }
        if (mOutbox.points100) 
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_not_bad_100_points));
            mOutbox.points100 = false;
        }
        if (mOutbox.points1000) 
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_wow_you_are_improving));
            mOutbox.points1000 = false;
        }
        if (mOutbox.points1000000) 
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_hello_superman_thats_incredible));
            mOutbox.points1000000 = false;
        }
        if (mOutbox.points10000000) 
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_10_000_000_are_you_kidding_me));
            mOutbox.points10000000 = false;
        }
        if (mOutbox.points100000000)
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_cheater));
            mOutbox.points100000000 = false;
        }
        if (mOutbox.prime)
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_prime_number));
            mOutbox.prime = false;
        }
        if (mOutbox.negativeNumber)
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_how_is_that_possible));
            mOutbox.negativeNumber = false;
        }
        if (mOutbox.points1991)
        {
            getGamesClient().unlockAchievement(getString(R.string.achievement_1991_good_year_eh));
            mOutbox.points1991 = false;
        }
        // The single-bug achievement needs exactly one bug tapped in this round.
        if(mariquitasMatadas == 1)
        	getGamesClient().unlockAchievement(getString(R.string.achievement_1_ladybug));
        if(mariquitasMatadas > 0)
        {
        	// The incremental bug achievements all receive this round's count, such as 3 added to
        	// each when three bugs were tapped.
        	getGamesClient().incrementAchievement(getString(R.string.achievement_10_ladybugs), mariquitasMatadas);
        	getGamesClient().incrementAchievement(getString(R.string.achievement_100_ladybugs), mariquitasMatadas);
        	getGamesClient().incrementAchievement(getString(R.string.achievement_1000_ladybugs), mariquitasMatadas);
        }
        // Each push counts as one game for every games achievement.
        getGamesClient().incrementAchievement(getString(R.string.achievement_5_games), 1);
        getGamesClient().incrementAchievement(getString(R.string.achievement_10_games), 1);
        getGamesClient().incrementAchievement(getString(R.string.achievement_50_games), 1);
        getGamesClient().incrementAchievement(getString(R.string.achievement_100_games), 1);
        
        // Submits the current score; saveLocal then also stores it as the best score if it is
        // higher.
        getGamesClient().submitScore(getString(R.string.leaderboard_highscores), numPuntos);
        // save to local storage as well
        mOutbox.saveLocal(this);
    }

	/**
	 * Trial division from 2 to n/2: 0, 1 and negatives give false; 2 and 3 skip the loop and give
	 * true; for 9 the loop tries 2, 3, 4 and returns false at 3.
	 */
	boolean isPrime(int n) 
	{
		if(n == 0 || n ==1 || n<0)
			return false;
		for (int i = 2; i <= n/2; i++)
	       if (n % i == 0)
	          return false;
	    return true;     
	}
	/**
	 * Uses the activity's prefs, editor, cript and numPuntos directly; the boolean fields mirror
	 * the preference keys of the same names.
	 */
	class AccomplishmentsOutbox 
	{
	        boolean tap1 = false;
	        boolean points0 = false;
	        boolean points10= false;
	        boolean points100 = false;
	        boolean points1000 = false;
	        boolean points1000000 = false;
	        boolean points10000000 = false;
	        boolean points100000000 = false;
	        boolean prime = false;
	        boolean points1991 = false;
	        boolean negativeNumber = false;
	        boolean games5 = false;
	        boolean games10 = false;
	        boolean games50 = false;
	        boolean games100 = false;
	        int mBoredSteps = 0;
	
	        public void saveLocal(Context ctx) 
	        {
	        	// The best score is stored encrypted under "mP", with "A" as the default when
	        	// absent; it is replaced only when numPuntos is larger, and parseInt throws
	        	// NumberFormatException if the decrypted text is not a decimal integer.
	        	if(Integer.parseInt(cript.decrypt(prefs.getString("mP", "A")))<numPuntos)
	        		editor.putString("mP",cript.encrypt(""+numPuntos));
	            
	            editor.putBoolean("tap1", tap1);
	            editor.putBoolean("points0", points0);
	            editor.putBoolean("points10", points10);
	            editor.putBoolean("points100", points100);
	            editor.putBoolean("points1000", points1000);
	            editor.putBoolean("points1000000", points1000000);
	            editor.putBoolean("points10000000", points10000000);
	            editor.putBoolean("points100000000", points100000000);
	            editor.putBoolean("prime", prime);
	            editor.putBoolean("points1991", points1991);
	            editor.putBoolean("negativeNumber", negativeNumber);
	            editor.putBoolean("games5", games5);
	            editor.putBoolean("games10", games10);
	            editor.putBoolean("games50", games50);
	            editor.putBoolean("games100", games100);
	            

	            // commit writes to storage synchronously before returning.
	            editor.commit();
	        }
	
	        public void loadLocal(Context ctx) 
	        {
	        	// Replaces the live score with the stored best score.
	        	numPuntos =Integer.parseInt(cript.decrypt(prefs.getString("mP", "A")));
	            tap1 = prefs.getBoolean("tap1", false);
	            points0=prefs.getBoolean("points0", false);
	            points10 = prefs.getBoolean("points10", false);
	            points100 = prefs.getBoolean("points100", false);
	            points1000 = prefs.getBoolean("points1000", false);
	            points1000000 = prefs.getBoolean("points1000000", false);
	            points10000000=prefs.getBoolean("points10000000", false);
	            points100000000=prefs.getBoolean("points100000000", false);
	            prime = prefs.getBoolean("prime", false);
	            points1991 = prefs.getBoolean("points1991", false);
	            negativeNumber = prefs.getBoolean("negativeNumber", false);
	            games5=prefs.getBoolean("games5", false);
	            games10 = prefs.getBoolean("games10", false);
	            games50 = prefs.getBoolean("games50", false);
	            games100 = prefs.getBoolean("games100", false);
	        }

	  }
	@Override
	protected void onDestroy()
	{
		// Null until the first successful sign-in builds a client.
		if (mGoogleClient != null)
		{
			mGoogleClient.disconnect();
		}
		super.onDestroy();
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	@Override
	public void onConnected(Bundle arg0)
	{
		
	}
	@Override
	public void onConnectionSuspended(int arg0) 
	{
		
	}

    
	//-----------------------------CLASE ASINCRONA PARA ARANCAR OTRO HILO (es una clase imbricada)--------------------------------
	public class checkIfBug extends AsyncTask<String, String, String> 
	{
		/**
		 * Spins until bugInScreen is true or the task is cancelled; after cancel(true), AsyncTask
		 * calls onCancelled instead of onPostExecute, so a cancelled waiter never adds a bug.
		 */
		@Override
		protected String doInBackground(String... params) 
		{
			// Bucle hasta que haya que sacar un bicho o se cancele la tarea
			while (!bugInScreen && !isCancelled())
			{

			}// fin while
			return ("");
		}// fin doInBackground

		@Override
		protected void onPostExecute(String result) 
		{
			Log.w("bug", "pantalla");
			// Runs on the main thread, so buscarOtroBug may add views.
			buscarOtroBug();
			
		}// fin onPostExecute
		@Override  
		protected void onCancelled() {
	    }
		
	}//FIN CLASE ASINCRONA
	public class desapareceBug extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			try {
				// Each bug stays on screen for about one second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return ("");
		}// fin doInBackground

		@Override
		protected void onPostExecute(String result) 
		{
			// Still runs after a round ends; hacerDesaparecer then removes the view and starts no
			// new waiter, because the state is not PLAYING.
			hacerDesaparecer();
			
		}// fin onPostExecute
		
		
	}//FIN CLASE ASINCRONA
	
	public class checkIfFinished extends AsyncTask<String, String, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			// Bucle para saber que ha acabado el temporizador
			while (!estado.equals(State.FINISHED))
			{

			}// fin while
			return ("ok");
		}// fin doInBackground

		@Override
		protected void onPostExecute(String result) 
		{
			vibrator.vibrate(100);
			// Cancelling the waiting checkIfBug before removing the bug ends it without showing a
			// new bug, and hacerDesaparecer starts no replacement because the state is FINISHED.
			bug.cancel(true);//para que si se interrumpe en medio de la animación que se pare
			bug.cancel(true);
			if(bugInScreen)
				hacerDesaparecer();
			bug.cancel(true);
			playagain.setVisibility(View.VISIBLE);
			Button sign = (Button)findViewById(R.id.iniciar);
			// Signed-in players get the leaderboard button; others get the sign-in button instead.
			if (isSignedIn()) 
			{
				record.setVisibility(View.VISIBLE);
				sign.setVisibility(View.GONE);
			}
			else
			{
				record.setVisibility(View.GONE);
				sign.setVisibility(View.VISIBLE);
			}
			fade.startAnimation(in);
			salida.play(out);
			// The checks run before the push, so this round's flags are unlocked or saved in the
			// same pass.
			checkForAchievements();
			pushAccomplishments();
			// Cleared only after the push, which sends this round's count.
			mariquitasMatadas = 0;
			//Le aumento el contador de numPartidas en 1
			editor.putInt("numPartidas", prefs.getInt("numPartidas", 0)+1);
            editor.commit();
            // Fires only when the count is exactly 20 and the prompt is still enabled.
            if(recordar && prefs.getInt("numPartidas", 0)== 20)
        	{
            	dialogo1.show();

        	}
            // Every fifth finished game (5, 10, 15 and so on) shows a loaded ad, then requests the
            // next one.
            if(prefs.getInt("numPartidas", 0)%5 == 0)
        	{
            	displayInterstitial();
            	cargarIntersticial();
        	}
		}// fin onPostExecute
		
		
	}//FIN CLASE ASINCRONA
}//fin clase
