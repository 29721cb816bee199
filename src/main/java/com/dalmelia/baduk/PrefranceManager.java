/*
 * Sets up process-wide state when the app starts: a sound manager, the "myGamePreferences" store
 * with one shared editor, a font from assets, multidex and mobile ads. The static getters and
 * setters each read or write one key in that store, and every setter commits synchronously. They
 * rely on onCreate having run, which Android does before any activity starts.
 */
package com.dalmelia.baduk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import board.gofree.baduk.gridmaster.R;

import com.google.android.gms.ads.MobileAds;

public class PrefranceManager extends Application 
{
	
	public static Typeface typeface;
	static SharedPreferences preferences;
	static SharedPreferences.Editor preferencesEditor;
	private static PrefranceManager instance;
	private static Context appContext;
	
	com.dalmelia.baduk.Utils.SoundManager soundManager;
	public void onCreate() 
	{
		super.onCreate();
		soundManager = new com.dalmelia.baduk.Utils.SoundManager(getApplicationContext());
		/* 환경설정 XML 을 읽어옵니다 ( myGamePreferences.xml 이 생성됩니다 ) */
		preferences = getSharedPreferences("myGamePreferences", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		instance = this;
		PrefranceManager.appContext = getApplicationContext();
		typeface = Typeface.createFromAsset(getAssets(), "TT0351M.TTF");
		
		androidx.multidex.MultiDex.install(this);
		MobileAds.initialize(this,  getResources().getString(R.string.APPID));	  
		
    }
	
	
	/**
	 * The key is spelled "Rateings" in both methods, so the stored value is found only under that
	 * spelling.
	 */
	public static boolean getRatings() 
	{		
		return preferences.getBoolean("Rateings", true);
	}		
	
	public static void setRatings(boolean onoff) 
	{
		preferencesEditor.putBoolean("Rateings", onoff);
		preferencesEditor.commit();		
	}
	
	public static boolean getGameSound() 
	{		
		return preferences.getBoolean("gamesound", true);
	}		
	
	public static void setGameSound(boolean onoff) 
	{
		preferencesEditor.putBoolean("gamesound", onoff);
		preferencesEditor.commit();		
	}
	
	public static boolean getGameMusic() 
	{		
		return preferences.getBoolean("gamemusic", true);
	}		
	
	public static void setGameMusic(boolean onoff) 
	{
		preferencesEditor.putBoolean("gamemusic", onoff);
		preferencesEditor.commit();		
	}
	
	public static boolean getVibration() 
	{		
		return preferences.getBoolean("vibration", true);
	}
	
	public static void setVibration(boolean onoff) 
	{
		preferencesEditor.putBoolean("vibration", onoff);
		preferencesEditor.commit();		
	}
	
	/**
	 * Handicaps and players are stored as indexes and read as 0 when never saved.
	 */
	public static int getHandicaps() 
	{		
		return preferences.getInt("handicaps", 0);
	}		
	
	public static void setHandicaps(int index) 
	{
		preferencesEditor.putInt("handicaps", index);
		preferencesEditor.commit();		
	}
	
	public static int getPlayers() 
	{		
		return preferences.getInt("Players", 0);
	}		
	
	public static void setPlayers(int index) 
	{
		preferencesEditor.putInt("Players", index);
		preferencesEditor.commit();		
	} 		
}
