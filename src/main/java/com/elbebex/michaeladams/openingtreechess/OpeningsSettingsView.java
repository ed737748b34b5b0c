/*
 * Builds a settings popup in which each spinner choice is applied at once to the shared settings
 * object or to MainActivity statics, the affected view is redrawn, and the value is saved to the
 * app's private SharedPreferences. Settings store colour and piece types 1-based, while spinner
 * positions are 0-based, so every listener adds one and every initial selection subtracts one. The
 * cores and hash spinners write MainActivity.coresUsed and MainActivity.hashUsed instead of the
 * settings object. The six switches are only set from the settings; no listener is attached to
 * them here.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * All wiring happens in the constructor. After that the object only holds the switch references
 * and the chosen and initial values.
 */
public class OpeningsSettingsView {

    /**
     * Zero-based spinner positions for board colours, application colours and pieces. They are
     * kept in step with the 1-based types in the settings.
     */
    int boardChoice;
    int applicationChoice;
    int piecesChoice;
    /**
     * Field initialisers run before the constructor body, so these two capture the MainActivity
     * statics as they stood when the popup was created.
     */
    int initialHashChoice = MainActivity.hashUsed;
    int initialCoresChoice = MainActivity.coresUsed;
    /**
     * These hold the 1-based types as read from the settings at construction, before any spinner
     * callback can change them.
     */
    int initialBoardChoice;
    int initialApplicationChoice;
    int initialPiecesChoice;
    int initialAnalysisAreaColorChoice;
    int initialMoveAreaColorChoice;

    /**
     * Kept as fields, unlike the spinners, so each switch's checked state can still be reached
     * after the constructor returns.
     */
    Switch coordinatesSwitch;
    Switch soundSwitch;
    Switch legalSwitch;
    Switch force64BitSwitch;
    Switch scoreAsWhite;
    Switch scoreBookAsWhite;

