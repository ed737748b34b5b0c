package com.elbebex.michaeladams.openingtreechess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
public class BoardTest {

    /**
     * Whether the left edge of a square, in display rows and columns, is outlined in red.
     */
    static boolean outlined(int column, int row) {
        OpeningsBoardSquareView board = MainActivity.mysquares;
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        int colour = bitmap.getPixel(board.boardX + column * board.squareX + 1, board.boardY + row * board.squareY + board.squareY / 2);
        return Color.red(colour) > 180 && Color.green(colour) < 100 && Color.blue(colour) < 100;
    }

    @Test
    public void afterFlipTheLastMoveOutlineMarksTheMovedPiecesSquares() {
        TestApp.start();
        TestApp.play("e2e4");
        assertTrue(outlined(4, 4));
        assertTrue(outlined(4, 6));

        TestApp.action("Flip Board");
        assertTrue(outlined(3, 3));
        assertTrue(outlined(3, 1));
        assertFalse(outlined(4, 4));
    }
}
