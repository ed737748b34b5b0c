package com.elbebex.michaeladams.openingtreechess;

import android.widget.Button;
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
    public void analysisShowsEngineLinesAndStopEndsTheEngine() throws Exception {
        MainActivity activity = TestApp.start();
        TextView analysis = activity.findViewById(R.id.analysis_view);
        Button stop = activity.findViewById(R.id.stopAnalysis);

        activity.findViewById(R.id.analysisButton).performClick();
        TestApp.waitFor("an engine line", () -> analysis.getText().toString().matches("(?s)depth \\d+ +[-+]\\d+\\.\\d\\d +1\\. \\S+.*"));
        runningengine runner = MainActivity.runner;

        stop.performClick();
        assertEquals("Start", stop.getText().toString());
        TestApp.waitFor("the engine to end", () -> !runner.channels.engineOn);
    }

    @Test
    public void moveNowPlaysTheEnginesFirstMove() throws Exception {
        MainActivity activity = TestApp.start();
        TextView analysis = activity.findViewById(R.id.analysis_view);

        activity.findViewById(R.id.analysisButton).performClick();
        TestApp.waitFor("an engine line", () -> analysis.getText().toString().startsWith("depth"));
        TestApp.waitFor("a best move", () -> runningengine.bestMove.length() >= 4);
        activity.findViewById(R.id.moveNow).performClick();

        String best = MainActivity.mygame.moveList.get(0);
        assertEquals(1, MainActivity.mygame.moveList.size());
        assertTrue(analysis.getText().toString(), analysis.getText().toString().contains("Made move 1. "));
        int from = MainActivity.mygame.getSquareFromMove(best.substring(0, 2));
        int to = MainActivity.mygame.getSquareFromMove(best.substring(2, 4));
        assertEquals(0, MainActivity.mygame.board[from]);
        assertTrue(MainActivity.mygame.board[to] > 0 && MainActivity.mygame.board[to] < 7);
    }
}
