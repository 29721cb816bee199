/*
 * Sets up a new game and writes the choices into the GameSettings.getInstance() object and into
 * PrefranceManager. onCreate positions the spinners and checkboxes from the stored settings, then
 * overrides size, players and handicap with defaults. From then on, the size buttons and the
 * player and handicap dialogs change those fields as the user taps. Confirm stores the remaining
 * spinner and checkbox values and finishes with result 1. Play also pushes level and resign
 * options to the native engines and finishes with result 2. A native ad is loaded into a template
 * view meanwhile.
 */
package com.dalmelia.baduk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import board.gofree.baduk.gridmaster.R;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.dalmelia.baduk.Utils.SoundManager;
import com.dalmelia.baduk.Utils.TemplateStyle;
import com.dalmelia.baduk.Utils.TemplateView;

public class GameSetupscreen extends Activity implements View.OnClickListener {

	/**
	 * Shared settings object. Every choice on this screen is written straight into it rather than
	 * kept in local fields.
	 */
	GameSettings settings;
	/**
	 * Only levelSpinner and placementSpinner are read back when a button is pressed. The size,
	 * player and handicap spinners are only positioned from settings; those values come from the
	 * size buttons and the dialogs instead.
	 */
	Spinner sizeSpinner, playerSpinner, levelSpinner, handicapSpinner, placementSpinner;
	TextView infoText;
	CheckBox hintsBox, resignBox;
    Button size9Button,size13Button,size19Button;
    /**
     * Tapping handicapLabel or colorLabel opens its picker dialog, and the dialog writes the
     * chosen name back into the label.
     */
    TextView handicapLabel,colorLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = GameSettings.getInstance();
		// Without a board bitmap in the settings, the screen starts the home screen and finishes.
		if (settings.panBitmap == null) {
			startActivity(new Intent(getApplicationContext(),Activity_Homescreen.class));
			finish();
		}

		// requestWindowFeature must run before setContentView adds content, which is why it comes
		// first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newlay);
		confirmButton = (Button) findViewById(R.id.button1);
        size9Button = (Button)findViewById(R.id.btn_size_9);
        size13Button = (Button)findViewById(R.id.btn_size_13);
        size19Button = (Button)findViewById(R.id.btn_size_19);
		sizeSpinner = (Spinner) findViewById(R.id.spinner1);
		playerSpinner = (Spinner) findViewById(R.id.spinner2);
		levelSpinner = (Spinner) findViewById(R.id.spinner3);
		handicapSpinner = (Spinner) findViewById(R.id.spinner4);
		handicapLabel = (TextView)findViewById(R.id.spinner4_lbl);
		colorLabel = (TextView)findViewById(R.id.spinner2_lbl);
		placementSpinner = (Spinner) findViewById(R.id.spinner5);
		confirmButton.setOnClickListener(this);
		playButton = (Button) findViewById(R.id.button2);
		playButton.setOnClickListener(this);
		// Play stays disabled and grey until settings.boardReady is true; confirm is always
		// enabled.
		if (!settings.boardReady) {
			playButton.setEnabled(false);
			playButton.setTextColor(Color.GRAY);
		}
		// Spinner positions come from the stored settings. The size position is boardSize / 6 - 1
		// in integer division, so 9 gives 0, 13 gives 1 and 19 gives 2. The level position is
		// level - 1, so level 1 is the first item. Player, handicap and placement codes are used
		// as positions directly.
		sizeSpinner.setSelection(settings.boardSize / 6 - 1);
		playerSpinner.setSelection(settings.computerPlays);
		levelSpinner.setSelection(settings.level - 1);
		handicapSpinner.setSelection(settings.handicap);
		placementSpinner.setSelection(settings.handicapMode);
		infoText = (TextView) findViewById(R.id.textView2);	
		hintsBox = (CheckBox) findViewById(R.id.checkBox1);
		hintsBox.setChecked(settings.showHints);
		resignBox = (CheckBox) findViewById(R.id.checkBox2);
		resignBox.setChecked(settings.resignAllowed);
		
		handicapLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 SoundManager.playClickSound();
				showHandicapDialog();
			}
		});
		
		colorLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 SoundManager.playClickSound();
				showPlayerDialog();
			}
		});

        // These run after the spinners were positioned. They replace the stored size, players and
        // handicap with this screen's defaults: 9x9, MultiPlayer and Normal.
        settings.boardSize=9;
		settings.computerPlays=0;
		settings.handicap=0;

		// Each size button stores its size, sets itself to full alpha and dims the other two to
		// 0.4. The sizeSpinner positioned above is not changed.
		size9Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

                SoundManager.playClickSound();
				settings.boardSize = 9;
				size9Button.setAlpha(1.0f);
				size13Button.setAlpha(0.4f);
				size19Button.setAlpha(0.4f);
			}
		});

		size13Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				settings.boardSize = 13;
				SoundManager.playClickSound();
				size9Button.setAlpha(0.4f);
				size13Button.setAlpha(1.0f);
				size19Button.setAlpha(0.4f);

			}
		});

		size19Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				settings.boardSize = 19;
				SoundManager.playClickSound();
				size9Button.setAlpha(0.4f);
				size13Button.setAlpha(0.4f);
				size19Button.setAlpha(1.0f);

			}
		});

		loadNativeAd();
        // Reset so the player and handicap dialogs open at MultiPlayer and Normal, matching
        // computerPlays and handicap set to 0 above.
        PrefranceManager.setPlayers(0);
    	PrefranceManager.setHandicaps(0);
	}

    @Override
    public void onResume() {
        super.onResume();
        SoundManager.startMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.stopMusic();
    }


	/**
	 * Assigned in onCreate. onClick tells the two buttons apart by reference.
	 */
	private Button confirmButton,playButton;

	/**
	 * Requests one unified native ad for the ad unit id in the NativeAdvance string resource. When
	 * it loads, the listener gives the my_template view the nativebg colour as its background and
	 * hands it the ad. No failure listener is registered, so on failure the template stays as laid
	 * out.
	 */
	public void loadNativeAd() {

		ColorDrawable backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.nativebg));

		AdLoader.Builder adLoader = new AdLoader.Builder(this, getResources().getString(R.string.NativeAdvance));
		adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

				TemplateStyle styles = new TemplateStyle.Builder().setBackgroundColor(backgroundDrawable).build();


				TemplateView template = findViewById(R.id.my_template);
				template.setStyles(styles);
				template.setNativeAd(unifiedNativeAd);

			}
		}).build().loadAd(new AdRequest.Builder().build());

	}

/**
 * Handicap picker, using the same dialog frame as the player picker. settings.handicap and the
 * handicaps preference share one code: 0 is Normal, 1 is No Komi, and 2 to 9 mean that many
 * stones. A stored value outside 0 to 9 leaves no button checked.
 */
