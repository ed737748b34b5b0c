package com.elbebex.michaeladams.openingtreechess;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class PgnTest {

    static final String SHARED = "[Event \"Club match\"]\n[Site \"Leeds\"]\n[Date \"2024.03.02\"]\n"
            + "[White \"Adams, Mia\"]\n[Black \"Brown, Lee\"]\n[Result \"*\"]\n\n"
            + "1. d4 e5 2. dxe5 d6 3. exd6 Be6 4. dxc7 Qd7 5. cxb8=N *\n\n"
            + "[Event \"Club match\"]\n[Site \"Leeds\"]\n[Date \"2024.03.09\"]\n"
            + "[White \"Brown, Lee\"]\n[Black \"Adams, Mia\"]\n[Result \"1-0\"]\n\n"
            + "1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0\n";

    static ListView gameList() {
        return TestApp.popup().findViewById(R.id.pgn_list);
    }

    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.idle();
        TestApp.drawBoard();
    }

    @Test
    public void sharedTextOpensItsGameListAndAnUnderPromotionLoadsAsAKnight() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, SHARED);
        MainActivity activity = TestApp.start(share);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = gameList();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Brown, Lee - Adams, Mia 1-0", ((TextView) row.findViewById(R.id.txt)).getText().toString());

        pick(list, 0);
        assertEquals(9, MainActivity.mygame.moveList.size());
        TestApp.arrow(4);
        assertEquals(9, OpeningsGameState.scrollMoveTop);
        assertEquals(2, MainActivity.mygame.board[1]);
        assertEquals("Adams, Mia", ((TextView) activity.findViewById(R.id.whiteLabel)).getText().toString());
        assertEquals("Brown, Lee", ((TextView) activity.findViewById(R.id.blackLabel)).getText().toString());
    }
}
