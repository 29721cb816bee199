/*
 * Robolectric checks of the game and setup screens: apart from the final metric check, each starts
 * a game through AppTest.newGame or openGameScreen, then drives taps, buttons, menu items and
 * dialogs. The results are read from the stored preferences, the shared GameSettings singleton,
 * the board array, the engine through GTP, sounds, vibration and the activities launched next.
 * Because GameSettings is a singleton, the settings chosen on the setup screen are what the game
 * screen, and later assertions, see.
 */
package com.dalmelia.baduk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import board.gofree.baduk.gridmaster.R;

import com.dalmelia.baduk.Utils.Sounds;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

public class GameTest extends AppTest {

    /**
     * Reads a dialog's TextView as a String so that assertEquals can compare it with a literal.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * getNext removes the queued launch, so consecutive calls check successive launches; the
     * request code tells which path opened setup (0 or -1 in the back check).
     */
    static void assertSetupOpened(GameActivity game, int requestCode) {
        ShadowActivity.IntentForResult setup = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameSetupscreen.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(requestCode, setup.requestCode);
    }

    @Test
    public void theGameScreenStoresItsSettingsAndMovesAndRestoresThem() {
        GameActivity game = newGame(R.id.btn_size_13, R.id.Play_With_White, R.id.handi_2, 3, 0);
        // The status must reach 2 after this single tap on 13 lines.
        play(game, 6, 6, 2);
        // Pausing comes before the preference reads; the stored size, players, level, handicap and
        // move list are expected to be written by then.
        gameController.pause();
        SharedPreferences prefs = game.prefs;
        assertEquals(13, prefs.getInt("bsize", 0));
        assertEquals(1, prefs.getInt("complay", 0));
        assertEquals(3, prefs.getInt("blevel", 0));
        assertEquals(2, prefs.getInt("handi", 0));
        // hist is split into lines: the first holds two space-separated fields, and the next
        // starts with "hh ".
        String[] hist = prefs.getString("hist", "").split("\n");
        assertEquals(2, hist[0].split(" ").length);
        assertTrue(hist[1].startsWith("hh "));

        // Overwrite the singleton with different values so that the restore is visible: 13, 3 and
        // 2 can only come back from the stored preferences.
        GameSettings settings = GameSettings.getInstance();
        settings.boardSize = 9;
        settings.level = 5;
        settings.handicap = 0;
        // create() alone, without start or resume, is enough to reload the settings and to open
        // setup with request code 0.
        GameActivity again = Robolectric.buildActivity(GameActivity.class).create().get();
        assertEquals(13, settings.boardSize);
        assertEquals(3, settings.level);
        assertEquals(2, settings.handicap);
        assertSetupOpened(again, 0);
    }

    @Test
    public void setupConfirmsOrPlaysTheChosenGame() {
        splash();
        GameSetupscreen setup = openGameScreen();
        GameSettings settings = GameSettings.getInstance();
        // Play (button2) is disabled here; the second setup below, opened from a running game, has
        // it enabled. The ad slot starts gone.
        assertFalse(setup.findViewById(R.id.button2).isEnabled());
        assertEquals(View.GONE, setup.findViewById(R.id.my_template).getVisibility());
        setup.findViewById(R.id.btn_size_19).performClick();
        assertEquals(19, settings.boardSize);
        // Only the chosen size button is at full alpha; the others, such as 9, are dimmed to 0.4.
        assertEquals(0.4f, setup.findViewById(R.id.btn_size_9).getAlpha(), 0);
        assertEquals(1f, setup.findViewById(R.id.btn_size_19).getAlpha(), 0);
        choose(setup, R.id.spinner2_lbl, R.id.Play_With_White);
        assertEquals(1, settings.computerPlays);
        assertEquals("Play With White", setup.colorLabel.getText().toString());
        // No Komi is stored as handicap 1; reopening the dialog must show its radio already
        // checked, and it is then dismissed without a new choice.
        choose(setup, R.id.spinner4_lbl, R.id.handi_nokomi);
        assertEquals(1, settings.handicap);
        assertEquals("No Komi", setup.handicapLabel.getText().toString());
        setup.findViewById(R.id.spinner4_lbl).performClick();
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.handi_nokomi)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        // Spinner positions are zero-based: position 6 becomes level 7, and placement position 1
        // becomes handicapMode 1. Both are read back only after Confirm.
        setup.levelSpinner.setSelection(6);
        setup.placementSpinner.setSelection(1);
        // One click on each box leaves both hints and resign off.
        setup.hintsBox.performClick();
        setup.resignBox.performClick();
        // Confirm (button1) answers with result code 1 and Play (button2) with 2; back() hands
        // either code to the game screen.
        setup.findViewById(R.id.button1).performClick();
        assertEquals(1, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());
        assertEquals(7, settings.level);
        assertEquals(1, settings.handicapMode);
        assertFalse(settings.showHints);
        assertFalse(settings.resignAllowed);