public void showHandicapDialog() {
		
		final Dialog dialog = new Dialog(GameSetupscreen.this, R.style.GdxTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final ColorDrawable cd = new ColorDrawable(0xff000000);
		cd.setAlpha(90);
		final WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.windowAnimations = R.style.DialogAnimation;
		dialog.getWindow().setBackgroundDrawable(cd);
		dialog.setContentView(R.layout.dialog_handicap);
		dialog.setCancelable(true);
		
		final RadioButton normal_radio_button = (RadioButton) dialog.findViewById(R.id.handi_normal);
		final RadioButton no_komi_radio_button = (RadioButton) dialog.findViewById(R.id.handi_nokomi);
		
		final RadioButton handicap_2 = (RadioButton) dialog.findViewById(R.id.handi_2);
		final RadioButton handicap_3 = (RadioButton) dialog.findViewById(R.id.handi_3);
		final RadioButton handicap_4 = (RadioButton) dialog.findViewById(R.id.handi_4);
		final RadioButton handicap_5 = (RadioButton) dialog.findViewById(R.id.handi_5);
		final RadioButton handicap_6 = (RadioButton) dialog.findViewById(R.id.handi_6);
		final RadioButton handicap_7 = (RadioButton) dialog.findViewById(R.id.handi_7);
		final RadioButton handicap_8 = (RadioButton) dialog.findViewById(R.id.handi_8);
		final RadioButton handicap_9 = (RadioButton) dialog.findViewById(R.id.handi_9);
		
		RelativeLayout rel_main = (RelativeLayout) dialog.findViewById(R.id.relmain);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.btn_close);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		// Sets the asset font on every TextView in the dialog, radio buttons included, since
		// RadioButton extends TextView.
		applyTypeface(getApplicationContext(),rel_main);
		
		// The stored choice is checked before the listener is attached below, so this preset does
		// not count as a change and does not close the dialog.
		switch(PrefranceManager.getHandicaps()) {
		
			case 0:
				normal_radio_button.setChecked(true);
				break;
			case 1:
				no_komi_radio_button.setChecked(true);
				break;
			case 2:
				handicap_2.setChecked(true);
				break;
			case 3:
				handicap_3.setChecked(true);
				break;
			case 4:
				handicap_4.setChecked(true);
				break;
			case 5:
				handicap_5.setChecked(true);
				break;
			case 6:
				handicap_6.setChecked(true);
				break;
			case 7:
				handicap_7.setChecked(true);
				break;
			case 8:
				handicap_8.setChecked(true);
				break;
			case 9:
				handicap_9.setChecked(true);
				break;
		
		}
		
		RadioGroup radgroup = (RadioGroup) dialog.findViewById(R.id.radiohandi);
		// Picking a different option stores its code in both settings and preferences, updates the
		// label, plays the click sound and closes the dialog. Tapping the option already checked
		// fires no change, so the dialog stays open until close or back.
		radgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			
				switch (checkedId) {
				case R.id.handi_normal:
					settings.handicap=0;
					PrefranceManager.setHandicaps(0);
					handicapLabel.setText("Normal");
					break;
				case R.id.handi_nokomi:
					settings.handicap=1;
					PrefranceManager.setHandicaps(1);
					handicapLabel.setText("No Komi");
					break;
				case R.id.handi_2:
					settings.handicap=2;
					PrefranceManager.setHandicaps(2);
					handicapLabel.setText("2 Stone");
					break;
				case R.id.handi_3:
					settings.handicap=3;
					PrefranceManager.setHandicaps(3);
					handicapLabel.setText("3 Stone");
					break;
				case R.id.handi_4:
					settings.handicap=4;
					PrefranceManager.setHandicaps(4);
					handicapLabel.setText("4 Stone");
					break;
				case R.id.handi_5:
					settings.handicap=5;
					PrefranceManager.setHandicaps(5);
					handicapLabel.setText("5 Stone");
					break;
				case R.id.handi_6:
					settings.handicap=6;
					PrefranceManager.setHandicaps(6);
					handicapLabel.setText("6 Stone");
					break;
				case R.id.handi_7:
					settings.handicap=7;
					PrefranceManager.setHandicaps(7);
					handicapLabel.setText("7 Stone");
					break;
				case R.id.handi_8:
					settings.handicap=8;
					PrefranceManager.setHandicaps(8);
					handicapLabel.setText("8 Stone");
					break;
				case R.id.handi_9:
					settings.handicap=9;
					PrefranceManager.setHandicaps(9);
					handicapLabel.setText("9 Stone");
					break;
			}
				 SoundManager.playClickSound();
				dialog.dismiss();
			}
		});
		
		
		dialog.show();

	}
	
	@Override
	public void onBackPressed() {
		
		// Opens the home screen and finishes without calling setResult, so the result is
		// RESULT_CANCELED rather than the 1 or 2 set in onClick.
		startActivity(new Intent(getApplicationContext(),Activity_Homescreen.class));
		finish();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Player picker. The preference and settings.computerPlays share one code: 0 is MultiPlayer, 1
	 * is White and 2 is Black.
	 */
	public void showPlayerDialog() {
		
		final Dialog dialog = new Dialog(GameSetupscreen.this, R.style.GdxTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final ColorDrawable cd = new ColorDrawable(0xff000000);
		cd.setAlpha(90);
		final WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.windowAnimations = R.style.DialogAnimation;
		dialog.getWindow().setBackgroundDrawable(cd);
		dialog.setContentView(R.layout.dialog_playername);
		dialog.setCancelable(true);
		
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.btn_close);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		RelativeLayout rel_main = (RelativeLayout) dialog.findViewById(R.id.relmain);
		applyTypeface(getApplicationContext(),rel_main);
		
		
		final RadioButton multiButton = (RadioButton) dialog.findViewById(R.id.MultiPlayer);
		final RadioButton playWithBlackButton = (RadioButton) dialog.findViewById(R.id.Play_With_black);
		final RadioButton playWithWhiteButton = (RadioButton) dialog.findViewById(R.id.Play_With_White);
		
		// As in the handicap dialog, the stored choice is checked before the listener is attached,
		// so the preset does not close the dialog. Values other than 0, 1 and 2 leave nothing
		// checked.
		switch(PrefranceManager.getPlayers()) {
		
		case 0:
			multiButton.setChecked(true);
			break;
		case 1:
			playWithWhiteButton.setChecked(true);
			break;
		case 2:
			playWithBlackButton.setChecked(true);
			break;
		
		}
		
		
		RadioGroup radgroup = (RadioGroup) dialog.findViewById(R.id.radioplayer);
		// Play With Black stores 2 and Play With White stores 1, in both settings and preferences.
		// Each case dismisses the dialog, and the click sound plays after the switch.
		radgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				
				case R.id.MultiPlayer:
					PrefranceManager.setPlayers(0);
					settings.computerPlays=0;
					colorLabel.setText("MultiPlayer");
					dialog.dismiss();
					break;
				case R.id.Play_With_black:
					settings.computerPlays=2;
					PrefranceManager.setPlayers(2);
					colorLabel.setText("Play With Black");
					dialog.dismiss();
					break;
				case R.id.Play_With_White:
					settings.computerPlays=1;
					PrefranceManager.setPlayers(1);
					colorLabel.setText("Play With White");
					dialog.dismiss();
					break;

				}
				 SoundManager.playClickSound();
			}
		});
		
		dialog.show();
		
	}

	//Recursively applying the font
	private void applyTypeface(Context context,View v) {
		// Walks the tree depth first. ViewGroups recurse into each child, and every other
		// TextView, buttons included, gets a new Typeface made from the asset. An exception is
		// caught in the call where it occurs and ignored, so a parent carries on with its
		// remaining children.
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					applyTypeface(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(),"TT0351M.TTF"));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		// Confirm stores the level as spinner position + 1, so position 4 gives level 5, along
		// with the placement mode and the hints and resign choices, then finishes with result code
		// 1. Board size, players and handicap were already written by the buttons and dialogs.
		if (v == confirmButton) {

            SoundManager.playClickSound();
			settings.level = levelSpinner.getSelectedItemPosition() + 1;
			settings.handicapMode = placementSpinner.getSelectedItemPosition();
			settings.showHints = hintsBox.isChecked();
			// Only confirm stores handicapMode and clears result. Play leaves both unchanged.
			settings.result = "";
			settings.resignAllowed = resignBox.isChecked();
			setResult(1);
			finish();
		} else if (v == playButton) {
            SoundManager.playClickSound();
			settings.level = levelSpinner.getSelectedItemPosition() + 1;
			settings.showHints = hintsBox.isChecked();
			settings.resignAllowed = resignBox.isChecked();
			// With level 3 and resigning allowed, this sends "level 3" and then "resign-allowed
			// 1".
			BadukEngine.playGTP("level " + settings.level + "\n");
			BadukEngine.playGTP("resign-allowed "
					+ (settings.resignAllowed ? 1 : 0) + "\n");
			// Only a 19 x 19 board also configures BadukEngineB. It sends time_settings with main
			// time 0, byo-yomi time from getLevelScale() and 1 stone per period, and a resign
			// percentage value of -1 when resigning is allowed or 0 otherwise.
			if (settings.boardSize == 19) {
				BadukEngineB.playGTP("time_settings 0 " + settings.getLevelScale()
						+ " 1\n");
				BadukEngineB.playGTP("lz-setoption name resign percentage value "
						+ (settings.resignAllowed ? -1 : 0) + "\n");
			}

			setResult(2);
			finish();
		}
	}
}
