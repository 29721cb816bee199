/*
 * Runs the Go board screen: it sizes a square board view, loads game settings from this activity's
 * private preferences into the shared GameSettings, and opens the setup screen for a result whose
 * code decides the first board action. Buttons, menu entries and the setup result hand work to
 * GameView by writing a number into gameView.pendingAction, and updateScoreboard, setCounting,
 * setThinking and the other small setters map game state onto labels, buttons and progress bars. A
 * result reaches the screen in two steps: setCounting(false) copies resultText into resultSummary,
 * and the next updateScoreboard picks a win or draw dialog from it and then resets it. onPause
 * writes the settings and a compact move history to preferences, onResume empties that history
 * again while the view still holds moves, and a menu entry can write the game as an SGF file to
 * external storage.
 */
package com.dalmelia.baduk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import board.gofree.baduk.gridmaster.R;

import com.google.android.gms.ads.InterstitialAd;
import com.dalmelia.baduk.Utils.AdManager;
import com.dalmelia.baduk.Utils.SoundManager;
import com.dalmelia.baduk.Utils.TypeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Implementing OnClickListener lets the four bottom buttons share the single onClick below; the
 * gear image and the dialog buttons use their own listeners.
 */
public class GameActivity extends Activity implements OnClickListener {
	
    Button setupButton;
	Button passButton;
	Button undoButton;
    Button settingsButton;
    
    
    ImageView computerAvatar;
    ImageView youAvatar;
    ImageView youPieceView;
    ImageView computerPieceView ;
    
	GameView gameView;
	GameSettings settings;
	Context context;
	
	FontTextView blackCountLabel;
	FontTextView whiteCountLabel;
	
	FontTextView playerOneLabel;
	FontTextView playerTwoLabel;
	FontTextView statusLabel;
	FontTextView infoLabel;
	ImageView settingsView;
	/**
	 * Status text for statusLabel. updateScoreboard calls equalsIgnoreCase on it, so it must be
	 * assigned before the first updateScoreboard call.
	 */
	String resultText;
	
    SharedPreferences prefs;
    int screenDensity;

	/**
	 * Used as a case label in onRequestPermissionsResult, which compiles only because it is a
	 * final int set from a constant. It links the request made from dialog 3 to its answer.
	 */
	final int permissionRequestCode=0x43;
	/**
	 * Sentinel that contains none of the phrases updateScoreboard looks for, so no result dialog
	 * appears until setCounting(false) replaces it with resultText.
	 */
	String resultSummary = "ww";
	
	ProgressBar progressBarOne,progressBarTwo;
	
	/**
	 * While true, the next press of any of the four buttons only clears this flag and refreshes
	 * the score, and that button's own action is dropped.
	 */
	boolean awaitingConfirm = false;
	
	/**
	 * Set by enableReview only while the board state is READY. It switches the first menu entry to
	 * the estimate label and is the condition for the save entry to do anything.
	 */
	boolean canReview = false;
	/**
	 * Nine counts. updateTerritoryLabels reads indices 1 and 2 for Black and 6 and 7 for White.
	 */
	int[] territoryCounts = new int[9];
	
	/**
	 * The two entries of menu dialog 0. onCreateDialog hands this array to the builder, and
	 * onPrepareDialog rewrites its text before each showing.
	 */
	CharSequence[] dialogOptions = new CharSequence[]{"",""};
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    
        setContentView(R.layout.gameviews);
        // The preference values read below are copied into this shared settings object before
        // openSetup runs.
        settings=GameSettings.getInstance();
        
        context = this;

            	// Without the board art the splash screen loads it, and this screen ends here.
            	if(settings.panBitmap ==null) {
                    Intent myIntent = new Intent(this,Splashscreen.class);
                    startActivity(myIntent);
                    finish();
                    return;
                }
		        
		        computerAvatar   =(ImageView) findViewById(R.id.iv_computer);
		        youAvatar        =(ImageView) findViewById(R.id.iv_you);
		             
		        settingsView = (ImageView) findViewById(R.id.btn_setting);
		        
