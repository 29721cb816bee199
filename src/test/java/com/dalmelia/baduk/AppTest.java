package com.dalmelia.baduk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import board.gofree.baduk.gridmaster.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Shared set-up: media that Robolectric can play, a live Surface for GameView, and the ways a user
 * reaches a game (splash, game screen, setup, back with the setup's result; the menu).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = AppTest.LiveSurfaceView.class)
public abstract class AppTest {

    ActivityController<GameActivity> gameController;

    /** Under native graphics an ImageReader's Surface is valid once the view has its size. */
    @Implements(SurfaceView.class)
    public static class LiveSurfaceView extends ShadowSurfaceView {
        static final List<ImageReader> readers = new ArrayList<>();
        private ImageReader reader;
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                if (reader == null && realView.getWidth() > 0) {
                    reader = ImageReader.newInstance(realView.getWidth(), realView.getHeight(),
                            PixelFormat.RGBA_8888, 2);
                    readers.add(reader);
                }
                return reader != null ? reader.getSurface() : new Surface();
            }

            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(realView.getWidth(), realView.getHeight(),
                        Bitmap.Config.ARGB_8888));
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopGame() {
        if (gameController != null && gameController.get().gameView.running) {
            gameController.pause();
        }
        LiveSurfaceView.readers.forEach(ImageReader::close);
        LiveSurfaceView.readers.clear();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while the render thread works. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void splash() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        await(() -> splash.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A game screen as the app opens it, with the setup screen that it opens on top. */
    GameSetupscreen openGameScreen() {
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        Intent setup = shadowOf(gameController.get()).peekNextStartedActivityForResult().intent;
        gameController.pause();
        return Robolectric.buildActivity(GameSetupscreen.class, setup).setup().get();
    }

    /** Hands the setup's result back to the game screen, which then resumes. */
    GameActivity back(GameSetupscreen setup) {
        GameActivity game = gameController.get();
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(request, shadowOf(setup).getResultCode(), null);
        gameController.resume();
        return game;
    }

    static void choose(GameSetupscreen setup, int label, int option) {
        setup.findViewById(label).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** Size button, player and handicap (radios of their dialogs), level and placement; Confirm. */
    GameActivity newGame(int sizeButton, int players, int handicap, int level, int placement) {
        splash();
        GameSetupscreen setup = openGameScreen();
        setup.findViewById(sizeButton).performClick();
        choose(setup, R.id.spinner2_lbl, players);
        choose(setup, R.id.spinner4_lbl, handicap);
        setup.levelSpinner.setSelection(level - 1);
        setup.placementSpinner.setSelection(placement);
        setup.findViewById(R.id.button1).performClick();
        GameActivity game = back(setup);
        await(() -> game.infoLabel.length() > 0 && game.gameView.surfaceState == 2);
        return game;
    }

    static AlertDialog menu(GameActivity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Leaves this game, opens a new game screen, sets it up with Play on 9 lines (after tapping
     * the given views of the setup screen) and reads the saved game from the menu.
     */
    GameActivity readSavedGame(int players, int... taps) {
        gameController.pause();
        GameSetupscreen setup = openGameScreen();
        choose(setup, R.id.spinner2_lbl, players);
        for (int id : taps) setup.findViewById(id).performClick();
        setup.findViewById(R.id.button2).performClick();
        GameActivity game = back(setup);
        await(() -> game.gameView.surfaceState == 2);
        shadowOf(menu(game)).clickOnItem(0);
        return game;
    }

    /** A tap on the point in column x, row y from the top, once the last tap has been handled. */
    static void tap(GameActivity game, int x, int y) {
        GameView view = game.gameView;
        await(() -> view.touchState == 0);
        float px = (x + 0.5f) * view.cellSize, py = (y + 0.5f) * view.cellSize;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
    }

    /** Waits until the status shows this many moves: the scoreboard is the last that a move updates. */
    static void awaitMoves(GameActivity game, int moves) {
        await(() -> game.statusLabel.getText().toString().equals(Integer.toString(moves)));
    }

    static void play(GameActivity game, int x, int y, int moves) {
        tap(game, x, y);
        awaitMoves(game, moves);
    }

    /** The screen opened the next one and finished. */
    static void assertOpened(Activity screen, Class<? extends Activity> next) {
        assertEquals(next.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    static String gtp(String command) {
        return BadukEngine.playGTP(command);
    }
}
