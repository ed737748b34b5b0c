/*
 * Drives MainActivity through TestApp, which clears the activity's statics and builds a new
 * activity, then checks the screen. One test checks the start position, its material and the book
 * grid. The other checks that the game, grid and engine text carry over when the activity is
 * recreated in landscape; these live in statics that outlive one activity, so they are read
 * directly.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

/**
 * Runs under Robolectric at a fixed portrait phone size, so the later "+land" is a change from
 * this state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class MainActivityTest {

    @Test
    public void aNewActivityInLandscapeKeepsThePositionTheGridAndTheAnalysisText() throws Exception {
        MainActivity activity = TestApp.start();
        TestApp.play("e2e4", "e7e5");
        // Copied before the turn, so the check after recreate compares against the old contents
        // and not against the same list.
        List<String> grid = new ArrayList<>(MainActivity.listAdapter.text);
        activity.findViewById(R.id.analysisButton).performClick();
        TextView analysis = activity.findViewById(R.id.analysis_view);
        // Engine output comes from another thread, so this waits in real time, up to the sixty
        // seconds TestApp.waitFor allows, for a line that starts with "depth".
        TestApp.waitFor("an engine line", () -> analysis.getText().toString().startsWith("depth"));

        RuntimeEnvironment.setQualifiers("+land");
        TestApp.controller.recreate();
        TestApp.idle();
        MainActivity turned = TestApp.controller.get();
        assertFalse(MainActivity.portorait);
        assertSame(MainActivity.mysquares.getParent(), turned.findViewById(R.id.screen));
        assertEquals("e2e4 e7e5", String.join(" ", MainActivity.mygame.moveList));
        assertEquals(1, MainActivity.mygame.board[36]);
        assertEquals(grid, MainActivity.listAdapter.text);
        assertSame(MainActivity.listAdapter, ((GridView) turned.findViewById(R.id.book_list)).getAdapter());
        String shown = ((TextView) turned.findViewById(R.id.analysis_view)).getText().toString();
        // The text shown must equal the last engine text recorded, so the new view was filled with
        // it and not left empty.
        assertTrue(shown, shown.startsWith("depth") && shown.equals(runningengine.lastEngineTextSet));
        assertEquals("Start", ((Button) turned.findViewById(R.id.stopAnalysis)).getText().toString());
    }

    @Test
    public void startShowsTheStartPositionTheMaterialAndTheGridHeader() {
        MainActivity activity = TestApp.start();

        int pieces = 0;
        for (int square : MainActivity.mygame.displayBoard) {
            if (square > 0) {
                pieces++;
            }
        }
        assertEquals(32, pieces);
        assertEquals(10, MainActivity.mygame.displayBoard[0]);
        assertEquals(6, MainActivity.mygame.displayBoard[60]);
        assertSame(MainActivity.mysquares.getParent(), (LinearLayout) activity.findViewById(R.id.screen));
        assertEquals("39-39", ((TextView) activity.findViewById(R.id.materialLabel)).getText().toString());
        GridView grid = activity.findViewById(R.id.book_list);
        assertEquals("Move Win Draw Loss %", String.join(" ", MainActivity.listAdapter.text.subList(0, 5)));
        // 10 wins, 0 draws and 1 loss make 10 of 11 games, shown as 90.9 percent.
        assertEquals("1 e4 10 0 1 90.9", String.join(" ", MainActivity.listAdapter.text.subList(5, 10)));
        // Five columns by four rows: the header row and three move rows.
        assertEquals(4 * 5, MainActivity.listAdapter.text.size());
        assertSame(MainActivity.listAdapter, grid.getAdapter());
    }
}
