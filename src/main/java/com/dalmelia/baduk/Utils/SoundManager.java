package com.dalmelia.baduk.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import board.gofree.baduk.gridmaster.R;

import com.dalmelia.baduk.PrefranceManager;

/**
 * The app's sounds, music and vibration. Made once by PrefranceManager; each call obeys the
 * sound, music and vibration settings as they stand at that moment.
 */
public class SoundManager {

	static SoundPool soundPool;
	private static int clickSound, winSound, loseSound, sadSound, stoneSound;
	static MediaPlayer music;
	private static Vibrator vibrator;

	public SoundManager(Context context) {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		clickSound = soundPool.load(context, R.raw.click, 1);
		winSound = soundPool.load(context, R.raw.win, 1);
		loseSound = soundPool.load(context, R.raw.lose, 1);
		sadSound = soundPool.load(context, R.raw.sad, 1);
		stoneSound = soundPool.load(context, R.raw.stone, 1);
		music = MediaPlayer.create(context, R.raw.music);
		music.setLooping(true);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private static void play(int sound) {
		if (PrefranceManager.getGameSound()) {
			soundPool.play(sound, 1, 1, 0, 0, 1);
		}
	}

	public static void playClickSound() {
		play(clickSound);
	}

	public static void playWinSound() {
		play(winSound);
	}

	public static void playLoseSound() {
		play(loseSound);
	}

	public static void playSadSound() {
		play(sadSound);
	}

	public static void startMusic() {
		if (PrefranceManager.getGameMusic() && !music.isPlaying()) {
			music.start();
		}
	}

	public static void stopMusic() {
		if (music.isPlaying()) {
			music.pause();
		}
	}

	/** The stone sound, before the stone is sent to the engines. */
	public static void prepareMove() {
		play(stoneSound);
	}

	/** A short vibration for the stone. */
	public static void finishMove() {
		if (PrefranceManager.getVibration()) {
			vibrator.vibrate(40);
		}
	}
}
