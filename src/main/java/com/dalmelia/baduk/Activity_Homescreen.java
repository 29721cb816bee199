/*
 * Runs the home screen. All four buttons share one click handler, which tells them apart by view
 * id. The start button shows a typed wait message, then after 4.8 s opens GameActivity and closes
 * this screen. The settings and rate dialogs read and write flags through PrefranceManager, and
 * the ratings flag decides whether back shows the rate dialog or sends the user to the device home
 * screen. Share and rate hand off to other apps through intents. An interstitial ad may be shown
 * once per splash load, and background music follows this screen's visibility.
 */
package com.dalmelia.baduk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import board.gofree.baduk.gridmaster.R;

import com.google.android.gms.ads.InterstitialAd;
import com.dalmelia.baduk.Utils.AdManager;
import com.dalmelia.baduk.Utils.SoundManager;
import com.dalmelia.baduk.Utils.TypeWriter;

public class Activity_Homescreen extends Activity implements View.OnClickListener{

    /**
     * Assigned in setupViews. After setup only startButton is used again: its listener is removed
     * on the first start tap.
     */
    ImageButton startButton,settingButton,shareButton,rateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__homescreen);

        setupViews();
    }

    /**
     * Called from onCreate after setContentView, because findViewById needs the inflated layout.
     * This activity is the listener for every button, and onClick separates them by id.
     */
    public void setupViews(){
        startButton = (ImageButton) findViewById(R.id.btn_start);
        settingButton = (ImageButton) findViewById(R.id.btn_setting);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        rateButton = (ImageButton) findViewById(R.id.btn_rate);

        startButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);

        // Splashscreen.assetsLoaded is a static flag. Clearing it right after the ad call means a
        // later return to this screen in the same process shows no interstitial unless the flag is
        // set again.
        if(Splashscreen.assetsLoaded) {
            showInterstitialAd();
            Splashscreen.assetsLoaded = false;
        }

        // Plays the shake animation from the anim resources once on the start button each time
        // setupViews runs.
        Animation shake= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        startButton.startAnimation(shake);

    }

    @Override
    public void onClick(View v) {
        // Each branch plays the click sound before its own action.
        switch (v.getId()){
            case R.id.btn_start:
                SoundManager.playClickSound();
                // One tap starts one game: later taps during the wait do nothing.
                startButton.setOnClickListener(null);
                showWaitMessage();
                Runnable runnable = new Runnable() {
                    public void run() {
                        launchGame();
                    }
                };


                // The Handler is created on the UI thread, so the runnable runs launchGame there
                // 4800 ms (4.8 s) after the tap, while the wait message is shown.
                Handler handler = new Handler();
                handler.postDelayed(runnable, 4800);
                break;
            case R.id.btn_setting:
                SoundManager.playClickSound();
                showSettingsDialog();
                break;
            case R.id.btn_share:
                SoundManager.playClickSound();
                shareApp();
                break;
            case R.id.btn_rate:
                SoundManager.playClickSound();
                rateApp();
                break;
        }
    }

    /**
     * Starts GameActivity and finishes this activity, so the home screen is not left beneath the
     * game on the back stack.
     */
    public void launchGame(){
        Intent i= new Intent(Activity_Homescreen.this, GameActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Music is started on every resume and stopped on every pause, so it plays only while this
     * screen is in front. The music toggle in the settings dialog also starts or stops it
     * directly.
     */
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
     * Shown from onBackPressed while the ratings preference is true. The title bar is removed
     * before setContentView, as Android requires, and the window gets the DialogAnimation style
     * and black at alpha 90 of 255, about 35%, the same frame as the settings dialog. Cancelling
     * with back only closes it and leaves the preference unchanged.
     */
    public void showRateDialog() {

        final Dialog dialog = new Dialog(Activity_Homescreen.this, R.style.GdxTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ColorDrawable cd = new ColorDrawable(0xff000000);
        cd.setAlpha(90);
        final WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.setContentView(R.layout.dialog_rateus);
        dialog.setCancelable(true);

        ImageView exitButton = (ImageView) dialog.findViewById(R.id.btn_exit);
        ImageView rateUsButton = (ImageView) dialog.findViewById(R.id.btn_rateus);

        // Exit sends the home-screen intent, ACTION_MAIN with CATEGORY_HOME, flagged as a new task
        // because it targets another app, and finishes this activity. The ratings preference stays
        // true, so the dialog appears again on a later back press.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                SoundManager.playClickSound();

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

            }
        });

        // Rating first clears the ratings preference, so later back presses skip this dialog and
        // go straight to the device home screen, and then opens the store page.
        rateUsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                SoundManager.playClickSound();
                PrefranceManager.setRatings(false);
                rateApp();

            }
        });

        dialog.show();

    }

    /**
     * Reveals the relviews overlay and types the wait text into the TypeWriter view with a
     * character delay of 80. The text is cleared first so no earlier message stays. Called by the
     * start button during the 4.8 s before launchGame.
     */
    public void showWaitMessage() {

        RelativeLayout instructionLay=(RelativeLayout)findViewById(R.id.relviews);
        instructionLay.setVisibility(View.VISIBLE);
        TypeWriter tw=(TypeWriter) findViewById(R.id.typeWriterView);

        // The font is read from the assets on each call. The same asset file is used by
        // FontTextView and GameSetupscreen.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"TT0351M.TTF");
        tw.setTypeface(typeFace);

        tw.setText("");
        tw.setCharacterDelay(80);
        tw.animateText("Please be patient your playing board is ready now.");

    }

    /**
     * Back never returns to an earlier activity from here. With the ratings preference true it
     * shows the rate dialog; otherwise it sends the home-screen intent and finishes, just as the
     * rate dialog's exit button does.
     */
    @Override
    public void onBackPressed() {

        if(PrefranceManager.getRatings()) {

            showRateDialog();

        } else {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        }

    }

    /**
     * Builds the settings dialog in the same frame as the rate dialog, with three toggles. Each
     * toggle's drawable is first set from its stored preference. Each click reads the preference
     * again, flips it and swaps the drawable, so the switch image matches the stored value while
     * the dialog is open.
     */
    public void showSettingsDialog() {

        final Dialog dialog = new Dialog(Activity_Homescreen.this, R.style.GdxTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ColorDrawable cd = new ColorDrawable(0xff000000);
        cd.setAlpha(90);
        final WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.setContentView(R.layout.dialog_settingscreen);
        dialog.setCancelable(true);

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.btn_close);
        final ImageView soundButton = (ImageView) dialog.findViewById(R.id.btn_sound);
        final ImageView musicButton = (ImageView) dialog.findViewById(R.id.btn_music);
        final ImageView vibrationButton = (ImageView) dialog.findViewById(R.id.btn_vibration);





        if(PrefranceManager.getGameSound()) {

            soundButton.setBackground(getResources().getDrawable(R.drawable.swith_on));

        } else {

            soundButton.setBackground(getResources().getDrawable(R.drawable.switch_off));

        }

        if(PrefranceManager.getGameMusic()) {

            musicButton.setBackground(getResources().getDrawable(R.drawable.swith_on));

        } else {

            musicButton.setBackground(getResources().getDrawable(R.drawable.switch_off));

        }

        if(PrefranceManager.getVibration()) {

            vibrationButton.setBackground(getResources().getDrawable(R.drawable.swith_on));

        } else {

            vibrationButton.setBackground(getResources().getDrawable(R.drawable.switch_off));

        }


        // Close only dismisses the dialog. The toggles save at each click, so there is nothing
        // left to commit.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();

            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SoundManager.playClickSound();

                if(PrefranceManager.getGameSound()) {

                    PrefranceManager.setGameSound(false);
                    soundButton.setBackground(getResources().getDrawable(R.drawable.switch_off));

                } else {

                    PrefranceManager.setGameSound(true);
                    soundButton.setBackground(getResources().getDrawable(R.drawable.swith_on));

                }

            }
        });

        musicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SoundManager.playClickSound();

                // Unlike sound and vibration, the music toggle acts at once. Turning it off stops
                // the music now, and turning it on starts it now.
                if(PrefranceManager.getGameMusic()) {

                    PrefranceManager.setGameMusic(false);
                    SoundManager.stopMusic();
                    musicButton.setBackground(getResources().getDrawable(R.drawable.switch_off));

                } else {

                    PrefranceManager.setGameMusic(true);
                    SoundManager.startMusic();
                    musicButton.setBackground(getResources().getDrawable(R.drawable.swith_on));

                }
            }
        });



        vibrationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                SoundManager.playClickSound();

                if(PrefranceManager.getVibration()) {

                    PrefranceManager.setVibration(false);
                    vibrationButton.setBackground(getResources().getDrawable(R.drawable.switch_off));

                } else {

                    PrefranceManager.setVibration(true);
                    vibrationButton.setBackground(getResources().getDrawable(R.drawable.swith_on));

                }

            }
        });

        dialog.show();

    }

    /**
     * Sends a plain-text share with a subject and a store link built from a fixed package id,
     * through a system chooser titled "choose one". Any exception while building or starting the
     * intent is caught and ignored, so the tap then does nothing.
     */
    public void shareApp() {

        String app_url = "board.gofree.baduk.gridmaster";
        String app_Name = "Go Free";
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, app_Name);
            String shareMessage = "\nLet me recommend you this game\n\n";
            shareMessage = shareMessage
                    + "https://play.google.com/store/apps/details?id="
                    + app_url + "\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch (Exception e) {
        }

    }

    /**
     * Tries the market: scheme first, which a store app can handle. When no activity handles it,
     * ActivityNotFoundException makes it open the https store page for the same id instead. The id
     * comes from getPackageName(), so it follows the installed package.
     */
    public void rateApp() {

        String app_url = getPackageName();
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + app_url)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + app_url)));
        }

    }

    /**
     * show() runs only when the interstitial is non-null and isLoaded() returns true. A new load is
     * requested afterwards in every case.
     */
    public void showInterstitialAd() {


        // The ad shown is one loaded earlier; the load requested at the end prepares the next
        // showing.
        AdManager adManager = AdManager.getInstance();
        InterstitialAd interstitialAd = adManager.getInterstitialAd();
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        adManager.loadInterstitialAd(getApplicationContext());

    }

}
