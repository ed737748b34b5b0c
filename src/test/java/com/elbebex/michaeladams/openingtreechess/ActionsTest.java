/*
 * Robolectric tests that drive the app's menu actions through TestApp and check what they change:
 * the shared static game, the player labels, the file chooser, the saved-games file and the About
 * popups. Each test starts a fresh activity with TestApp.start. It then reads state through
 * MainActivity's static fields, so the assertions see the same objects the actions changed. Files
 * are written with java.nio and read back directly to check what the app put on disk.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class ActionsTest {

    /**
     * The file that Save Board to PGN appends to and About Save Board deletes, in the app's
     * external files directory; the tests check its existence and content directly.
     */
    static File savedGames() {
        return new File(MainActivity.getAppActivity().getExternalFilesDir(null), "openings-user-games.pgn");
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void flipTurnsTheBoardAndResetBringsBackTheStartWithoutNames() {
        MainActivity activity = TestApp.start();
        TestApp.action("Open App's PGN");
        PgnTest.choose(PgnTest.chooser(), "Kasparov.pgn");
        PgnTest.pick(PgnTest.gameList(), 1);
        TestApp.arrow(4);
        // Stepping to the end of the first game of the loaded file fills the white player's label
        // from that game's headers, which reset must later clear.
        assertEquals("Karpov, Anatoly", text(activity.getWindow().getDecorView(), R.id.whiteLabel));

        TestApp.action("Flip Board");
        // Flip maps board index i to display index 63 - i, so the corners a8 (index 0) and h1
        // (index 63) trade places.
        assertEquals(MainActivity.mygame.board[63], MainActivity.mygame.displayBoard[0]);
        assertEquals(MainActivity.mygame.board[0], MainActivity.mygame.displayBoard[63]);

        TestApp.action("Reset Board");
        assertEquals(0, MainActivity.mygame.moveList.size());
        // Reset leaves an empty move list and 32 squares with a piece code above zero, the full
        // starting set.
        assertEquals(32, Arrays.stream(MainActivity.mygame.board).filter(piece -> piece > 0).count());
        assertEquals(4, MainActivity.mygame.displayBoard[0]);
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.whiteLabel));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.blackLabel));
    }

    @Test
    public void openPgnListsFoldersAndPgnFilesAndOpensAChosenFilesGames() throws Exception {
        // Granting read permission lets the chooser list external storage. The three files check
        // that only folders and .pgn files are listed, with notes.txt left out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "games");
        folder.mkdirs();
        Files.write(new File(folder, "club.pgn").toPath(), PgnTest.SHARED.getBytes("UTF-8"));
        Files.write(new File(folder, "empty.pgn").toPath(), "no games here\n".getBytes("UTF-8"));
        Files.write(new File(folder, "notes.txt").toPath(), "notes\n".getBytes("UTF-8"));
        TestApp.start();

        TestApp.action("Open PGN");
        ListView chooser = PgnTest.chooser();
        assertTrue(PgnTest.entries(chooser).contains("games"));
        PgnTest.choose(chooser, "games");
        assertEquals(Arrays.asList("..", "club.pgn", "empty.pgn"), PgnTest.entries(chooser));
        PgnTest.choose(chooser, "..");
        assertTrue(PgnTest.entries(chooser).contains("games"));
        PgnTest.choose(chooser, "games");
        PgnTest.choose(chooser, "empty.pgn");
        // A file with no games opens no game list, so the latest popup has no pgn_list view.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pgn_list));

        TestApp.action("Open PGN");
        PgnTest.choose(PgnTest.chooser(), "club.pgn");
        // The shared sample text holds two games, so the game list adapter reports two rows.
        assertEquals(2, PgnTest.gameList().getAdapter().getCount());
    }

    @Test
    public void saveBoardAppendsTheMovesAndAboutSaveBoardDeletesOnlyAfterDelete() throws Exception {
        TestApp.start();
        TestApp.action("Save Board to PGN");
        // With no moves played, saving writes no file, and About Save Board then hides its delete
        // button.
        assertFalse(savedGames().exists());
        TestApp.action("About Save Board");
        View about = TestApp.popup();
        assertEquals(View.INVISIBLE, about.findViewById(R.id.btnDelete).getVisibility());
        about.findViewById(R.id.btnDone).performClick();

        TestApp.play("e2e4", "e7e5");
        TestApp.action("Save Board to PGN");
        // Two saves append two games to the same file rather than replacing it, giving 18 lines.
        // The moves are written in coordinate form, under a Result of *.
        TestApp.action("Save Board to PGN");
        String saved = new String(Files.readAllBytes(savedGames().toPath()), "UTF-8");
        String[] lines = saved.split("\n");
        assertEquals(18, lines.length);
        assertEquals("[Event \"OpeningTree\"]", lines[0]);
        assertEquals("[Result \"*\"]", lines[6]);
        assertEquals("1. e2e4 e7e5 *", lines[7]);

        TestApp.action("About Save Board");
        about = TestApp.popup();
        assertEquals(View.VISIBLE, about.findViewById(R.id.btnDelete).getVisibility());
        // Clicking confirm before Delete does nothing. Only Delete, followed by the now visible
        // confirm button, removes the file.
        about.findViewById(R.id.btnConfirmDelete).performClick();
        assertTrue(savedGames().exists());
        about.findViewById(R.id.btnDelete).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.btnConfirmDelete).getVisibility());
        about.findViewById(R.id.btnConfirmDelete).performClick();
        assertFalse(savedGames().exists());
    }

    @Test
    public void aboutShowsTheVersionAndItsPrivacyPolicyButtonOpensABrowser() {
        TestApp.start();
        TestApp.action("About");
        View about = TestApp.popup();
        assertTrue(text(about, R.id.aboutSaveBoardTextView), text(about, R.id.aboutSaveBoardTextView).startsWith("Opening explorer, version 1.0."));

        // In the About popup the confirm button is the one that opens the browser; the test checks
        // only the intent's action and its http scheme.
        about.findViewById(R.id.btnConfirmDelete).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http", browser.getData().getScheme());
    }
}
