/*
 * Works the PGN screens as a user would: opening a bundled file from the app's chooser, picking a
 * game from the list popup, showing its data, mailing the file, and loading games from text shared
 * into the app. The helpers find the chooser dialog's list and the game-list popup and tap their
 * rows. Each tap idles the main looper and draws the board, because arrow taps need the geometry
 * the board works out while it draws. Shared text is kept in a file, and its games must be listed
 * again after the activity is recreated.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class PgnTest {

    /**
     * Two games: the first ends with the under-promotion cxb8=N after nine plies, and the second
     * is listed second with its result 1-0.
     */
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
        // The row view is built from the adapter, and the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestApp.idle();
        TestApp.drawBoard();
    }

    /**
     * The file chooser's list, and a tap on its entry with this name.
     */
    static ListView chooser() {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The list is taken as the first child of the latest dialog's content, so this depends on
        // that layout.
        return (ListView) content.getChildAt(0);
    }

    static List<String> entries(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    static void choose(ListView list, String name) {
        // A name that is not in the list gives index -1, so callers must pass a listed name.
        pick(list, entries(list).indexOf(name));
    }

    @Test
    public void openAppsPgnListsTheBundledFilesAndAGameLoadsWithItsNamesAndData() {
        MainActivity activity = TestApp.start();
        TestApp.action("Open App's PGN");
        ListView files = chooser();
        // ".." comes first, then the files in plain character order: digits, then capitals, then
        // lower case.
        assertEquals(Arrays.asList("..", "64_great_games.pgn", "Capablanca.pgn", "Kasparov.pgn", "WijkaanZee2017.pgn",
                "aeroflotopa19.pgn", "fischer_60_mem.pgn", "norway17.pgn"), entries(files));

        choose(files, "Capablanca.pgn");
        ListView games = gameList();
        assertEquals(3, games.getAdapter().getCount());
        pick(games, 0);
        assertEquals(71, MainActivity.mygame.moveList.size());
        // Arrow 4 steps to the end of the game, so the scroll position equals all 71 plies.
        TestApp.arrow(4);
        assertEquals(71, OpeningsGameState.scrollMoveTop);
        assertEquals("Capablanca,", ((TextView) activity.findViewById(R.id.whiteLabel)).getText().toString().substring(0, 11));

        TestApp.action("Show Game Data");
        String data = ((TextView) TestApp.popup().findViewById(R.id.aboutSaveBoardTextView)).getText().toString();
        assertTrue(data, data.startsWith("[Event \"New York\"]\n"));
        assertTrue(data, data.contains("\n\n1. e4 e5 2. Nf3 Nc6 3. Bb5 a6"));
    }

    @Test
    public void closingTheGameListWithBackLetsTheSettingsOpen() {
        TestApp.start();
        TestApp.action("Open App's PGN");
        choose(chooser(), "Kasparov.pgn");
        // The game-list popup is dismissed directly, as Back would, and the settings popup must
        // still open afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(SettingsTest.openSettings().findViewById(R.id.soundSwitch) != null);
    }

    @Test
    public void mailSendsTheOpenFileAsAnAttachment() {
        TestApp.start();
        TestApp.action("Open App's PGN");
        choose(chooser(), "Kasparov.pgn");
        TestApp.popup().findViewById(R.id.mailGamesButton).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the path is compared: the attachment points at a file of the same name in the app's
        // external files folder.
        assertEquals(new File(MainActivity.getAppActivity().getExternalFilesDir(null), "Kasparov.pgn").getPath(), attachment.getPath());
    }

    @Test
    public void sharedTextOpensItsGameListAndAnUnderPromotionLoadsAsAKnight() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, SHARED);
        MainActivity activity = TestApp.start(share);
        // Advances the main looper's clock by one second so that tasks scheduled within that time
        // run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = gameList();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Brown, Lee - Adams, Mia 1-0", ((TextView) row.findViewById(R.id.txt)).getText().toString());

        File kept = new File(activity.getExternalFilesDir(null), "openings-user-shared.pgn");
        TestApp.controller.recreate();
        // The shared text is kept trimmed and ended with CRLF, and the file still holds it after
        // the recreate.
        assertEquals(SHARED.trim() + "\r\n", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
        activity = TestApp.controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list = gameList();

        // After the recreate the game list shows again, and its first game is the one loaded.
        pick(list, 0);
        assertEquals(9, MainActivity.mygame.moveList.size());
        TestApp.arrow(4);
        assertEquals(9, OpeningsGameState.scrollMoveTop);
        // board[1] is checked for the piece that the closing cxb8=N leaves.
        assertEquals(2, MainActivity.mygame.board[1]);
        assertEquals("Adams, Mia", ((TextView) activity.findViewById(R.id.whiteLabel)).getText().toString());
        assertEquals("Brown, Lee", ((TextView) activity.findViewById(R.id.blackLabel)).getText().toString());
    }
}