		        // The gear image opens the sound, music and vibration dialog in place. The
		        // settingsButton in onClick opens the setup screen instead.
		        settingsView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						SoundManager.playClickSound();
						showSettingsDialog();
						
					}
				});
		       
		        youPieceView    =(ImageView) findViewById(R.id.iv_you_piece);
		        computerPieceView =(ImageView) findViewById(R.id.iv_comp_piece);
		        
		        
		        gameView = (GameView) findViewById(R.id.surf);
		        ViewGroup.LayoutParams params = gameView.getLayoutParams();
		        DisplayMetrics metrics = getResources().getDisplayMetrics ();
		        
		        
		         // Sizes the board as a square from the screen width. Example: 1080 x 1920 gives a
		         // ratio of 0.5625, so the scale stays 1.0 and each side is 1080 px; 1200 x 1600
		         // gives 0.75, which is above 0.65, so each side is 1200 * 0.85 = 1020 px.
		         float screenRatio = (float) metrics.widthPixels / metrics.heightPixels;
		         boolean tablet = isTabletScreen(); 
		         screenDensity = metrics.densityDpi; 
		         float scale = 1.0f;
		         if(screenRatio > 0.65) scale = 0.85f;
		     	 params.height = (int)(metrics.widthPixels*scale);
		     	 params.width  = params.height;
		     	 gameView.setLayoutParams(params);
		     	 ViewGroup.MarginLayoutParams marginParams =
		     	         (ViewGroup.MarginLayoutParams)gameView.getLayoutParams();
		     	 int topMargin =75;
		     	if(screenRatio <= 0.57  || (tablet && screenRatio <= 0.65) )
		     	     topMargin = 125;
		     	     
		     	marginParams.topMargin = (int) (topMargin*((float)screenDensity/DisplayMetrics.DENSITY_DEFAULT));
		     	 marginParams.topMargin = ScreenMetrics.percentOfHeight(21);
		     	 
		        setupButton =(Button) findViewById(R.id.button1);
		        setupButton.setOnClickListener(this);
		        
		        passButton =(Button) findViewById(R.id.button2);
		        passButton.setOnClickListener(this);
		        
		        undoButton =(Button) findViewById(R.id.button3);
		        undoButton.setOnClickListener(this);
		        
		        settingsButton =(Button) findViewById(R.id.button4);
		        settingsButton.setOnClickListener(this);
		        
		        // Pass and undo start unclickable. enableReview, setUndoEnabled and
		        // updateScoreboard turn them on later.
		        setButtonClickable(passButton, false);
		        setButtonClickable(undoButton,false);
		        
		        blackCountLabel =(FontTextView) findViewById(R.id.textView1);
		        whiteCountLabel =(FontTextView) findViewById(R.id.textView2);
		        
		        
		        playerOneLabel =(FontTextView) findViewById(R.id.textView3);
		        playerTwoLabel =(FontTextView) findViewById(R.id.textView4);
		        statusLabel =(FontTextView) findViewById(R.id.textView5);
		        infoLabel  = (FontTextView) findViewById(R.id.textView6);
		        progressBarOne =(ProgressBar) findViewById(R.id.ProgressBar01);
		        progressBarTwo =(ProgressBar) findViewById(R.id.ProgressBar02);
		      
		        // MODE_PRIVATE with getPreferences gives a preferences file private to this
		        // activity.
		        prefs =getPreferences(MODE_PRIVATE);
		        // The defaults apply on first run: a 13 board, settings.computerPlays 2, level 5,
		        // and no handicap.
		        settings.boardSize  = prefs.getInt("bsize", 13);
		        settings.computerPlays= prefs.getInt("complay", 2);
		        settings.level= prefs.getInt("blevel", 5);
		        settings.handicap= prefs.getInt("handi", 0);
		        settings.showHints=prefs.getBoolean("soundf", true);
		        settings.handicapMode= prefs.getInt("handik", 0);
		        
		        settings.resignAllowed=prefs.getBoolean("resignf", true);
		        	
		        // The setup screen opens on every creation, before the player uses the board. Its
		        // answer comes back in onActivityResult under request code 0.
		        openSetup();
     
       
    }
	
	
	/**
	 * Masks the size bits out of screenLayout. Large and xlarge count as a tablet; small, normal
	 * and undefined do not.
	 */
	public boolean isTabletScreen(){
		// Compute screen size
	    int screenSize = getResources().getConfiguration().screenLayout &
	    Configuration.SCREENLAYOUT_SIZE_MASK;

	    boolean isXLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	    boolean isLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;

	    return isLargeScreen || isXLargeScreen;
		
    }
	
	
	/**
	 * Changes only whether the button takes clicks, not how it looks. updateScoreboard also sets
	 * the alpha when it enables or disables pass and undo.
	 */
	void setButtonClickable(Button button, boolean value){
		button.setClickable(value);
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
       if(id==0) {
    	   dialogOptions[0] = " "+getString(canReview?R.string.estimate:R.string.read);
    	   dialogOptions[1] = " "+getString(R.string.save);
    	   
       }
    }
	
	public void showAd() {
		// random.nextInt(4) returns 0 to 3 and only 1 goes on, so about one call in four reaches
		// the ad code. An interstitial is shown only if one is already loaded, and on that same
		// path a new load is always requested, whether or not one was shown.
		Random random = new Random();
		int ranNum = random.nextInt(4);
		if(ranNum ==1) {
			AdManager adManager = AdManager.getInstance();
			InterstitialAd interstitialAd = adManager.getInterstitialAd();
			if(interstitialAd!=null) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
           }
			adManager.loadInterstitialAd(getApplicationContext());
        	    
		}		
    }
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		// One builder serves four dialog ids used with showDialog: 0 is the menu list, 1 the note
		// that no saved game exists, 2 the close confirmation and 3 the permission explanation.
		// Any other id yields a dialog with no content.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 if(id==0) {
				builder.setItems(
						dialogOptions,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								dialog.dismiss();
								// Entry 0 in the READY state checks the hist string that onPause
								// stored. If it is empty, dialog 1 appears; otherwise
								// pendingAction becomes 5 and review is enabled. In any other
								// state the entry only sets pendingAction 3.
								if(item==0) {
									if(gameView.board.state==GameController.GameState.READY) {
										if(prefs.getString("hist","").length()<1) showDialog(1);	
										else {
											gameView.pendingAction=5;
											enableReview();
										}
									}
									else
									    gameView.pendingAction=3;
								}
								else if(item==1) {
									// Entry 1 does nothing until canReview is set. Without write
									// permission, dialog 3 explains and requests it, and the save
									// then continues from onRequestPermissionsResult.
									if(canReview) {
										if(ContextCompat.checkSelfPermission(context,
								        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
											showDialog(3);
										else
									        saveNotation();
									}
								}
							}
						});
				 
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		          public void onCancel(DialogInterface dialog) {

		          }
		        });
				 
		 }
		 else if(id==1) {
			 builder.setTitle("").setMessage(getString(R.string.nosavegame))
		        
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			               
			           }
			       });
		 }
		 else if(id==2) {
			 builder.setTitle("").setMessage(
							getString(R.string.qclose))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Yes closes this activity at once; no only dismisses the
									// dialog.
									finish();
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.dismiss();

								}
							});
		 }
		 else if(id==3) {
			 builder.setTitle("Selective access").setMessage(
						"Device photo, media, file access: File access permission is required for Go notation storage..\n\nPlease allow the following permissions to save your notation:")
				.setPositiveButton("Next",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

								dialog.dismiss();
								  // This request code must match the case in
								  // onRequestPermissionsResult, or the grant never leads to
								  // saveNotation.
								  ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							}
						});
		 }
		 return builder.create();
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	    // Saves only when the first result is a grant. An empty result array, which a cancelled
	    // request delivers, or a denial ends with no save and no message.
	    switch (requestCode) {
	        case permissionRequestCode: {
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
	            	saveNotation();
	            }else {
	                return;
	            }
	        }
	    }
	}
    
	/**
	 * The back key leads here. The exit button does not finish the activity: it dismisses the
	 * dialog and reopens the setup screen for a result, so the player goes to a new game setup
	 * rather than out of the screen.
	 */
	public void showExitDialog(){
		final Dialog exitGameView  = new Dialog(this, R.style.GdxTheme);
		exitGameView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Opaque black with alpha 90 out of 255 gives the translucent dim behind the dialog; the
		// settings, win and draw dialogs use the same backdrop.
		ColorDrawable dim = new ColorDrawable(0xff000000);
		dim.setAlpha(90);
		exitGameView.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		exitGameView.getWindow().setBackgroundDrawable(dim);
		exitGameView.setContentView(R.layout.exitgamescreen); 
		exitGameView.setCancelable(true);
		
		ImageView cancelButton      = (ImageView) exitGameView.findViewById(R.id.btn_cancel);
		ImageView exitButton         = (ImageView) exitGameView.findViewById(R.id.btn_exit);
	        
		exitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				exitGameView.dismiss();
				openSetup();
			}
		});
			    
		cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					exitGameView.dismiss();
				}
			});
		
		exitGameView.show();
	    
	}
	
	/**
	 * Each switch reads its value from PrefranceManager when the dialog opens and again on every
	 * tap, flips it, and swaps the on or off image to match. Only the music switch also starts or
	 * stops playback at once.
	 */
	public void showSettingsDialog(){
		final Dialog settingsView  = new Dialog(this, R.style.GdxTheme);
		settingsView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable dim = new ColorDrawable(0xff000000);
		dim.setAlpha(90);
	    settingsView.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	    settingsView.getWindow().setBackgroundDrawable(dim);
	    settingsView.setContentView(R.layout.dialog_settingscreen); 
	    settingsView.setCancelable(true);
		
		ImageView closeButton      = (ImageView) settingsView.findViewById(R.id.btn_close);
		final ImageView soundButton = (ImageView) settingsView.findViewById(R.id.btn_sound);
		final ImageView musicButton = (ImageView) settingsView.findViewById(R.id.btn_music);
		final ImageView vibrationButton = (ImageView) settingsView.findViewById(R.id.btn_vibration);
		
			if(PrefranceManager.getGameSound()==true) {
				soundButton.setBackground(getResources().getDrawable(R.drawable.swith_on));
			}else {
				soundButton.setBackground(getResources().getDrawable(R.drawable.switch_off));
			}
		
			if(PrefranceManager.getGameMusic()==true) {
				musicButton.setBackground(getResources().getDrawable(R.drawable.swith_on));
			}else {
				musicButton.setBackground(getResources().getDrawable(R.drawable.switch_off));
			}
			
			
			if(PrefranceManager.getVibration()==true) {
				vibrationButton.setBackground(getResources().getDrawable(R.drawable.swith_on));
			}else {
				vibrationButton.setBackground(getResources().getDrawable(R.drawable.switch_off));
			}
			
			
		closeButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					settingsView.dismiss();
				}
			});
		soundButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				SoundManager.playClickSound();
				if(PrefranceManager.getGameSound()==true) {
					PrefranceManager.setGameSound(false);
					soundButton.setBackground(getResources().getDrawable(R.drawable.switch_off));
				}else {
					PrefranceManager.setGameSound(true);
					soundButton.setBackground(getResources().getDrawable(R.drawable.swith_on));
				}
				
			}
		});
		
		musicButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				SoundManager.playClickSound();
				
				
				if(PrefranceManager.getGameMusic()==true) {
					PrefranceManager.setGameMusic(false);
					SoundManager.stopMusic();
					musicButton.setBackground(getResources().getDrawable(R.drawable.switch_off));
				}else {
					PrefranceManager.setGameMusic(true);
					SoundManager.startMusic();
					musicButton.setBackground(getResources().getDrawable(R.drawable.swith_on));
				}
			}
		});
		
		vibrationButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				SoundManager.playClickSound();
				
				if(PrefranceManager.getVibration()==true) {
					PrefranceManager.setVibration(false);
					vibrationButton.setBackground(getResources().getDrawable(R.drawable.switch_off));
				}else {
					PrefranceManager.setVibration(true);
					vibrationButton.setBackground(getResources().getDrawable(R.drawable.swith_on));
				}
			}
		});
			
		
		settingsView.show();
	    
	}
	
	void saveNotation(){
		
        // Builds an SGF (Smart Game Format) record as one string: root properties first, then the
        // handicap setup stones if there are any, then one node per move, closed by a parenthesis.
        String moves ="";
        
        // The leading slash lets the formatted date act as the path separator before the file name
        // in filepath, and DT drops it with substring(1). Semicolons separate the time fields, so
        // the file name carries no colons.
        SimpleDateFormat formatter = new SimpleDateFormat("/yyyy-MM-dd_HH;mm;ss");
        String date = formatter.format(new Date());
        
        moves="(;FF[4]GM[1]SZ["+settings.boardSize+"]\n\n";
        moves =moves +" EV["+getString(R.string.app_name)+" "+getString(R.string.level)+" "+settings.level+"]\n";
        // Black is Human when settings.computerPlays is 0 or 2. White is Human when it is 0 or 1.
        // So 0 means two humans, 1 means the computer plays Black, and 2 means it plays White.
        moves =moves +" PB["+((settings.computerPlays%2 <1)?"Human":"Computer")+"]\n";
        moves =moves +" HA["+settings.handicap+"]\n";
        moves =moves +" PW["+((settings.computerPlays <2)?"Human":"Computer")+"]\n";
        // Komi is 6.5 only with no handicap; any handicap, even 1, writes 0. This matches the 6.5
        // that updateTerritoryLabels adds only when the handicap is below 1.
        moves =moves +" KM["+((settings.handicap>0)?"0":"6.5")+"]CA[UTF-8]\n";
        moves =moves +" DT["+date.substring(1)+"]\n";
        moves =moves +" RE["+settings.result+"]\n";
        moves =moves +" RU[Japanese]\n\n";
        int i;
        
	    // Setup stones are written only for a handicap of 2 or more, as one AB property with a
	    // bracketed point per stone; a handicap of 1 still writes HA[1] but no stones. Points use
	    // x + 'a' and a flipped row, boardSize - y - 1 + 'a'. Example: on a 13 board a stone at x
	    // 3, y 2 becomes [dk], since 13 - 2 - 1 = 10 is 'k'.
	    if((settings.handicap >1)) {
	    	moves =moves +";AB";
	    	for(i=0;i< settings.handicap;i++) {
	    		moves =moves+"[" + (char) (gameView.handicapStones[i][0] + 'a')
						+ (char) (settings.boardSize - gameView.handicapStones[i][1] - 1 + 'a')+ "]";
	    	}
	    }
        moves =moves +"\n";

        for (int move = 0; move < gameView.moveCount; move++)
        {
            // With a handicap below 2, even move indices are Black. With 2 or more, even indices
            // are White, because White moves first after the setup stones. A negative x writes an
            // empty point [], the SGF pass. A line break follows move index 10, 20 and so on, so
            // the first line holds eleven moves and each later line holds ten.
            moves =moves + (( (move % 2 <1)  && settings.handicap<2 || (move %2>0) && (settings.handicap >1)  ) ? ";B" : ";W")
                    + "[" + ((gameView.moveHistory[move][0]<0)?"":("" + (char) (gameView.moveHistory[(move)][0] + 'a')
                            + (char) (settings.boardSize - gameView.moveHistory[(move)][1] - 1 + 'a')))+ "]";
            
                if (move % 10 < 1 && move>0) moves =moves+ "\n";
        }
        moves = moves+")";
        
        OutputStream os = null;
        
        // Files go into a SeoninBaduk folder at the root of external storage, and each file is
        // named from the date string, so two saves within the same second use the same path.
        final String PATH = Environment .getExternalStorageDirectory().getAbsolutePath() + "/SeoninBaduk";
        File folder = new File(PATH);
        if (!folder.exists()) {
            folder.mkdir();// If there is no folder it will be created.
        }
              
        String filepath = PATH + date + ".sgf";
        File f = new File(filepath);

        // Any exception from creating or writing the file is printed and the toast is skipped. The
        // finally block closes the stream when the failure came after the stream was opened.
        try {
        	f.createNewFile(); 
            os = new FileOutputStream(f);
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(moves);
            osw.flush();
            osw.close();
            Toast.makeText(this,filepath+" "+ getString(R.string.saved), Toast.LENGTH_LONG).show();
 
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }

	

	/**
	 * Pass becomes clickable and undo does not. canReview is set only in the READY state, so a
	 * call in any other state changes the buttons alone.
	 */
	void enableReview() {
		setButtonClickable(passButton,true);
		setButtonClickable(undoButton,false);
		if(gameView.board.state== GameController.GameState.READY) {
			canReview =true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 0, from openSetup, is handled. A result code of exactly 1 sets
		// pendingAction 4 and enables review; any other result, including the cancel that the back
		// key returns, sets pendingAction 6.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if(resultCode ==1){
				gameView.pendingAction=4;
				enableReview();
				
			}
			else {
				gameView.pendingAction=6;
			}
		}
	}
	
	void updateScoreboard(){
		// Refreshes the capture counts from board.captures, with index 0 for Black's label and 1
		// for White's. Then playerOneLabel is highlighted when the state is WHITEM or HANDI, and
		// playerTwoLabel in every other state.
		blackCountLabel.setText(Integer.toString(gameView.board.captures[0]));
		whiteCountLabel.setText(Integer.toString(gameView.board.captures[1]));
		boolean lastWhite = gameView.board.state==GameController.GameState.WHITEM||gameView.board.state==GameController.GameState.HANDI;
		
		// A side's label is highlighted only while board.passCount is at most 1.
		playerOneLabel.setTextColor((lastWhite && gameView.board.passCount<=1)?getResources().getColor(R.color.select_text):getResources().getColor(R.color.unselect_text));
		playerTwoLabel.setTextColor((!lastWhite && gameView.board.passCount<=1)?getResources().getColor(R.color.select_text):getResources().getColor(R.color.unselect_text));
		
		// A status of exactly "0", in any case, greys out pass and undo at alpha 0.4 and makes
		// them unclickable. Any other text makes both usable at full alpha.
		if (resultText.equalsIgnoreCase("0")) {
			passButton.setClickable(false);
			undoButton.setClickable(false);
			passButton.setAlpha(0.4f);
			undoButton.setAlpha(0.4f);
			
			
		} else {
			passButton.setClickable(true);
			undoButton.setClickable(true);
			passButton.setAlpha(1.0f);
			undoButton.setAlpha(1.0f);
			
		}
		statusLabel.setText(resultText);
		
		// The winner dialog depends on settings.computerPlays. With 0 both sides get the win
		// animation (status 1) under Player One or Player Two. With 1 the computer holds Black, so
		// a Black win shows the loss animation (status 2) and a White win is the player's. With 2
		// the roles are the other way round. Any other value shows no dialog.
		if (resultSummary.contains("black win by")) {


			if (settings.computerPlays == 0) {
				 showWinDialog(1, "Player One");
				
			} else if (settings.computerPlays == 1) {
				 showWinDialog(2, "Computer");
				
			} else if (settings.computerPlays == 2) {
				 showWinDialog(1, "You");
				
			}
		} else if (resultSummary.contains("white win by")) {

			if (settings.computerPlays == 0) {
				showWinDialog(1, "Player Two");
				
			} else if (settings.computerPlays == 1) {
				showWinDialog(1, "You");
				
			} else if (settings.computerPlays == 2) {
				showWinDialog(2, "Computer");
				
			}
		} else if (resultSummary.contains(getResources().getString(R.string.draw))) {
			showDrawDialog();
			
		}
		// Shown once: a later update, after an undo or in a new game, shows no earlier result.
		resultSummary = "ww";

		// The resign note names the colour opposite to the one in resultText: text that contains
		// the black string yields White plus the resigned text, and any other text yields Black.
		if (resultText.contains(getString(R.string.wresign))) {

			new AlertDialog.Builder(this).setTitle("")
					.setMessage(
							(resultText
									.contains(getString(R.string.black)) ? getString(R.string.white)
									: getString(R.string.black))
									+ getString(R.string.resigned))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
								}
							}).create().show();


		}
		// Once the status contains the win text, pass ends up unclickable, even though the earlier
		// branch may have enabled it in this same call.
		if(resultText.contains(getString(R.string.win)))
		setButtonClickable(passButton,false);

	}


	/**
	 * Shows the relviews overlay with a typed message at 80 ms per character. After 4800 ms it
	 * starts a fresh GameActivity and finishes this one, so the new instance runs onCreate and
	 * opens the setup screen again.
	 */
	public void restartGame(){

		RelativeLayout relviews = (RelativeLayout) findViewById(R.id.relviews);
		relviews.setVisibility(View.VISIBLE);

		final TypeWriter typeWriter = (TypeWriter) findViewById(R.id.typeWriterView);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"TT0351M.TTF");
		typeWriter.setTypeface(font);
		typeWriter.setText("");
		typeWriter.setCharacterDelay(80);
		typeWriter.animateText("Please be patient your playing board is ready now.");


		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				Intent myIntent = new Intent(getApplicationContext(), GameActivity.class);
				startActivity(myIntent);
				GameActivity.this.finish();

			}
		}, 4800);

	}


	public void showWinDialog(final int matchStatus, String winnerName ){

		// matchStatus picks the sound and the face animation: 1 the win sequence, 2 the loss
		// sequence and 3 the sad sequence. Any other value shows the dialog with no sound or
		// animation. The dialog cannot be cancelled, so only home or play closes it.
		final  Dialog dialog  = new Dialog(this, R.style.GdxTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable dim = new ColorDrawable(0xff000000);
		dim.setAlpha(90);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.getWindow().setBackgroundDrawable(dim);
		dialog.setContentView(R.layout.dialog_wingame);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		FontTextView lbl_congo =(FontTextView) dialog.findViewById(R.id.lbl_congo);
		FontTextView lbl_winnername =(FontTextView) dialog.findViewById(R.id.lbl_winnername);


		// Any winner name that contains Computer gets the lost heading; every other name gets
		// congratulations.
		if(winnerName.contains("Computer")){
			lbl_congo.setText("You Lost!");
		}else{
			lbl_congo.setText("Congratulation !");
		}
		lbl_winnername.setText(winnerName+" Win!");

		ImageView btn_home =(ImageView) dialog.findViewById(R.id.btn_home);
		ImageView btn_play =(ImageView) dialog.findViewById(R.id.btn_play);
		final ImageView smily_emoji =(ImageView) dialog.findViewById(R.id.smily_emoji );

		if(matchStatus==1){


			SoundManager.playWinSound();

			// Each frame posts the next one 250 ms after it runs, so frame n appears about n x 250
			// ms after the first post: smile_1 at 250 ms and smile_9 at 2250 ms.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_1));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_2));
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_3));
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_4));
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_5));
													handler.postDelayed(new Runnable() {
														@Override
														public void run() {
															smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_6));
															handler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_7));
																	handler.postDelayed(new Runnable() {
																		@Override
																		public void run() {
																			smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_8));

																			handler.postDelayed(new Runnable() {
																				@Override
																				public void run() {
																					smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_9));

																				}
																			},250);

																		}
																	},250);

																}
															},250);

														}
													},250);

												}
											},250);

										}
									},250);

								}
							},250);

						}
					},250);

				}
			},250);
		}else if (matchStatus ==2) {

			SoundManager.playLoseSound();

			// The loss sequence shows seven smile frames, then sceptic_1 and sceptic_2. That makes
			// nine frames at 250 ms steps, the last at about 2250 ms.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_1));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_2));
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_3));
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_4));
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_5));
													handler.postDelayed(new Runnable() {
														@Override
														public void run() {
															smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_6));
															handler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_7));
																	handler.postDelayed(new Runnable() {
																		@Override
																		public void run() {
																			smily_emoji.setBackground(getResources().getDrawable(R.drawable.sceptic_1));

																			handler.postDelayed(new Runnable() {
																				@Override
																				public void run() {
																					smily_emoji.setBackground(getResources().getDrawable(R.drawable.sceptic_2));

																				}
																			},250);

																		}
																	},250);

																}
															},250);

														}
													},250);

												}
											},250);

										}
									},250);

								}
							},250);

						}
					},250);

				}
			},250);
		}else if (matchStatus ==3){


			SoundManager.playSadSound();

			// The sad sequence shows five smile frames, then sad_1 to sad_6. That makes eleven
			// frames, the last at about 2750 ms after the first post.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_1));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_2));
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_3));
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_4));
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_5));
													handler.postDelayed(new Runnable() {
														@Override
														public void run() {
															smily_emoji.setBackground(getResources().getDrawable(R.drawable.sad_1));
															handler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	smily_emoji.setBackground(getResources().getDrawable(R.drawable.sad_2));

																	handler.postDelayed(new Runnable() {
																		@Override
																		public void run() {
																			smily_emoji.setBackground(getResources().getDrawable(R.drawable.sad_3));

																			handler.postDelayed(new Runnable() {
																				@Override
																				public void run() {
																					smily_emoji.setBackground(getResources().getDrawable(R.drawable.sad_4));

																					handler.postDelayed(new Runnable() {
																						@Override
																						public void run() {
																							smily_emoji.setBackground(getResources().getDrawable(R.drawable.sad_5));
																							handler.postDelayed(new Runnable() {
																								@Override
																								public void run() {
																									smily_emoji.setBackground(getResources().getDrawable(R.drawable.sad_6));

																								}
																							},250);

																						}
																					},250);

																				}
																			},250);

																		}
																	},250);

																}
															},250);

														}
													},250);

												}
											},250);

										}
									},250);

								}
							},250);

						}
					},250);

				}
			},250);

		}

		// Home opens the home screen and finishes this activity. Play goes through restartGame's
		// delayed relaunch.
		btn_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				dialog.dismiss();
				SoundManager.playClickSound();
				Intent myIntent = new Intent(getApplicationContext(),Activity_Homescreen.class);
				startActivity(myIntent);
				finish();
			}
		});

		btn_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
				SoundManager.playClickSound();
				restartGame();

			}
		});

		dialog.show();
		// The ad attempt runs right after the dialog is shown, using the same one-in-four draw as
		// every showAd call.
		showAd();
	}

	/**
	 * Reuses the win layout with the heading Match Draw! and an empty name line. It plays the win
	 * sound, then eight frames (smile_1 to smile_5, then sceptic_1 to sceptic_3) at 250 ms steps,
	 * ending at about 2000 ms.
	 */
	public void showDrawDialog(){

		final  Dialog dialog  = new Dialog(this, R.style.GdxTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable dim = new ColorDrawable(0xff000000);
		dim.setAlpha(90);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.getWindow().setBackgroundDrawable(dim);
		dialog.setContentView(R.layout.dialog_wingame);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		FontTextView lbl_congo =(FontTextView) dialog.findViewById(R.id.lbl_congo);
		FontTextView lbl_winnername =(FontTextView) dialog.findViewById(R.id.lbl_winnername);

		lbl_congo.setText("Match Draw!");


		lbl_winnername.setText("");

		ImageView btn_home =(ImageView) dialog.findViewById(R.id.btn_home);
		ImageView btn_play =(ImageView) dialog.findViewById(R.id.btn_play);
		final ImageView smily_emoji =(ImageView) dialog.findViewById(R.id.smily_emoji );

		SoundManager.playWinSound();

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_1));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_2));
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_3));
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_4));
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												smily_emoji.setBackground(getResources().getDrawable(R.drawable.smile_5));

												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														smily_emoji.setBackground(getResources().getDrawable(R.drawable.sceptic_1));

														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																smily_emoji.setBackground(getResources().getDrawable(R.drawable.sceptic_2));

																handler.postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		smily_emoji.setBackground(getResources().getDrawable(R.drawable.sceptic_3));

																	}
																},250);

															}
														},250);

													}
												},250);

											}
										},250);

									}
								},250);

							}
						},250);

					}
				},250);

			}
		},250);



		btn_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				dialog.dismiss();
				SoundManager.playClickSound();
				Intent myIntent = new Intent(getApplicationContext(),Activity_Homescreen.class);
				startActivity(myIntent);
				finish();
			}
		});

		btn_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
				SoundManager.playClickSound();
				restartGame();

			}
		});

		dialog.show();
		showAd();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back never leaves directly. It opens the exit dialog, whose exit path returns to setup.
		showExitDialog();
	}
	@Override
	public void onResume() {		
		
		super.onResume();
		// When the view already holds moves, the hist string written by the last onPause is
		// emptied. Menu entry 0 therefore finds a stored history only while moveCount is 0.
		if(gameView.moveCount>0) {	
			SharedPreferences.Editor ed =
					prefs.edit();
			ed.putString("hist", "");
			ed.commit();
		}

		// With settings.computerPlays 0 both avatars use the human image, for a two-player game.
		if(settings.computerPlays ==0){
			playerOneLabel.setText("Player One");
			playerTwoLabel.setText("Player Two");
			computerAvatar.setBackground(getResources().getDrawable(R.drawable.iv_you));
			youAvatar.setBackground(getResources().getDrawable(R.drawable.iv_you));
		}else{
			playerOneLabel.setText("You");
			playerTwoLabel.setText("Computer");
			computerAvatar.setBackground(getResources().getDrawable(R.drawable.iv_computer));
			youAvatar.setBackground(getResources().getDrawable(R.drawable.iv_you));
		}


		// Only settings.computerPlays 1 gives the computer Black. Values 0 and 2 both show Black
		// for the human side.
		if(settings.computerPlays ==1){
			computerPieceView.setBackgroundResource(R.drawable.black);
			youPieceView.setBackgroundResource(R.drawable.white);

		}else if(settings.computerPlays ==2){
			computerPieceView.setBackgroundResource(R.drawable.white);
			youPieceView.setBackgroundResource(R.drawable.black);

		}else{
			computerPieceView.setBackgroundResource(R.drawable.white);
			youPieceView.setBackgroundResource(R.drawable.black);

		}
		
		// onPause stops the music and the game view again, so each resume is paired with one
		// pause.
		SoundManager.startMusic();
		gameView.start();	
	
	}
	@Override
	public void onPause() { 
		
		super.onPause();		
		SoundManager.stopMusic();
		// The preference keys must match those read in onCreate. "soundf" holds showHints and
		// "handik" holds handicapMode, so renaming a key loses the saved value.
		SharedPreferences.Editor ed =  prefs.edit();
		ed.putBoolean("soundf",settings.showHints);
		ed.putInt("bsize", settings.boardSize);
		ed.putInt("complay",settings.computerPlays);
		ed.putBoolean("resignf",settings.resignAllowed);
		ed.putInt("blevel", settings.level);
		ed.putInt("handi",settings.handicap);
		ed.putInt("handik",settings.handicapMode);
		// The compact history under hist is not SGF. Handicap points use x + 'a' and y + 'a' with
		// no row flip, and moves use + 'b', so a coordinate of -1 becomes 'a'. Example: handicap
		// stones at (3,3) and (9,9) give "dd jj", and moves (2,3) then (-1,-1) give "de aa". Both
		// parts end with a line break, and the handicap line is empty below a handicap of 2.
		if(gameView.moveCount>0) {	
		 	String moves="";
		 	if(settings.handicap>1) {
				for(int i=0;i< settings.handicap;i++) {
		        	moves =moves +((i<1)?"":" ")+ (char) (gameView.handicapStones[i][0] + 'a')
							+ (char) (gameView.handicapStones[i][1] + 'a');

				}

		 	}
		 	
		 	moves =moves + "\n";
			
			for(int i=0; i<gameView.moveCount;i++)
			moves = moves +((i<1)?"":" ")+(char)(gameView.moveHistory[i][0]+'b')+""+(char)(gameView.moveHistory[i][1]+'b');
	    	ed.putString("hist", moves+"\n");
		}
		// commit writes synchronously, so the settings and history are stored before gameView.stop
		// runs.
		ed.commit();
	
		
		gameView.stop();	 
					
	}
	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	void setUndoEnabled(boolean b){
		// Disabling always applies. Enabling applies only while the button is not clickable.
		if(!b || !undoButton.isClickable()) setButtonClickable(undoButton,b);
	}
	@Override
	public void onClick(View view) {
		
		// awaitingConfirm is checked first. While it is set, a press of any button only clears it,
		// refreshes the scoreboard and asks for a redraw.
		if(awaitingConfirm) {
			SoundManager.playClickSound();
			awaitingConfirm=false;
			updateScoreboard();
			gameView.needsRedraw=true;
		}
		else if(view==setupButton){
			  SoundManager.playClickSound();
		      // Setup sets pendingAction 0 and reopens the setup screen for a result. The settings
		      // button below opens the same screen with startActivity, so closing it produces no
		      // onActivityResult call.
		      gameView.pendingAction=0;
		      openSetup();
		      
		}
		else if (view ==passButton) {
			SoundManager.playClickSound();
			gameView.pendingAction =1;
			   
				
		}
		else if(view ==undoButton){
			SoundManager.playClickSound();
			gameView.pendingAction =2;
		}else if(view ==settingsButton){
			SoundManager.playClickSound();
			Intent myIntent = new Intent(getApplicationContext(),GameSetupscreen.class);
			startActivity(myIntent);
			
		}
	}
	
	
	
	void updateTerritoryLabels() {
		// Black shows index 1 as territory and index 2 as moyo. White shows index 7 as territory,
		// plus 6.5 komi only when the handicap is below 1, and index 6 as moyo. Example:
		// territoryCounts[7] = 20 shows 26.5 with no handicap and 20 with any handicap.
		blackCountLabel
				.setText(getString(R.string.territory) + territoryCounts[1]+ "  " +
						    getString(R.string.moyo) + territoryCounts[2]);
		String whiteScore = (settings.handicap < 1) ? "" + (territoryCounts[7] + 6.5f)
				: "" + territoryCounts[7];
		whiteCountLabel.setText(getString(R.string.territory) + whiteScore+ "  "+
				getString(R.string.moyo) + territoryCounts[6]);
	}
	
	
	void onStateReset(){
		// Hides both the thinking bar and the handicap prompt.
		setThinking(false);
		setPlacingHandicap(false);
	}
	
	void setThinking(boolean b){
		// progressBarOne marks thinking and progressBarTwo, in setCounting, marks counting.
		// INVISIBLE keeps their space in the layout.
		progressBarOne.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}
	void setPlacingHandicap(boolean b){
		infoLabel.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}

	void onGameStarted(boolean b){
		// The prompt text is set from settings.handicap whatever b is; b only decides whether the
		// prompt is visible.
		infoLabel.setText("Place " + settings.handicap + " handicap stones");
		setPlacingHandicap(b);
	}

	void setCounting(boolean b){
		// Turning counting off copies resultText into resultSummary, so the next updateScoreboard
		// can choose a result dialog. resultText must therefore hold the final result before this
		// call.
		progressBarTwo.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		if(!b) resultSummary = resultText;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens managed dialog 0, which onPrepareDialog fills before it shows; the
		// key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showDialog(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The explicit class name pairs the application id with the com.dalmelia.baduk class. The
	 * request code 0 here is the one onActivityResult matches.
	 */
	void openSetup(){
		
		Intent myIntent = new Intent();
		myIntent.setClassName("board.gofree.baduk.gridmaster",
				"com.dalmelia.baduk.GameSetupscreen");
		this.startActivityForResult(myIntent, 0);         
		
	}
}
