package com.elbebex.michaeladams.openingtreechess;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class MainActivityTest {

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
        assertSame(MainActivity.listAdapter, grid.getAdapter());
    }
}