    /**
     * The popup's content view must contain every spinner and switch id looked up below.
     * findViewById would otherwise return null and the first call on that view would throw.
     */
    OpeningsSettingsView(final PopupWindow popupWindow, OpeningsGameState gameState, final OpeningsSharedSettings _mySettings, final OpeningsBoardSquareView mView, final GridView gridView, final TextView analysisArea) {

        // Converts stored 1-based types to spinner positions, e.g. boardColorType 3 becomes
        // position 2, which is "Purple" in the list below.
        boardChoice = _mySettings.boardColorType - 1;
        applicationChoice = _mySettings.applicationColorType - 1;
        piecesChoice = _mySettings.pieceType - 1;

        initialBoardChoice = _mySettings.boardColorType;
        initialApplicationChoice = _mySettings.applicationColorType;
        initialPiecesChoice = _mySettings.pieceType;
        initialAnalysisAreaColorChoice = _mySettings.analysisAreaColorType;
        initialMoveAreaColorChoice = _mySettings.moveAreaColorType;

        // Board Colors
        MainActivity mainActivity = MainActivity.getAppActivity();
        Spinner boardSpinner = popupWindow.getContentView().findViewById(R.id.boardSpinner);
        // The listener is registered before the adapter and selection are set. A Spinner reports
        // its current selection to the listener after layout, so this callback also runs once for
        // the initial choice and rewrites the same value.
        boardSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boardChoice = position;
                // Adding one turns the position back into the stored type. setBoardColors then
                // recomputes colours from it before the board view is redrawn.
                _mySettings.boardColorType = boardChoice + 1;
                _mySettings.setBoardColors();
                mView.invalidate();
                MainActivity currentActivity = MainActivity.getAppActivity();
                // The activity is fetched at callback time rather than captured, and each listener
                // uses the same preferences file name, so all settings land in one store.
                SharedPreferences sharedPref = currentActivity.getSharedPreferences("com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                // The int type is widened to long for storage. apply() updates the in-memory
                // preferences at once and writes to disk in the background.
                sharedPref.edit().putLong("board_colors", _mySettings.boardColorType).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The order of this list defines the stored type: the entry at position p is saved as type
        // p + 1. Inserting or reordering names would remap previously saved choices.
        List<String> boardSpinnerArray = new ArrayList<>();
        boardSpinnerArray.add("Blue");
        boardSpinnerArray.add("Green");
        boardSpinnerArray.add("Purple");
        boardSpinnerArray.add("Gray");
        boardSpinnerArray.add("Tan");
        boardSpinnerArray.add("Green-2");
        boardSpinnerArray.add("Light Tan");
        boardSpinnerArray.add("Light Blue");
        boardSpinnerArray.add("Marble");
        boardSpinnerArray.add("Olive");
        boardSpinnerArray.add("Cherry");
        boardSpinnerArray.add("Wood");

        ArrayAdapter<String> boardSpinnerArrayAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, boardSpinnerArray);
        boardSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boardSpinner.setAdapter(boardSpinnerArrayAdapter);
        // A match is found only when boardChoice lies in 0..11. A stored type of 0 gives -1, or a
        // value above 12 gives 12 or more, so no selection is set and the spinner keeps its
        // default first item.
        for (int i = 0; i < boardSpinnerArray.size(); i++) {
            if (boardChoice == (i)) {
                boardSpinner.setSelection(i);
                break;
            }
        }

        // Application Colors
        Spinner appSpinner = popupWindow.getContentView().findViewById(R.id.applicationSpinner);
        appSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applicationChoice = position;
                // Same 1-based conversion as the board spinner, e.g. position 4 ("Black") is
                // stored as 5. The background colour is then recomputed from that type.
                _mySettings.applicationColorType = applicationChoice + 1;
                _mySettings.setApplicationBackgroundColor();
                mView.invalidate();
                MainActivity currentActivity = MainActivity.getAppActivity();
                SharedPreferences sharedPref = currentActivity.getSharedPreferences("com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                sharedPref.edit().putLong("application_colors", _mySettings.applicationColorType).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        List<String> appSpinnerArray = new ArrayList<>();
        appSpinnerArray.add("Blue");
        appSpinnerArray.add("Green");
        appSpinnerArray.add("Gray");
        appSpinnerArray.add("Yellow");
        appSpinnerArray.add("Black");
        appSpinnerArray.add("White");
        appSpinnerArray.add("Wood Grain");
        appSpinnerArray.add("Wood Grain 2");

        ArrayAdapter<String> appSpinnerArrayAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, appSpinnerArray);
        appSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appSpinner.setAdapter(appSpinnerArrayAdapter);
        // As with the board spinner, an out-of-range stored type leaves the selection untouched.
        for (int i = 0; i < appSpinnerArray.size(); i++) {
            if (applicationChoice == (i)) {
                appSpinner.setSelection(i);
                break;
            }
        }

        // The helper calls are independent of one another. Each wires its own spinner and shares
        // only the settings object and the MainActivity statics.
        setUpCoresSpinner(popupWindow);

        setUpHashSpinner(popupWindow);

        setUpAnalysisAreaSpinner(popupWindow, _mySettings, analysisArea);

        setUpMoveAreaSpinner(popupWindow, _mySettings, gridView);

        // Pieces
        Spinner piecesSpinner = popupWindow.getContentView().findViewById(R.id.piecesSpinner);
        piecesSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                piecesChoice = position;
                // Only the stored piece type changes here. The board view is then invalidated so
                // it redraws with the new value.
                _mySettings.pieceType = piecesChoice + 1;

                mView.invalidate();
                MainActivity currentActivity = MainActivity.getAppActivity();
                SharedPreferences sharedPref = currentActivity.getSharedPreferences("com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                sharedPref.edit().putLong("piece_types", _mySettings.pieceType).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position p is stored as piece type p + 1, so this order must match the stored types,
        // e.g. "Merida" at position 3 is type 4.
        List<String> piecesSpinnerArray = new ArrayList<>();
        piecesSpinnerArray.add("Fantasy");
        piecesSpinnerArray.add("Spacial");
        piecesSpinnerArray.add("Eyes");
        piecesSpinnerArray.add("Merida");
        piecesSpinnerArray.add("Alpha");
        piecesSpinnerArray.add("MongeMix");
        piecesSpinnerArray.add("USCF");
        piecesSpinnerArray.add("Merida-2");
        piecesSpinnerArray.add("Alpha-2");
        piecesSpinnerArray.add("USCF-2");

        ArrayAdapter<String> piecesSpinnerArrayAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, piecesSpinnerArray);
        piecesSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        piecesSpinner.setAdapter(piecesSpinnerArrayAdapter);
        for (int i = 0; i < piecesSpinnerArray.size(); i++) {
            if (piecesChoice == (i)) {
                piecesSpinner.setSelection(i);
                break;
            }
        }

        //Sounds
        soundSwitch = popupWindow.getContentView().findViewById(R.id.soundSwitch);
        // Each switch below only mirrors its boolean from the settings object; nothing in this
        // class writes the switches back.
        soundSwitch.setChecked(_mySettings.pulsarSounds);

        // Coordinates
        coordinatesSwitch = popupWindow.getContentView().findViewById(R.id.coordinatesSwitch);
        coordinatesSwitch.setChecked(_mySettings.showCoordinates);

        // Show Legal moves
        legalSwitch = popupWindow.getContentView().findViewById(R.id.legalSwitch);
        legalSwitch.setChecked(_mySettings.showLegalMoves);

        // Force 64 Bit
        force64BitSwitch = popupWindow.getContentView().findViewById(R.id.the64bitSwitch);
        force64BitSwitch.setChecked(_mySettings.force64Bit);

        // Score as White
        scoreAsWhite = popupWindow.getContentView().findViewById(R.id.scoreSwitch);
        scoreAsWhite.setChecked(_mySettings.scoreAsWhite);

        // ScoreBook as White
        scoreBookAsWhite = popupWindow.getContentView().findViewById(R.id.scoreBookSwitch);
        scoreBookAsWhite.setChecked(_mySettings.scoreBookAsWhite);
    }