        GameActivity game = back(setup);
        // Wait until the board has left READY before the game screen asks for setup again.
        await(() -> game.gameView.board.state != GameController.GameState.READY);
        game.findViewById(R.id.button1).performClick();
        GameSetupscreen next = Robolectric.buildActivity(GameSetupscreen.class,
                shadowOf(game).peekNextStartedActivityForResult().intent).setup().get();
        assertTrue(next.findViewById(R.id.button2).isEnabled());
        // Position 2 is level 3, so Play also applies the level chosen on this screen.
        next.levelSpinner.setSelection(2);
        next.findViewById(R.id.button2).performClick();
        assertEquals(2, shadowOf(next).getResultCode());
        assertEquals(3, settings.level);

        // This setup is built without the game screen's intent. Earlier launches are cleared so
        // that assertOpened reads only the home screen that back opens.
        GameSetupscreen third = Robolectric.buildActivity(GameSetupscreen.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        third.onBackPressed();
        assertOpened(third, Activity_Homescreen.class);
    }

    @Test
    public void stonesSoundAndVibrateUntilSwitchedOffOnTheGameScreen() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.MultiPlayer, R.id.handi_normal, 5, 0);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // With default settings, a new game already has its music playing.
        assertTrue(Sounds.music().isPlaying());
        // A tap in a two-player game counts one move, then both the stone sound and a 40 ms
        // vibration are recorded.
        play(game, 4, 4, 1);
        assertTrue(Sounds.pool().wasResourcePlayed(R.raw.stone));
        assertEquals(40, shadowOf(vibrator).getMilliseconds());

        game.findViewById(R.id.btn_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each switch on the game screen's settings dialog is on here, so one click turns it off
        // and its background becomes switch_off.
        for (int id : new int[] {R.id.btn_sound, R.id.btn_music, R.id.btn_vibration}) {
            dialog.findViewById(id).performClick();
            assertEquals(R.drawable.switch_off, shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId());
        }
        assertFalse(Sounds.music().isPlaying());
        // Clear the recorded sound and vibration so that the next move's checks see only that
        // move's effects.
        Sounds.pool().clearPlayed();
        ShadowVibrator.reset();
        play(game, 5, 5, 2);
        assertFalse(Sounds.pool().wasResourcePlayed(R.raw.stone));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        // Resume must not bring the music back while its setting is off.
        gameController.pause().resume();
        assertFalse(Sounds.music().isPlaying());
    }

    @Test
    public void twoPassesInARowCountTheGameAndNameTheWinner() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.MultiPlayer, R.id.handi_normal, 5, 0);
        play(game, 4, 4, 1);
        // On the game screen button2 passes. The pass counts as a move in the status, so the count
        // goes to 2 with one pass recorded.
        game.findViewById(R.id.button2).performClick();
        awaitMoves(game, 2);
        assertEquals(1, game.gameView.board.passCount);

        game.findViewById(R.id.button2).performClick();
        // A second pass in a row ends the game. If the status starts with "white", the dialog must
        // name Player Two and the stored result must begin "W+"; otherwise Player One and "B+".
        await(() -> game.statusLabel.getText().toString().contains(" win by "));
        String result = game.statusLabel.getText().toString();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals((result.startsWith("white") ? "Player Two" : "Player One") + " Win!",
                text(dialog, R.id.lbl_winnername));
        assertEquals(result.startsWith("white") ? "W+" : "B+", GameSettings.getInstance().result.substring(0, 2));
        // The emoji is checked only after 2.5 s of main-looper time.
        idle(2500);
        assertEquals(R.drawable.smile_9,
                shadowOf(dialog.findViewById(R.id.smily_emoji).getBackground()).getCreatedFromResId());
        dialog.findViewById(R.id.btn_home).performClick();
        assertOpened(game, Activity_Homescreen.class);
    }

    @Test
    public void aCountedWinNamesTheWinningSideOnceAndPlayStartsANewGame() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.Play_With_White, R.id.handi_normal, 1, 0);
        // With the human on white the computer opens, so the status reaches 1 without a tap.
        awaitMoves(game, 1);
        // Fake a counted result directly. Black wins and the human has white, so the dialog
        // reports a loss to the computer.
        game.resultText = "black win by 7.5";
        game.setCounting(false);
        game.updateScoreboard();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You Lost!", text(dialog, R.id.lbl_congo));
        assertEquals("Computer Win!", text(dialog, R.id.lbl_winnername));
        // A second scoreboard update with the same result must not open another dialog.
        game.updateScoreboard();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Play shows the waiting overlay. After 4.8 s of looper time it opens a new game screen
        // and finishes this one.
        dialog.findViewById(R.id.btn_play).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.relviews).getVisibility());
        idle(4800);
        assertOpened(game, GameActivity.class);
    }

    @Test
    public void undoTakesBackBothMovesAndIsOffAtMoveZero() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.Play_With_black, R.id.handi_normal, 1, 0);
        assertFalse(game.undoButton.isClickable());
        // Against the computer one tap brings the status to 2: the human's black stone and the
        // engine's white reply.
        play(game, 4, 4, 2);
        assertTrue(game.undoButton.isClickable());
        // Undo takes back both moves. The count returns to 0, the engine lists no white stone ("=
        // \n" is an empty GTP success reply), the tapped point is empty again and undo is off.
        game.undoButton.performClick();
        awaitMoves(game, 0);
        assertEquals("= \n", gtp("list_stones white"));
        assertEquals(0, game.gameView.board.stones[4][4]);
        assertFalse(game.undoButton.isClickable());
    }

    @Test
    public void theEstimateShowsTerritoryUntilTheNextTouchOrButton() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.Play_With_black, R.id.handi_normal, 1, 0);
        play(game, 4, 4, 2);
        AlertDialog menu = menu(game);
        // Estimate is the first menu item; its leading space is part of the item text.
        assertEquals(" Estimate", shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(0);
        await(() -> game.awaitingConfirm);
        // Give the main looper time to post the labels once the estimate is ready.
        idle(100);
        assertTrue(game.blackCountLabel.getText().toString().matches("Territory \\d+  Moyo \\d+"));
        // White's territory figure carries a half point, unlike black's.
        assertTrue(game.whiteCountLabel.getText().toString().matches("Territory \\d+\\.5  Moyo \\d+"));
        // Any board tap leaves the estimate and puts the plain count back in black's label.
        tap(game, 0, 0);
        assertFalse(game.awaitingConfirm);
        assertEquals("0", game.blackCountLabel.getText().toString());

        shadowOf(menu(game)).clickOnItem(0);
        await(() -> game.awaitingConfirm);
        // The pass button also only leaves the estimate: 300 ms later the move count is still 2,
        // so no pass was played.
        game.findViewById(R.id.button2).performClick();
        assertFalse(game.awaitingConfirm);
        SystemClock.sleep(300);
        assertEquals(2, game.gameView.moveCount);
    }

    @Test
    public void saveAsksForStorageThenWritesTheRecord() throws Exception {
        GameActivity game = newGame(R.id.btn_size_9, R.id.Play_With_black, R.id.handi_normal, 1, 0);
        play(game, 2, 6, 2);
        // Save is the second menu item; confirming its dialog requests storage permission before
        // anything is written.
        shadowOf(menu(game)).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", request.requestedPermissions[0]);
        // Grant the permission and deliver the result by hand so that the write goes ahead.
        shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        String toast = ShadowToast.getTextOfLatestToast().toString();
        // The toast begins with the written file's path; everything up to and including ".sgf" is
        // taken as that path.
        String path = toast.substring(0, toast.indexOf(".sgf") + 4);
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/SeoninBaduk/"));
        String sgf = new String(Files.readAllBytes(Paths.get(path)));
        // SGF coordinates are letters counted from the top-left, column first. The tap at column
        // 2, row 6 from the top is "cg" (a=0, c=2, g=6). The human's black stone comes first,
        // followed by the engine's white reply.
        for (String part : new String[] {"SZ[9]", "EV[Baduk Level 1]", "PB[Human]", "PW[Computer]",
                "HA[0]", "KM[6.5]", "DT[", "RE[]", "RU[Japanese]", ";B[cg];W["}) {
            assertTrue(part, sgf.contains(part));
        }
    }

    @Test
    public void readReplaysTheSavedGameOrSaysThereIsNone() {
        newGame(R.id.btn_size_9, R.id.MultiPlayer, R.id.handi_normal, 5, 0);
        // The first game had no moves played, and reading reports the nosavegame message.
        GameActivity empty = readSavedGame(R.id.MultiPlayer);
        assertEquals(empty.getString(R.string.nosavegame),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        empty.findViewById(R.id.button1).performClick();
        gameController.pause();
        GameSetupscreen setup = Robolectric.buildActivity(GameSetupscreen.class,
                shadowOf(empty).peekNextStartedActivityForResult().intent).setup().get();
        setup.findViewById(R.id.button1).performClick();
        GameActivity game = back(setup);
        play(game, 2, 2, 1);
        play(game, 6, 6, 2);

        GameActivity restored = readSavedGame(R.id.MultiPlayer);
        // Wait for pendingAction to be -1 before the board is read.
        await(() -> restored.gameView.pendingAction == -1);
        assertEquals(2, restored.gameView.moveCount);
        // stones is indexed by column, then by row counted from the bottom. On 9 lines the tap at
        // column 2, row 2 from the top is stones[2][6] (8 - 2 = 6), black as 1; the tap at (6,6)
        // is white, 2, at stones[6][2]. GTP names the black stone C7: third column, row 7 counting
        // from 1 at the bottom.
        assertEquals(1, restored.gameView.board.stones[2][6]);
        assertEquals(2, restored.gameView.board.stones[6][2]);
        assertEquals("= C7\n", gtp("list_stones black"));
    }

    @Test
    public void backAsksBeforeLeavingAndTheButtonsReopenSetup() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.MultiPlayer, R.id.handi_normal, 5, 0);
        game.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel only closes the dialog; nothing is launched.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // Exit opens setup with request code 0, as button1 does; button4 opens it with -1.
        assertSetupOpened(game, 0);
        game.findViewById(R.id.button1).performClick();
        assertSetupOpened(game, 0);
        game.findViewById(R.id.button4).performClick();
        assertSetupOpened(game, -1);
    }

    @Test
    public void percentOfHeightMultipliesBeforeDividing() {
        // With integer arithmetic and multiplying first, 1079 * 50 / 100 = 53950 / 100 = 539;
        // dividing first would give 1079 / 100 * 50 = 10 * 50 = 500.
        ScreenMetrics.height = 1079;
        assertEquals(539, ScreenMetrics.percentOfHeight(50));
    }
}
