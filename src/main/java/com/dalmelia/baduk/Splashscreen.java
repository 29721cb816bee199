/*
 * Shows the splash layout, records the display size in ScreenMetrics and starts the ad manager,
 * then 100 ms later runs a background task that decodes the board image and the two stone images
 * into the shared GameSettings. When the task ends it clears boardReady, sets assetsLoaded, opens
 * the home screen and closes itself; the back key does nothing meanwhile.
 */
package com.dalmelia.baduk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Window;

import board.gofree.baduk.gridmaster.R;

import java.io.IOException;
import java.io.InputStream;

public class Splashscreen extends Activity {

	GameSettings settings;
	Context context;

	

	/**
	 * doInBackground runs loadImages off the main thread and onPostExecute runs navigateHome on
	 * it, so the home screen opens only after all three bitmaps are stored.
	 */
	private class LoadAssetsTask extends AsyncTask 
	{
		protected Double doInBackground(Object[] params)
		{
			return loadImages((String[]) params);
		}
		
		protected void onPostExecute(Object result) 
		{
			navigateHome((Double)result);
		}
		
		//팬, 흑돌 백돌 로드
		protected Double loadImages(String... params) 
		{
					
			settings.panBitmap = loadBitmap("pan.png");
			// Index 0 is black and 1 is white.
			settings.stoneBitmaps[ 0 ] = loadBitmap("black.png");
			settings.stoneBitmaps[ 1 ] = loadBitmap("white.png");
			return null;	
		}
		

		

		protected void navigateHome(Double result) 
		{
			settings.boardReady = false;
			assetsLoaded = true;
			Intent intent = new Intent(context, Activity_Homescreen.class);
			startActivity(intent);
			finish();

			super.onPostExecute(result);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		settings = GameSettings.getInstance();

		
		setContentView(R.layout.logo);
		storeScreenSize();
				
		initAds();
		
		// Both assets and context are set before the delayed task can read them.
		assets = getAssets();
		context = this;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// General Assets
				new LoadAssetsTask().execute(new String[0]);				
			}
		}, 100);	
	}
	
	public void storeScreenSize(){
		Display display = getWindowManager().getDefaultDisplay();
		ScreenMetrics.width = display.getWidth();
		ScreenMetrics.height = display.getHeight();
	}	
	
	public void initAds(){
		com.dalmelia.baduk.Utils.AdManager.getInstance().init(getApplicationContext());
	}	
	
	public static boolean assetsLoaded;
	AssetManager assets;
	
	Bitmap loadBitmap(String filename) 
	{
		InputStream in = null;
		try 
		{
			in = assets.open(filename);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
						
			// BitmapFactory.decodeStream returns null for data it cannot decode; that case and a
			// failed open both end in the same RuntimeException naming the file.
			if (bitmap == null) 
			{
				throw new RuntimeException("Couldn't load bitmap from asset '"
						+ filename + "'");
			}

			return bitmap;
		} 
		catch (IOException e) 
		{
			throw new RuntimeException("Couldn't load bitmap from asset '"
					+ filename + "'");
		}
		finally
		{
			if (in != null) 
			{
				// The stream is closed on every path, and an error while closing is ignored.
				try 
				{
					in.close();
				} 
				catch (IOException e) 
				{
				}
			}
		}
	}	

	/**
	 * The empty body means the back key does nothing while the splash shows.
	 */
	@Override
	public void onBackPressed(){
		
	}

}
