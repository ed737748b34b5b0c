/*
 * Robolectric tests of the board view that tap squares through TestApp and check the game's board
 * array, move list and result. They also draw the view with native graphics and read pixels to see
 * outlines. Board indexes run from a8 = 0 across each rank to h1 = 63, so a square's index is (8 -
 * rank) * 8 + file, with files counted from 0; e2 is 6*8+4 = 52. The display columns and rows used
 * by edge count from the board's top left corner as drawn.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
public class BoardTest {

    /**
     * The colour of the left edge of a square, in display rows and columns, as the board draws it.
     */
    static int edge(int column, int row) {
        // The whole view is redrawn into a fresh bitmap on each call. The pixel read lies one
        // pixel inside the square's left edge at half its height, so an outline along that edge
        // shows in it.
        OpeningsBoardSquareView board = MainActivity.mysquares;
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap.getPixel(board.boardX + column * board.squareX + 1, board.boardY + row * board.squareY + board.squareY / 2);
    }

    static boolean outlined(int column, int row) {
        int colour = edge(column, row);
        // An edge counts as red only when red beats both green and blue by more than 80;
        // outlinedGreen asks green for a margin of 40 instead.
        return Color.red(colour) > Color.green(colour) + 80 && Color.red(colour) > Color.blue(colour) + 80;
    }

    static boolean outlinedGreen(int column, int row) {
        int colour = edge(column, row);
        return Color.green(colour) > Color.red(colour) + 40 && Color.green(colour) > Color.blue(colour) + 40;
    }

    static String moves() {
        return String.join(" ", MainActivity.mygame.moveList);
    }

    @Test
    public void aTapOnAPieceThenASquareMovesItAndAnIllegalSquareDoesNothing() {
        MainActivity activity = TestApp.start();
        // e2e5 is not a legal pawn move, so nothing is recorded and the pawn stays on e2 (index
        // 52).
        TestApp.play("e2e5");
        assertEquals("", moves());
        assertEquals(1, MainActivity.mygame.board[52]);

        TestApp.play("e2e4", "d7d5", "e4d5");
        assertEquals("e2e4 d7d5 e4d5", moves());
        assertEquals(1, MainActivity.mygame.board[27]);
        assertEquals(0, MainActivity.mygame.board[36]);
        assertTrue(MainActivity.mygame.lastMove, MainActivity.mygame.lastMove.startsWith("2 exd5"));
        // After exd5 the pawn stands on d5 (index 27) and e4 (index 36) is empty. The material
        // label reads 39-38 because Black has lost one pawn from 39.
        assertEquals("39-38", ((TextView) activity.findViewById(R.id.materialLabel)).getText().toString());
    }

    @Test
    public void aSelectedPieceShowsItsLegalTargets() {
        TestApp.start();
        TestApp.tapSquare("e2");
        // Selecting the pawn on e2 outlines e3 (column 4, row 5) and e4 (row 4) in green, but not
        // e5 or d3.
        assertTrue(outlinedGreen(4, 5));
        assertTrue(outlinedGreen(4, 4));
        assertFalse(outlinedGreen(4, 3));
        assertFalse(outlinedGreen(3, 5));
    }

    @Test
    public void aPawnOnTheLastRankOpensTheChooserAndBecomesTheChosenPiece() {
        TestApp.start();
        TestApp.play("a2a4", "b7b5", "a4b5", "a7a6", "b5a6", "c8b7", "a6b7", "g8f6", "b7a8");
        OpeningsBoardSquareView board = MainActivity.mysquares;
        assertTrue(board.promotionShowing);
        assertEquals(8, MainActivity.mygame.moveList.size());

        // The tap lands inside the open promotion chooser, on the choice the test expects to be a
        // knight: the move is then recorded as b7a8N, and a8 (index 0) holds code 2.
        TestApp.tap(5.45f * board.squareX, board.boardY + 1.95f * board.squareX);
        assertFalse(board.promotionShowing);
        assertEquals("b7a8N", MainActivity.mygame.moveList.get(8));
        assertEquals(2, MainActivity.mygame.board[0]);
    }

    @Test
    public void mateAndStalemateShowTheirResultAndStopFurtherMoves() {
        TestApp.start();
        TestApp.play("f2f3", "e7e5", "g2g4", "d8h4");
        assertEquals("Player2 Wins", MainActivity.mygame.resultText);
        // After the mate a further move is refused, so the list stays at four plies.
        TestApp.play("a2a3");
        assertEquals(4, MainActivity.mygame.moveList.size());

        TestApp.start();
        TestApp.play("e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7", "f7f6",
                "c7d7", "e8f7", "d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6", "c8e6");
        assertEquals("Stalemate", MainActivity.mygame.resultText);
    }

    @Test
    public void aMoveAsksForTheMoveSoundWhenSoundIsOn() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Fake media info with a 100 ms duration lets each shadow player prepare, and every player
        // created is recorded, so one move should add exactly one player for the move sound
        // resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        TestApp.start();
        TestApp.play("e2e4");
        assertEquals(1, sounds.size());
        assertEquals(DataSource.toDataSource("android.resource://" + MainActivity.getAppContext().getPackageName()
                + "/" + R.raw.move_hit_hurt), sounds.get(0).getDataSource());

        // With sounds switched off in the board's settings, the next move must create no new
        // player.
        MainActivity.mysquares.mySettings.pulsarSounds = false;
        TestApp.idleFor(1000);
        TestApp.play("e7e5");
        assertEquals(1, sounds.size());
    }

    @Test
    public void theArrowsStepThroughTheMovesWithTheGridAndTheOpeningName() {
        TestApp.start();
        TestApp.play("e2e4", "e7e5", "g1f3", "g8f6");
        assertEquals("Petroff Defence ", MainActivity.mygame.myOpeningCode);

        // From the end of e4 e5 Nf3 Nf6 this arrow steps back one ply. f6 (index 21) is empty
        // again, the grid shows Black's second-move choices, and the name is cleared below the
        // fourth ply.
        TestApp.arrow(2);
        assertEquals(3, OpeningsGameState.scrollMoveTop);
        assertEquals(0, MainActivity.mygame.board[21]);
        assertTrue(MainActivity.listAdapter.text.contains("2..Nc6"));
        assertEquals("", MainActivity.mygame.myOpeningCode);

        // This arrow returns to the start, where the grid's first cell after its five header cells
        // is 1 e4.
        TestApp.arrow(1);
        assertEquals(0, OpeningsGameState.scrollMoveTop);
        assertEquals("1 e4", MainActivity.listAdapter.text.get(5));

        // This arrow steps forward one ply, which puts the pawn back on e4 (index 36).
        TestApp.arrow(3);
        assertEquals(1, OpeningsGameState.scrollMoveTop);
        assertEquals(1, MainActivity.mygame.board[36]);

        // This arrow goes to the last ply. Stepping removed no moves, so all four are still in the
        // list and the opening name returns.
        TestApp.arrow(4);
        assertEquals(4, OpeningsGameState.scrollMoveTop);
        assertEquals(8, MainActivity.mygame.board[21]);
        assertEquals("Petroff Defence ", MainActivity.mygame.myOpeningCode);
        assertEquals(4, MainActivity.mygame.moveList.size());
    }

    @Test
    public void afterFlipTheLastMoveOutlineMarksTheMovedPiecesSquares() {
        TestApp.start();
        TestApp.play("e2e4");
        assertTrue(outlined(4, 4));
        assertTrue(outlined(4, 6));

        TestApp.action("Flip Board");
        // Once flipped, a square shows at column 7 - c and row 7 - r, so e4 (4,4) moves to (3,3)
        // and e2 (4,6) to (3,1).
        assertTrue(outlined(3, 3));
        assertTrue(outlined(3, 1));
        assertFalse(outlined(4, 4));
    }
}
