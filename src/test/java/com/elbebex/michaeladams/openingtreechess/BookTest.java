/*
 * Robolectric tests of the opening book grid and of the opening name that follows the played
 * moves. The grid's adapter text holds five header cells followed by one cell per book entry.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class BookTest {

    /**
     * Clicks the grid row whose text equals the move, then lets the main looper run so the move
     * and the new book query are applied before the asserts.
     */
    static void tapRow(GridView grid, String move) {
        int position = MainActivity.listAdapter.text.indexOf(move);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        TestApp.idle();
    }

    @Test
    public void aTapOnAGridRowPlaysItsMoveAndTheGridShowsTheNextPosition() {
        MainActivity activity = TestApp.start();
        GridView grid = activity.findViewById(R.id.book_list);
        tapRow(grid, "1 e4");
        assertEquals("e2e4", MainActivity.mygame.moveList.get(0));
        assertTrue(MainActivity.listAdapter.text.contains("1..e5"));
        tapRow(grid, "1..c5");
        assertEquals("e2e4 c7c5", String.join(" ", MainActivity.mygame.moveList));
        // After 1.e4 c5 the first cell after the header is White's second-move entry.
        assertEquals("2 Nf3", MainActivity.listAdapter.text.get(5));
    }

    @Test
    public void aMoveOutOfTheBookLeavesTheGridWithItsHeaderOnly() {
        MainActivity activity = TestApp.start();
        GridView grid = activity.findViewById(R.id.book_list);
        TestApp.play("a2a3");
        // An out-of-book move leaves only the five header cells and an empty moves_array.
        assertEquals(5, MainActivity.listAdapter.text.size());
        assertEquals(5, grid.getCount());
        assertTrue(MainActivity.myDbHelper.moves_array.isEmpty());
    }

    @Test
    public void theOpeningNameShowsFromTheFourthPly() {
        TestApp.start();
        TestApp.play("e2e4", "e7e5", "g1f3");
        assertEquals("", MainActivity.mygame.myOpeningCode);
        TestApp.play("g8f6");
        assertEquals("Petroff Defence ", MainActivity.mygame.myOpeningCode);
        TestApp.play("f3e5", "d7d6");
        // The name stays after moves played past the named position.
        assertEquals("Petroff Defence ", MainActivity.mygame.myOpeningCode);
    }
}
