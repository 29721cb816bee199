/*
 * Holds one shared set of game options, the loaded bitmaps and the last result, created on first
 * getInstance and read as package fields by the controller and splash screen.
 */
package com.dalmelia.baduk;

import android.graphics.Bitmap;

public class GameSettings {

	private static GameSettings instance;
	
	int boardSize = 13;
	int level     = 5;
	int computerPlays = 2;
	int handicap  = 0;	
	int handicapMode = 0;
	
	
	boolean showHints = true;
	boolean resignAllowed  = true;
	boolean boardReady;
	
	Bitmap panBitmap;
	Bitmap[] stoneBitmaps = new Bitmap[2];
	
	String result = "";
	
	public static GameSettings getInstance(){
		if (instance == null){
			instance = new GameSettings();
		}
		return instance;
	}
		
	/**
	 * Grows by a factor of 1.46 per level and equals 1 at level 8; level 5 gives about 0.32.
	 */
	public float getLevelScale(){
		return (float) Math.pow( 1.46, level - 8);
	}
	
	
}