    /**
     * Fills a thread-count spinner with "1" up to the device's processor count and stores the
     * chosen count in MainActivity.coresUsed.
     */
    void setUpCoresSpinner(final PopupWindow popupWindow) {
        // Cores
        final MainActivity mainActivity = MainActivity.getAppActivity();
        Spinner threadsSpinner = popupWindow.getContentView().findViewById(R.id.threadsSpinner);
        threadsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are 0-based and counts start at one, so position 0 means one core.
                MainActivity.coresUsed = position + 1;
                MainActivity currentActivity = MainActivity.getAppActivity();
                SharedPreferences sharedPref = currentActivity.getSharedPreferences("com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                sharedPref.edit().putLong("cores_used", MainActivity.coresUsed).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        List<String> threadsSpinnerArray = new ArrayList<>();
        int cores = Runtime.getRuntime().availableProcessors();

        // availableProcessors() is documented to return at least one. The guard still ensures the
        // list is never empty.
        if(cores < 1) cores = 1;
        for(int i=1;i<=cores;i++) {
            threadsSpinnerArray.add(i + "");
        }

        ArrayAdapter<String> threadsSpinnerArrayAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, threadsSpinnerArray);
        threadsSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        threadsSpinner.setAdapter(threadsSpinnerArrayAdapter);
        for (int i = 0; i < threadsSpinnerArray.size(); i++) {
            // For example, coresUsed 4 selects position 3, the entry "4". If coresUsed is above
            // the processor count, or is zero, no entry matches and the spinner stays on "1".
            if (MainActivity.coresUsed - 1 == i) {
                threadsSpinner.setSelection(i);
                break;
            }
        }

    }

