/*
 * Opens the settings popup from the main screen and works its spinners, switches and buttons. It
 * then checks the settings object held by the board view and MainActivity's statics. Spinner
 * choices take effect as soon as they are made. Done keeps them, and Cancel puts back the values
 * the popup opened with; both are checked again after TestApp.start builds a new activity.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class SettingsTest {

    /**
     * Uses the activity TestApp last built, so TestApp.start must run first.
     */
    static View openSettings() {
        TestApp.controller.get().findViewById(R.id.settingsButton).performClick();
        TestApp.idle();
        return TestApp.popup();
    }

    static void select(View settings, int spinnerId, int position) {
        Spinner spinner = settings.findViewById(spinnerId);
        spinner.setSelection(position);
        // The listener is called directly so the handler runs at once; its view argument is null,
        // so a handler that reads it would fail here.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void theSpinnersChangeTheBoardPiecesColoursAndEngineAtOnce() {
        MainActivity activity = TestApp.start();
        OpeningsSharedSettings settings = MainActivity.mysquares.mySettings;
        View window = openSettings();
        select(window, R.id.boardSpinner, 0);
        select(window, R.id.piecesSpinner, 6);
        select(window, R.id.applicationSpinner, 4);
        select(window, R.id.moveAreaSpinner, 3);
        select(window, R.id.analysisAreaSpinner, 4);
        int threads = ((Spinner) window.findViewById(R.id.threadsSpinner)).getAdapter().getCount();
        // Picks the last entry; coresUsed is then expected to equal the entry count, one more than
        // this position.
        select(window, R.id.threadsSpinner, threads - 1);
        select(window, R.id.hashSpinner, 3);

        assertFalse(settings.useBoardTile);
        assertEquals(Color.parseColor("#0E72C7"), settings.darkSquareColor);
        // Piece spinner position 6 gives pieceType 7, as position 0 gives 1 in the next test.
        assertEquals(7, settings.pieceType);
        assertEquals(Color.BLACK, settings.boardBackgroundColor);
        assertEquals(Color.BLACK, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        TextView analysis = activity.findViewById(R.id.analysis_view);
        assertEquals(Color.BLACK, ((ColorDrawable) analysis.getBackground()).getColor());
        assertEquals(Color.WHITE, analysis.getCurrentTextColor());
        assertEquals(threads, MainActivity.coresUsed);
        assertEquals(64, MainActivity.hashUsed);
        // Drawing must come before the next checks, because the board sets its background and
        // sizes its pieces while it draws; the pieces come out two pixels narrower than a square.
        TestApp.drawBoard();
        assertEquals(Color.BLACK, ((ColorDrawable) MainActivity.mysquares.getBackground()).getColor());
        assertEquals(MainActivity.mysquares.squareX - 2, MainActivity.mysquares.mysizedpieces[6][0].getWidth());
    }

    @Test
    public void doneKeepsColoursPiecesAndSwitchesAcrossARestart() {
        TestApp.start();
        View settings = openSettings();
        select(settings, R.id.boardSpinner, 2);
        select(settings, R.id.piecesSpinner, 0);
        ((Switch) settings.findViewById(R.id.soundSwitch)).setChecked(false);
        ((Switch) settings.findViewById(R.id.legalSwitch)).setChecked(false);
        ((Switch) settings.findViewById(R.id.scoreBookSwitch)).setChecked(true);
        settings.findViewById(R.id.btnDone).performClick();

        // A second start clears MainActivity's statics, so any value that comes back was kept
        // outside them.
        TestApp.start();
        OpeningsSharedSettings restarted = MainActivity.mysquares.mySettings;
        assertEquals(3, restarted.boardColorType);
        assertEquals(1, restarted.pieceType);
        assertFalse(restarted.pulsarSounds);
        assertFalse(restarted.showLegalMoves);
        assertTrue(restarted.scoreBookAsWhite);
        assertFalse(((Switch) openSettings().findViewById(R.id.soundSwitch)).isChecked());
    }

    @Test
    public void cancelPutsTheOpeningValuesBackAlsoAfterARestart() {
        TestApp.start();
        View settings = openSettings();
        select(settings, R.id.boardSpinner, 2);
        select(settings, R.id.piecesSpinner, 0);
        select(settings, R.id.hashSpinner, 6);
        settings.findViewById(R.id.btnCancel).performClick();
        // 12, 4 and 16 are the values the popup opened with; 16 is also the hashUsed that
        // TestApp.start sets.
        assertEquals(12, MainActivity.mysquares.mySettings.boardColorType);
        assertEquals(4, MainActivity.mysquares.mySettings.pieceType);
        assertEquals(16, MainActivity.hashUsed);

        TestApp.start();
        assertEquals(12, MainActivity.mysquares.mySettings.boardColorType);
        assertEquals(4, MainActivity.mysquares.mySettings.pieceType);
        assertEquals(16, MainActivity.hashUsed);
    }
}
