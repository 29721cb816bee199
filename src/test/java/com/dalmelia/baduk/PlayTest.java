/*
 * Robolectric tests that start a game through the shared test helpers, play or tap points, and
 * then check the controller's stone grid, its state, the labels and the GTP answers of both
 * engines. A tap at (x, y) lands in stones[x][size-1-y], and a cell holds 1 or 2 for the two
 * colours. Each test waits for the engine's reply before it asserts, since the reply arrives
 * asynchronously.
 */
package com.dalmelia.baduk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import board.gofree.baduk.gridmaster.R;

import com.dalmelia.baduk.GameController.GameState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayTest extends AppTest {

    /**
     * Counts every cell of the grid that holds the given colour value, so count(board, 2) after
     * one engine reply is 1.
     */
    static int count(GameController board, int colour) {
        int n = 0;
        for (int[] column : board.stones) for (int stone : column) if (stone == colour) n++;
        return n;
    }

    @Test
    public void aTapIsAnsweredByTheEngineAndAnIllegalTapIsRefused() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.Play_With_black, R.id.handi_normal, 1, 0);
        GameController board = game.gameView.board;
        // On nine lines, tap (4, 4) maps to stones[4][4], since 8-4 is 4.
        play(game, 4, 4, 2);
        assertEquals(1, board.stones[4][4]);
        assertEquals(1, count(board, 2));
        assertEquals(GameState.WHITEM, board.state);
        assertEquals(game.getColor(R.color.select_text), game.playerOneLabel.getCurrentTextColor());

        // Tapping the occupied point must add no move: moveCount stays at the 2 from the human
        // move and the reply.
        tap(game, 4, 4);
        await(() -> game.gameView.touchState == 0);
        assertEquals(2, game.gameView.moveCount);
        assertEquals(GameState.WHITEM, board.state);
    }

    @Test
    public void onNineteenLinesFromLevelEightTheSecondEngineChoosesAndBothKeepInStep() {
        GameActivity game = newGame(R.id.btn_size_19, R.id.Play_With_black, R.id.handi_normal, 8, 0);
        play(game, 3, 15, 2);
        for (String colour : new String[] {"black", "white"}) {
            // Both engines must report the same stones for each colour, so they stay in step after
            // the human move.
            assertEquals(gtp("list_stones " + colour), BadukEngineB.playGTP("list_stones " + colour));
        }
        // Tap (3, 15) on nineteen lines is stones[3][18-15] = stones[3][3], which holds 1, and the
        // one reply stone makes 2.
        assertEquals(2, game.gameView.board.stones[3][3] + count(game.gameView.board, 2));
        // Here the first engine's top_moves answer is empty while the second engine's has content,
        // so the second engine chose the reply.
        assertEquals("= \n", gtp("top_moves"));
        assertTrue(BadukEngineB.playGTP("top_moves").length() > 4);
    }

    @Test
    public void twoPlayersPlayBothColoursAndCapturesShow() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.MultiPlayer, R.id.handi_normal, 5, 0);
        // These map to stones[1][0] for black, stones[0][0] for white and stones[0][1] for black,
        // which takes the corner stone and gives black one capture.
        int[][] taps = {{1, 8}, {0, 8}, {0, 7}};
        for (int i = 0; i < taps.length; i++) {
            play(game, taps[i][0], taps[i][1], i + 1);
        }
        GameController board = game.gameView.board;
        assertEquals(1, board.stones[1][0]);
        assertEquals(0, board.stones[0][0]);
        assertEquals(1, board.stones[0][1]);
        assertEquals("1", game.blackCountLabel.getText().toString());
        assertEquals(GameState.BLACKM, board.state);
    }

    @Test
    public void nineFixedHandicapStonesComeFromTheEngine() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.Play_With_black, R.id.handi_9, 1, 0);
        assertEquals(9, GameSettings.getInstance().handicap);
        // The engine's answer reloads the board, so it is counted once that answer shows.
        awaitMoves(game, 1);
        assertEquals(9, count(game.gameView.board, 1));
        assertEquals(1, count(game.gameView.board, 2));
    }

    @Test
    public void theEnginePlacesFreeHandicapWhenItPlaysBlack() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.Play_With_White, R.id.handi_3, 1, 1);
        // The engine, playing black, has already placed the three handicap stones, and the human's
        // white move at (4, 4) is answered with a fourth black stone.
        assertEquals(3, count(game.gameView.board, 1));
        assertEquals(GameState.BLACKM, game.gameView.board.state);
        play(game, 4, 4, 2);
        assertEquals(4, count(game.gameView.board, 1));
    }

    @Test
    public void theHumanPlacesFreeHandicapTapByTap() {
        GameActivity game = newGame(R.id.btn_size_9, R.id.Play_With_black, R.id.handi_2, 1, 1);
        GameController board = game.gameView.board;
        assertEquals(GameState.HANDI, board.state);
        assertEquals(View.VISIBLE, game.infoLabel.getVisibility());
        tap(game, 2, 6);
        await(() -> game.gameView.handicapCount == 1);
        // A second tap on a point that already holds a handicap stone keeps the board in the
        // handicap state.
        tap(game, 2, 6);
        assertEquals(GameState.HANDI, board.state);
        tap(game, 6, 2);
        awaitMoves(game, 1);
        assertEquals(1, board.stones[2][2]);
        assertEquals(1, board.stones[6][6]);
        assertEquals(2, count(board, 1));
        assertEquals(1, count(board, 2));
        assertEquals(View.INVISIBLE, game.infoLabel.getVisibility());
        // stones[2][2] is column C, row 3 in GTP terms, so the engine also received the handicap
        // stone.
        assertTrue(gtp("list_stones black").contains("C3"));
    }

    /** Black walls in the centre while White passes ("aa"); White is then to move. */
    GameActivity readHopelessGame(int... setupTaps) {
        newGame(R.id.btn_size_9, R.id.Play_With_black, R.id.handi_normal, 1, 0);
        // These are 16 black moves, each followed by a pass, and then ff, which makes 33 moves and
        // leaves White to move.
        gameController.get().prefs.edit().putString("hist", "\ndd aa de aa df aa dg aa dh aa ed aa eh aa"
                + " fd aa fh aa gd aa gh aa hd aa he aa hf aa hg aa hh aa ff\n").commit();
        return readSavedGame(R.id.Play_With_black, setupTaps);
    }

    @Test
    public void theComputerResignsAHopelessGame() {
        GameActivity game = readHopelessGame();
        await(() -> game.statusLabel.getText().toString().equals("black win by resignation"));
        assertEquals("B+R", GameSettings.getInstance().result);
        assertEquals("white resigned", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        game.findViewById(R.id.button3).performClick();
        // After button3 is clicked, the move count settles at 32, one below the 33 moves loaded.
        await(() -> game.gameView.moveCount == 32);
    }

    @Test
    public void withTheResignBoxUntickedTheComputerPlaysOn() {
        GameActivity game = readHopelessGame(R.id.checkBox2);
        // With checkBox2 tapped during setup, the engine plays a 34th move instead of resigning.
        awaitMoves(game, 34);
        assertEquals("", GameSettings.getInstance().result);
        // Concatenating with "" turns a null dialog message into "null", so the comparison works
        // even when no resign message was set.
        assertNotEquals("white resigned", "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