    /**
     * Offers seven hash sizes and stores the chosen size in megabytes in MainActivity.hashUsed. It
     * restores the selection by matching the label text.
     */
    void setUpHashSpinner(final PopupWindow popupWindow) {
        // Hash
        final MainActivity mainActivity = MainActivity.getAppActivity();
        Spinner hashSpinner = popupWindow.getContentView().findViewById(R.id.hashSpinner);
        List<String> hashSpinnerArray = new ArrayList<>();
        hashSpinnerArray.add("8MB");
        hashSpinnerArray.add("16MB");
        hashSpinnerArray.add("32MB");
        hashSpinnerArray.add("64MB");
        hashSpinnerArray.add("128MB");
        hashSpinnerArray.add("256MB");
        hashSpinnerArray.add("512MB");

        hashSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each position p maps to 8 doubled p times: 0 gives 8, 3 gives 64, 6 gives 512.
                if (position == 0) {
                    MainActivity.hashUsed = 8;
                } else if (position == 1) {
                    MainActivity.hashUsed = 16;
                } else if (position == 2) {
                    MainActivity.hashUsed = 32;
                } else if (position == 3) {
                    MainActivity.hashUsed = 64;
                } else if (position == 4) {
                    MainActivity.hashUsed = 128;
                } else if (position == 5) {
                    MainActivity.hashUsed = 256;
                } else if (position == 6) {
                    MainActivity.hashUsed = 512;
                } else {
                    // Any position outside 0..6 falls back to 16.
                    MainActivity.hashUsed = 16;
                }

                MainActivity currentActivity = MainActivity.getAppActivity();
                SharedPreferences sharedPref = currentActivity.getSharedPreferences("com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                sharedPref.edit().putLong("hash_used", MainActivity.hashUsed).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> hashSpinnerArrayAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, hashSpinnerArray);
        hashSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hashSpinner.setAdapter(hashSpinnerArrayAdapter);

        //Set initial choice

        String str = MainActivity.hashUsed + "MB";
        // The label is rebuilt from the current value and matched against the list, e.g. 64
        // becomes "64MB", found at position 3. A size not in the list, such as 100, matches
        // nothing and leaves the default first item, "8MB".
        for (int i = 0; i < hashSpinnerArray.size(); i++) {
            if (hashSpinnerArray.get(i).equals(str)) {
                hashSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Sets the move-list area colour. It refreshes both the app background and the grid, then
     * stores the 1-based type.
     */
    void setUpMoveAreaSpinner(final PopupWindow popupWindow, final OpeningsSharedSettings mySettings, final GridView gridView) {
        final MainActivity mainActivity = MainActivity.getAppActivity();
        Spinner moveAreaSpinner = popupWindow.getContentView().findViewById(R.id.moveAreaSpinner);
        moveAreaSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The colour is recomputed from the new type before MainActivity.setAppBackground
                // reads the settings. invalidateViews rebuilds the grid's child views so existing
                // cells pick up the change.
                mySettings.moveAreaColorType = (position + 1);
                mySettings.setMoveAreaBackgroundColor();
                MainActivity.setAppBackground(mySettings);
                gridView.invalidateViews();
                MainActivity currentActivity = MainActivity.getAppActivity();
                SharedPreferences sharedPref = currentActivity.getSharedPreferences("com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                sharedPref.edit().putLong("move_area_colors", mySettings.moveAreaColorType).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<String> moveAreaSpinnerArray = new ArrayList<>();
        moveAreaSpinnerArray.add("Brown");
        moveAreaSpinnerArray.add("White");
        moveAreaSpinnerArray.add("Light Blue");
        moveAreaSpinnerArray.add("Black");

        ArrayAdapter<String> moveAreaSpinnerArrayAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, moveAreaSpinnerArray);
        moveAreaSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        moveAreaSpinner.setAdapter(moveAreaSpinnerArrayAdapter);

        // Set initial choice
        if (mySettings.moveAreaColorType > 0 && mySettings.moveAreaColorType < moveAreaSpinnerArray.size() + 1) {
            // The guard accepts types 1 to 4 only, e.g. type 3 selects position 2 ("Light Blue").
            // Type 0 or 5 leaves the spinner's default selection.
            moveAreaSpinner.setSelection(mySettings.moveAreaColorType - 1);
        }
    }

    /**
     * Sets the analysis text area's background from the chosen type and switches its text colour
     * so the text stays readable.
     */
    void setUpAnalysisAreaSpinner(PopupWindow popupWindow, final OpeningsSharedSettings mySettings, final TextView analysisArea) {
        final MainActivity mainActivity = MainActivity.getAppActivity();
        Spinner analysisAreaSpinner = popupWindow.getContentView().findViewById(R.id.analysisAreaSpinner);
        analysisAreaSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mySettings.analysisAreaColorType = (position + 1);
                mySettings.setAnalysisAreaBackgroundColor();
                analysisArea.setBackgroundColor(mySettings.analysisAreaBackgroundColor);
                // Type 5 is the last list entry, "Black", so the text turns white. Every other
                // type uses black text.
                if (mySettings.analysisAreaColorType == 5) {
                    analysisArea.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    analysisArea.setTextColor(Color.parseColor("#000000"));
                }
                MainActivity currentActivity = MainActivity.getAppActivity();
                SharedPreferences sharedPref = currentActivity.getSharedPreferences("com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                sharedPref.edit().putLong("analysis_area_colors", mySettings.analysisAreaColorType).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<String> analysisAreaSpinnerArray = new ArrayList<>();
        analysisAreaSpinnerArray.add("White");
        analysisAreaSpinnerArray.add("Yellow/Beige");
        analysisAreaSpinnerArray.add("Light Blue");
        analysisAreaSpinnerArray.add("Gray");
        analysisAreaSpinnerArray.add("Black");

        ArrayAdapter<String> analysisAreaSpinnerArrayAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, analysisAreaSpinnerArray);
        analysisAreaSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        analysisAreaSpinner.setAdapter(analysisAreaSpinnerArrayAdapter);

        // Set initial choice
        if (mySettings.analysisAreaColorType > 0 && mySettings.analysisAreaColorType < analysisAreaSpinnerArray.size() + 1) {
            // Types 1 to 5 are accepted, e.g. type 2 selects position 1 ("Yellow/Beige"). Anything
            // else leaves the default first item.
            analysisAreaSpinner.setSelection(mySettings.analysisAreaColorType - 1);
        }
    }

}
