/*
 * Robolectric tests that run the real UCI engine through the analysis controls. They wait, with
 * TestApp.waitFor, for runningengine's output in the analysis view and for its static bestMove.
 * The engine runs on its own thread, so each check polls until a line of the expected shape
 * appears. Stopping or leaving analysis is checked by the old runner's channels.engineOn going
 * false, and a restart is seen as a new MainActivity.runner.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class AnalysisTest {

    @Test
    public void analysisShowsEngineLinesStopsStartsWithMoreLinesAndMovesQuits() throws Exception {
        MainActivity activity = TestApp.start();
        TextView analysis = activity.findViewById(R.id.analysis_view);
        Button stop = activity.findViewById(R.id.stopAnalysis);
        Button analysisButton = activity.findViewById(R.id.analysisButton);

        analysisButton.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.book_list).getVisibility());
        // The pattern follows runningengine's line format: depth, a signed score with two
        // decimals, then the line from move 1 in SAN. It requires exactly one line, the number of
        // lines analysis starts with.
        TestApp.waitFor("an engine line", () -> analysis.getText().toString().matches("depth \\d+ +[-+]\\d+\\.\\d\\d +1\\. \\S+.*\\n"));
        runningengine first = MainActivity.runner;

        stop.performClick();
        assertEquals("Start", stop.getText().toString());
        TestApp.waitFor("the engine to end", () -> !first.channels.engineOn);

        // Adding a line while stopped takes effect on Start, which creates a new runner asked for
        // two lines, so the view then holds two depth lines.
        activity.findViewById(R.id.linesplus).performClick();
        stop.performClick();
        assertEquals("Stop", stop.getText().toString());
        TestApp.waitFor("two engine lines", () -> analysis.getText().toString().matches("(depth .*\\n){2}"));
        runningengine second = MainActivity.runner;

        analysisButton.performClick();
        assertEquals("Analysis", analysisButton.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_list).getVisibility());
        // Leaving analysis shows the book grid again and quits the second engine as well.
        TestApp.waitFor("the engine to end", () -> !second.channels.engineOn);
    }

    @Test
    public void moveNowPlaysTheEnginesFirstMove() throws Exception {
        MainActivity activity = TestApp.start();
        TextView analysis = activity.findViewById(R.id.analysis_view);

        activity.findViewById(R.id.analysisButton).performClick();
        TestApp.waitFor("an engine line", () -> analysis.getText().toString().startsWith("depth"));
        // bestMove is in coordinates, so four characters or more means show has copied a first
        // move from the engine's first line.
        TestApp.waitFor("a best move", () -> runningengine.bestMove.length() >= 4);
        activity.findViewById(R.id.moveNow).performClick();

        String best = MainActivity.mygame.moveList.get(0);
        assertEquals(1, MainActivity.mygame.moveList.size());
        assertTrue(analysis.getText().toString(), analysis.getText().toString().contains("Made move 1. "));
        int from = MainActivity.mygame.getSquareFromMove(best.substring(0, 2));
        int to = MainActivity.mygame.getSquareFromMove(best.substring(2, 4));
        // The move's from square must be empty and its to square must hold a code from 1 to 6, the
        // range a piece of the side that moved first must fall in.
        assertEquals(0, MainActivity.mygame.board[from]);
        assertTrue(MainActivity.mygame.board[to] > 0 && MainActivity.mygame.board[to] < 7);
    }

    @Test
    public void moveNowPlaysTheEnginesUnderPromotion() throws Exception {
        MainActivity activity = TestApp.start();
        TestApp.play("d2d4", "d7d5", "c2c4", "e7e5", "d4e5", "d5d4", "e2e3", "f8b4", "c1d2", "d4e3", "d2b4", "e3f2", "e1e2");
        TextView analysis = activity.findViewById(R.id.analysis_view);

        activity.findViewById(R.id.analysisButton).performClick();
        // Depth 10 to 19 together with a bestMove of f2g1n waits for the engine to settle on the
        // knight promotion on g1, index 7*8+6 = 62.
        TestApp.waitFor("the knight promotion", () -> analysis.getText().toString().matches("depth 1\\d .*\\n")
                && runningengine.bestMove.equals("f2g1n"));
        activity.findViewById(R.id.moveNow).performClick();
        assertEquals(8, MainActivity.mygame.board[62]);
    }

    /**
     * Takes the third space-separated word of the view, which is the score. A mate score is mapped
     * to 100 or -100 by its sign, so it compares like a large material lead.
     */
    static float score(TextView analysis) {
        String score = analysis.getText().toString().split(" +")[2];
        return score.contains("M") ? (score.startsWith("-") ? -100 : 100) : Float.parseFloat(score);
    }

    @Test
    public void theScoreIsFromWhitesSideOrFromTheSideToMove() throws Exception {
        MainActivity activity = TestApp.start();
        // After 3.Nxh4 Black is to move a queen down at ply 5, so the line starts with 3... and
        // the score from White's side is positive.
        TestApp.play("e2e4", "e7e5", "g1f3", "d8h4", "f3h4");
        TextView analysis = activity.findViewById(R.id.analysis_view);
        Button stop = activity.findViewById(R.id.stopAnalysis);

        activity.findViewById(R.id.analysisButton).performClick();
        TestApp.waitFor("White a queen up", () -> analysis.getText().toString().matches("depth 1\\d .*\\n") && score(analysis) > 5);
        assertTrue(analysis.getText().toString(), analysis.getText().toString().contains(" 3... "));

        stop.performClick();
        activity.findViewById(R.id.settingsButton).performClick();
        ((Switch) TestApp.popup().findViewById(R.id.scoreSwitch)).setChecked(false);
        TestApp.popup().findViewById(R.id.btnDone).performClick();
        stop.performClick();
        TestApp.waitFor("Black a queen down", () -> analysis.getText().toString().matches("depth 1\\d .*\\n") && score(analysis) < -5);
    }
}
