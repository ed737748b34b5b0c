/*
 * Runs the main screen of a chess opening-tree app: it builds the board view, the grid of book
 * moves and an engine analysis panel, and wires their buttons, the settings popup and the actions
 * menu. Most state sits in static fields (game state, database helpers, board view, grid adapter,
 * engine runner and engineQueue), so onCreate reuses it when the activity is recreated and only
 * rebinds it to the new layout. startAnalysis copies the engine asset into files/data and starts a
 * runningengine thread, and runStopStartAnalysis stops it by queuing "quit". PGN text comes from
 * bundled assets, a file chooser or shared text; PgnFileClass parses it, openPgnGameList lists its
 * games and loadPgnGameScratch loads one, while saveBoardToPgn appends the current line to a user
 * file. The popups share the popupShowing flag, so a second one is refused while one is open.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.IOUtils;

/**
 * Other classes reach this activity through getAppActivity and getAppContext; onCreate sets
 * myActivity to each new instance, so those helpers refer to the most recently created activity.
 */
public class MainActivity extends Activity
{
    // engine analysis
    public static boolean stopShowing = true;
    /**
     * Set by the Delete button in showAboutSaveBoard and true while the confirm button is shown;
     * the confirm click does nothing unless it is true, and the popup resets it to false each time
     * it opens.
     */
    static boolean saveBoardDeleteState;
    /**
     * Number of engine lines, kept between 1 and 5 by the linesplus and linesminus buttons; any
     * value above 1 turns on horizontal scrolling in the analysis view, and startAnalysis passes
     * the current value to each new runner.
     */
    static int analysisLinesShowing = 1;
    /**
     * True when the display's real height is greater than its width; onCreate uses it to choose
     * between the portrait and landscape layouts.
     */
    public static boolean portorait;
    /**
     * Engine hash size and core count; the settings Cancel path copies them from the popup's
     * initial choices and writes them to the hash_used and cores_used preferences.
     */
    static int hashUsed = 16;
    static int coresUsed = 1;
    /**
     * Commands for the engine, such as "quit\n"; the UI thread adds to this queue while the
     * runningengine thread started in startAnalysis holds the same queue, which is why a
     * concurrent queue is used.
     */
    static ConcurrentLinkedQueue<String> engineQueue;
    /**
     * Both database helpers are created and opened once and then shared through static fields;
     * onCreate also gives the moves helper the grid adapter as its movesView.
     */
    static Databasehelper myDbHelper;
    static EcoDatabaseHelper myEcoDbHelper;
    /**
     * Created anew in each onCreate and pushed into the static board view and grid adapter, which
     * would otherwise keep the settings object of an earlier activity.
     */
    OpeningsSharedSettings mySettings;
    /**
     * Game state built once from the two helpers and engineQueue, then reused across recreations
     * of the activity.
     */
    static OpeningsGameState mygame;
    /**
     * True while the analysis panel replaces the move grid; grid clicks are ignored while it is
     * true, and onPause stops the engine only when this and stopShowing are both true.
     */
    public static boolean analysisShowing;
    GridView list;
    /**
     * Grid adapter kept across recreations; onCreate gives it the current settings instead of
     * building a new one.
     */
    static CustomList listAdapter;
    /**
     * Most recent engine runner; onCreate points its analysisTextView and engineQueue at the new
     * layout so that engine output after a rotation reaches the visible view.
     */
    static runningengine runner;
    /**
     * Board view kept across recreations; onCreate detaches it from its old parent before adding
     * it to the new layout, because a view may have only one parent.
     */
    static OpeningsBoardSquareView mysquares;
    private static Context context;
    private static MainActivity myActivity;
    /**
     * Folder of the last PGN file loaded through a chooser opened with saveLast true; while it is
     * null the choosers start at external storage or at the app's own folder.
     */
    static File lastDirectoryOpened;
    /**
     * Popup state for the open settings window; the Cancel handler copies its initial* fields back
     * into mySettings, and the Done handler reads its choices and switches.
     */
    OpeningsSettingsView settingsViewWindow;
    /**
     * Both storage permissions are requested together, while canAccessExternalSd checks only the
     * read permission.
     */
    public final String[] EXTERNAL_PERMS = { "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" };

    /**
     * Request code passed to requestPermissions; the system hands it back with the permission
     * result.
     */
    public final int EXTERNAL_REQUEST = 138;

    /**
     * Returns true when nothing has to be asked, that is below API 23 or when read access is
     * already granted. Otherwise it starts the system request for both permissions and returns
     * false; the grant arrives later, so a caller cannot count on access right after this call.
     */
    public boolean requestForPermission() {
        boolean flag = true;

        if (Build.VERSION.SDK_INT >= 23 && !canAccessExternalSd()) {
            flag = false;
            requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
        }

        return flag;
    }

    /**
     * Only the read permission decides access here; the write permission is not checked.
     */
    public boolean canAccessExternalSd() {
        return (hasPermission("android.permission.READ_EXTERNAL_STORAGE"));
    }

    private boolean hasPermission(String perm) {
        return (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED);
    }

    // Engine variables...Android Engine Code
    String ENGINE_FILE_NAME = "stockfish-armeabi";// installed in the apk

    /**
     * Item array handed to CustomList only when the adapter is first created; a reused adapter
     * keeps what it already has.
     */
    String txt[] = { "Java", "C++", "C#", "HTML", "CSS", "Java", "C++", "C#", "HTML", "CSS", "Java", "C++", "C#",
            "HTML", "CSS", "Java", "C++", "C#", "HTML",
            "CSS" };

    /**
     * Shared guard for the settings, game list, save-board, game-data and about popups; each
     * refuses to open while it is true, and each of their close paths sets it back to false.
     */
    boolean popupShowing = false;
    /**
     * These final ints have constant initializers, which makes them constant expressions that
     * onMenuItemClick can use as case labels; each must stay distinct so a menu item maps to one
     * action.
     */
    final int CHOICE_ONE_ID = 1;
    final int CHOICE_TWO_ID = 2;
    final int CHOICE_THREE_ID = 3;
    final int CHOICE_FOUR_ID = 4;
    final int CHOICE_FIVE_ID = 5;
    final int CHOICE_SIX_ID = 6;
    final int CHOICE_SEVEN_ID = 7;
    final int CHOICE_EIGHT_ID = 8;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Leaving the screen while the engine runs stops it: runStopStartAnalysis queues quit and
        // sets stopShowing to false, so the panel offers Start afterwards.
        super.onPause();
        if (analysisShowing && stopShowing) {
            runStopStartAnalysis();
        }
    }

    /**
     * Reads in all of the moves and updes the data structures accordingly, also
     * reads in the last game position.
     */
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for static callers such as getAppContext, and it
        // outlives this activity instance.
        context = getApplicationContext();

        myActivity = this;
        // setup db
        installPgn();
        // Each helper is built, created and opened only on the first onCreate of the process; a
        // failure in either step is ignored and the helper is kept as it is.
        if (myDbHelper == null) {
            myDbHelper = new Databasehelper(this);
            try {
                myDbHelper.createDatabase();
            } catch (IOException ioe) {
            }
            try {
                myDbHelper.openDatabase();
            } catch (Exception sqle) {
            }
        }
        // setup eco db
        if (myEcoDbHelper == null) {
            myEcoDbHelper = new EcoDatabaseHelper(this);
            try {
                myEcoDbHelper.createDatabase();
            } catch (IOException ioe) {
            }
            try {
                myEcoDbHelper.openDatabase();
            } catch (Exception sqle) {
            }
        }
        // The queue must exist before mygame is built, because the game state is given the same
        // queue.
        if (engineQueue == null) {
            engineQueue = new ConcurrentLinkedQueue<String>();
        }
        // we are seting up the db's statically in mygame..
        mySettings = new OpeningsSharedSettings();
        // Built once; later recreations keep the position, move lists and loaded PGN file.
        if (mygame == null) {
            mygame = new OpeningsGameState(myDbHelper, myEcoDbHelper, engineQueue, null);
        }
        // set up the squares
        if (mysquares == null) {
            // The first creation builds the board view with this activity; a reused view gets only
            // the new settings object.
            mysquares = new OpeningsBoardSquareView(this, mygame, mySettings);
        } else {
            mysquares.mySettings = mySettings;
            if (mysquares.getParent() != null) {
                ((LinearLayout) mysquares.getParent()).removeView(mysquares);
            }
        }
        Point coords = new Point();

        // getRealSize measures the whole display, including system bars, so a square display
        // counts as landscape because portrait needs y strictly greater than x.
        getWindowManager().getDefaultDisplay().getRealSize(coords);
        if (coords.y > coords.x)
            portorait = true;
        else
            portorait = false;

        if (portorait) {
            setContentView(R.layout.openings_main_view);
        } else {
            setContentView(R.layout.openings_main_view_landscape);
        }
        // material label
        TextView materialLabel = findViewById(R.id.materialLabel);
        // The layout is inflated anew on each creation, so the game state must be given the new
        // material label before setMaterialCount writes to it.
        mygame.materialLabel = materialLabel;
        mygame.setMaterialCount();
        // set up the card layout
        LinearLayout ll = findViewById(R.id.screen);
        // The board view goes into R.id.screen, the same view the popups use as their anchor.
        ll.addView(mysquares);
        // Adding items to listview
        if (listAdapter == null) {
            // On a later creation the reused adapter only receives the new settings.
            listAdapter = new CustomList(MainActivity.this, txt, mySettings);
        } else {
            listAdapter.mySettings = mySettings;
        }
        // Gives the moves helper the adapter so that moves it fetches can reach the grid.
        myDbHelper.movesView = listAdapter;

        list = findViewById(R.id.book_list);
        list.setAdapter(listAdapter);
        // The grid shows five cells per row, with the first row reserved for the header, and a tap
        // anywhere in a move's row plays that move.
        list.setOnItemClickListener(new OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // first, if your in analysis mode, ignore clicks...
                if (analysisShowing) {
                    return;
                }
                // Both lists are checked because sendMove reads from and to at the same index; a
                // tap past the rows of either list is ignored.
                int totalSize = listAdapter.from.size() * 5;
                totalSize += 5;
                int totalSizeTo = listAdapter.to.size() * 5;
                totalSizeTo += 5;
                if (totalSize <= position || totalSizeTo <= position) {
                    return;
                }
                // Worked example with three book moves: totalSize is 3 * 5 + 5 = 20, so positions
                // 0 to 19 pass the guard; position 12 gives 12 / 5 - 1 = 1, the second from/to
                // pair, while positions 0 to 4 give -1 and make no move.
                int move = (position / 5) - 1; // -1 as the top row is always the
                // move list
                if (move >= 0) {
                    mysquares.sendMove(listAdapter.from.get(move), listAdapter.to.get(move), "");
                }
            }
        });
        // This block and the ones below restore the panel state after recreation, since
        // analysisShowing and stopShowing are static and survive it.
        if (analysisShowing) {
            list.setVisibility(GridView.INVISIBLE);
        } else {
            list.setVisibility(GridView.VISIBLE);
        }
        TextView tv = findViewById(R.id.analysis_view);
        tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // More than one engine line needs horizontal scrolling, which matches what linesplus and
        // linesminus set.
        if (analysisLinesShowing > 1) {
            tv.setHorizontallyScrolling(true);
        } else {
            tv.setHorizontallyScrolling(false);
        }
        if (!analysisShowing) {
            tv.setVisibility(TextView.INVISIBLE);
        } else {
            tv.setVisibility(TextView.VISIBLE);
            // lastEngineTextSet is static on runningengine, so the last engine text is shown again
            // in the fresh view.
            if (runner != null) {
                tv.setText(runningengine.lastEngineTextSet);
            }
        }
        TextView engineLabel = findViewById(R.id.engineLabel);
        if (!analysisShowing) {
            engineLabel.setVisibility(TextView.INVISIBLE);
        } else {
            engineLabel.setVisibility(TextView.VISIBLE);
        }
        final Button stopAnalysis = findViewById(R.id.stopAnalysis);
        final Button moveNow = findViewById(R.id.moveNow);
        // While the engine runs, the toggle reads Stop and Move Now is offered; when it is
        // stopped, the toggle reads Start and Move Now is hidden.
        if (analysisShowing) {
            stopAnalysis.setVisibility(Button.VISIBLE);
            if (stopShowing) {
                stopAnalysis.setText("Stop");
                moveNow.setVisibility(Button.VISIBLE);
            } else {
                stopAnalysis.setText("Start");
                moveNow.setVisibility(Button.INVISIBLE);
            }
        } else {
            stopAnalysis.setVisibility(Button.INVISIBLE);
            moveNow.setVisibility(Button.INVISIBLE);
        }
        final Button analysisButton = findViewById(R.id.analysisButton);
        if (analysisShowing) {
            analysisButton.setText("Moves");
        } else {
            analysisButton.setText("Analysis");
        }
        // An existing runner is re-attached to the new analysis view and the shared queue, and the
        // view gets the user's chosen colours.
        if (runner != null) {
            // then set the analysis view back the way the user wanted...
            TextView analysisWindow = findViewById(R.id.analysis_view);
            analysisWindow.setBackgroundColor(mySettings.analysisAreaBackgroundColor);
            // Analysis colour type 5 gets white text and every other type gets black text; the
            // same rule appears in the settings handlers and the analysis button.
            if (mySettings.analysisAreaColorType == 5)
                analysisWindow.setTextColor(Color.parseColor("#FFFFFF"));
            else
                analysisWindow.setTextColor(Color.parseColor("#000000"));
            runner.analysisTextView = analysisWindow;
            runner.engineQueue = engineQueue;
        }
        // Toggles the engine between running and stopped without leaving the analysis panel.
        stopAnalysis.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                runStopStartAnalysis();
            }
        });
        moveNow.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {
                if (!analysisShowing) {
                    return;
                }
                if (stopShowing) {
                    // Move Now acts only while the engine is running and mygame.moveNumber is
                    // empty. The engine's best move is in coordinate form, so its first four
                    // characters give the from and to squares. For example, "e2e4" gives e2 and
                    // e4. A fifth character is the promotion letter, as "f2g1n" gives N.
                    if (mygame.moveNumber.equals("")) {
                        // A best move shorter than four characters makes no move, which also keeps
                        // the substring calls below in range.
                        if (runningengine.bestMove.length() >= 4) {
                            String strFrom = runningengine.bestMove.substring(0, 2);
                            String strTo = runningengine.bestMove.substring(2, 4);
                            int squareFrom = mygame.getSquareFromMove(strFrom);
                            int squareTo = mygame.getSquareFromMove(strTo);
                            // substring(4) is empty for a four-character move, so sendMove then
                            // gets the same empty promotion that grid taps pass.
                            mysquares.sendMove(squareFrom, squareTo, runningengine.bestMove.substring(4).toUpperCase());
                            // Stops the engine after the move; stopShowing becomes false and the
                            // toggle reads Start.
                            runStopStartAnalysis();
                            String madeMoveText = "\n\n       Made move ";
                            madeMoveText = madeMoveText + runningengine.bestMovePgn;
                            tv.setText(madeMoveText);
                            // Storing the message in lastEngineTextSet lets onCreate show it again
                            // after a recreation.
                            runningengine.lastEngineTextSet = madeMoveText;
                        }
                    }
                }
            }
        });

        // The line-count buttons only change analysisLinesShowing and scrolling; a runner already
        // started keeps the count it was given.
        final Button linesplus = findViewById(R.id.linesplus);
        final Button linesminus = findViewById(R.id.linesminus);
        linesplus.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (!analysisShowing) {
                    return;
                }
                // Caps the count at 5; for example, from 4 a tap gives 5, and a further tap
                // changes nothing.
                if (analysisLinesShowing < 5) {
                    analysisLinesShowing++;
                    tv.setHorizontallyScrolling(true);
                }
            }
        });
        linesminus.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Lowers the count only while analysis is shown and never below 1; scrolling is
                // turned off once the count is back at 1.
                if (analysisShowing && analysisLinesShowing > 1)
                    analysisLinesShowing--;
                if (analysisLinesShowing == 1)
                    tv.setHorizontallyScrolling(false);
            }
        });
        if (analysisShowing) {
            linesplus.setVisibility(Button.VISIBLE);
            linesminus.setVisibility(Button.VISIBLE);
        } else {
            linesplus.setVisibility(Button.INVISIBLE);
            linesminus.setVisibility(Button.INVISIBLE);
        }
        // Switches between the move grid and the analysis panel, showing or hiding every analysis
        // control to match.
        analysisButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {
                analysisShowing = !analysisShowing;
                if (analysisShowing) {
                    list.setVisibility(GridView.INVISIBLE);
                } else {
                    list.setVisibility(GridView.VISIBLE);
                    // Leaving analysis queues quit only when the engine is running; stopShowing is
                    // left as it is and is set to true again the next time analysis is shown.
                    if (stopShowing) {
                        engineQueue.add("quit" + "\n");
                    }
                }
                if (analysisShowing) {
                    linesplus.setVisibility(Button.VISIBLE);
                    linesminus.setVisibility(Button.VISIBLE);
                } else {
                    linesplus.setVisibility(Button.INVISIBLE);
                    linesminus.setVisibility(Button.INVISIBLE);
                }
                if (!analysisShowing) {
                    tv.setVisibility(TextView.INVISIBLE);
                } else {
                    tv.setVisibility(TextView.VISIBLE);
                }
                if (analysisShowing)
                    analysisButton.setText("Moves");
                else
                    analysisButton.setText("Analysis");
                if (!analysisShowing) {
                    engineLabel.setVisibility(TextView.INVISIBLE);
                } else {
                    engineLabel.setVisibility(TextView.VISIBLE);
                }
                // Opening analysis always starts in the running state: the toggle reads Stop,
                // stopShowing becomes true, and startAnalysis below launches a new runner.
                if (analysisShowing) {
                    stopAnalysis.setVisibility(Button.VISIBLE);
                    stopAnalysis.setText("Stop");
                    moveNow.setVisibility(Button.VISIBLE);
                    stopShowing = true;
                } else {
                    stopAnalysis.setVisibility(Button.INVISIBLE);
                    moveNow.setVisibility(Button.INVISIBLE);
                }
                if (analysisShowing) {
                    // then set the analysis view back the way the user wanted...
                    TextView analysisWindow = findViewById(R.id.analysis_view);
                    analysisWindow.setBackgroundColor(mySettings.analysisAreaBackgroundColor);
                    if (mySettings.analysisAreaColorType == 5)
                        analysisWindow.setTextColor(Color.parseColor("#FFFFFF"));
                    else
                        analysisWindow.setTextColor(Color.parseColor("#000000"));
                    // startAnalysis is called after stopShowing is set, so the buttons already
                    // read Stop when the runner starts.
                    startAnalysis();
                }
            }
        });
        // With no saved key and lastHashMoveTop at -1, the book is filled from populateOpening for
        // the current position; otherwise the helper fetches again the moves it last showed, so a
        // recreated activity shows the same grid.
        if (myDbHelper.lastKey.equals("") && myDbHelper.lastHashMoveTop == -1) {
            mygame.populateOpening(mygame.getKey(mygame.moveTop));
        } else {
            myDbHelper.fetchMoves(myDbHelper.lastKey, myDbHelper.lastHashMoveTop);
        }
        // Name labels stay blank unless a PGN game is loaded; setAppBackground applies the current
        // colours to the window and buttons.
        setNameLabels();
        setAppBackground(mySettings);
        // popup windows
        final Button c1 = findViewById(R.id.settingsButton);
        // Opens the settings popup; OpeningsSettingsView fills it from mygame, mySettings, the
        // board, the grid and the analysis view.
        c1.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (popupShowing) {
                    return;
                }
                popupShowing = true;
                LayoutInflater layoutInflater
                        = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                // Inflate the custom layout/view
                View popupView = layoutInflater.inflate(R.layout.openings_settings_layout, null);
                // The popup is not focusable; its Cancel and Done handlers are the two paths here
                // that clear popupShowing and dismiss it.
                final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, false);
                // Display the popup window at (0, 0) coordinates
                popupWindow.showAtLocation((View) MainActivity.getAppActivity().findViewById(R.id.screen),
                        Gravity.CENTER, 0, 0);
                TextView tv = findViewById(R.id.analysis_view);
                settingsViewWindow = new OpeningsSettingsView(popupWindow, mygame, mySettings, mysquares, list, tv);
                Button buttonCancel = popupView.findViewById(R.id.btnCancel);
                buttonCancel.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        popupShowing = false;
                        boolean redo = false;
                        // Cancel compares each live value with the one captured when the popup
                        // opened; any difference is undone by copying the initial value back, and
                        // redo then redraws and saves everything that depends on these values.
                        if ((settingsViewWindow.initialHashChoice != hashUsed) ||
                                (settingsViewWindow.initialCoresChoice != coresUsed))
                            redo = true;
                        if (mySettings.boardColorType != settingsViewWindow.initialBoardChoice) {
                            mySettings.boardColorType = settingsViewWindow.initialBoardChoice;
                            redo = true;
                        }
                        if (mySettings.pieceType != settingsViewWindow.initialPiecesChoice) {
                            mySettings.pieceType = settingsViewWindow.initialPiecesChoice;
                            redo = true;
                        }
                        if (mySettings.analysisAreaColorType != settingsViewWindow.initialAnalysisAreaColorChoice) {
                            mySettings.analysisAreaColorType = settingsViewWindow.initialAnalysisAreaColorChoice;
                            redo = true;
                        }
                        if (mySettings.moveAreaColorType != settingsViewWindow.initialMoveAreaColorChoice) {
                            mySettings.moveAreaColorType = settingsViewWindow.initialMoveAreaColorChoice;
                            redo = true;
                        }
                        if (mySettings.applicationColorType != settingsViewWindow.initialApplicationChoice) {
                            mySettings.applicationColorType = settingsViewWindow.initialApplicationChoice;
                            redo = true;
                        }
                        if (redo) { //put back to the applications default
                            mySettings.setApplicationBackgroundColor();
                            mySettings.setAnalysisAreaBackgroundColor();
                            mySettings.setMoveAreaBackgroundColor();
                            MainActivity.setAppBackground(mySettings);
                            mySettings.setBoardColors();
                            // Cores and hash are copied from the initial choices only on this redo
                            // path; when nothing differed they keep their current values.
                            coresUsed = settingsViewWindow.initialCoresChoice;
                            hashUsed = settingsViewWindow.initialHashChoice;
                            mysquares.invalidate();
                            tv.setBackgroundColor(mySettings.analysisAreaBackgroundColor);
                            if (mySettings.analysisAreaColorType == 5)
                                tv.setTextColor(Color.parseColor("#FFFFFF"));
                            else
                                tv.setTextColor(Color.parseColor("#000000"));
                            list.invalidateViews();
                            SharedPreferences prefs = MainActivity.getAppActivity().getSharedPreferences(
                                    "com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                            // Each key gets its own edit() and apply(), and apply writes in the
                            // background, so the seven values are saved as separate edits.
                            prefs.edit().putLong("board_colors", mySettings.boardColorType).apply();
                            prefs.edit().putLong("application_colors", mySettings.applicationColorType).apply();
                            prefs.edit().putLong("piece_types", mySettings.pieceType).apply();
                            prefs.edit().putLong("hash_used", hashUsed).apply();
                            prefs.edit().putLong("cores_used", coresUsed).apply();
                            prefs.edit().putLong("analysis_area_colors", mySettings.analysisAreaColorType).apply();
                            prefs.edit().putLong("move_area_colors", mySettings.moveAreaColorType).apply();
                        }
                        // Dismiss the popup window
                        popupWindow.dismiss();
                    }
                });
                Button buttonDone = popupView.findViewById(R.id.btnDone);
                buttonDone.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        popupShowing = false;
                        // The popup's choices are zero-based while the stored types start at 1;
                        // for example, boardChoice 2 becomes boardColorType 3.
                        mySettings.boardColorType = settingsViewWindow.boardChoice + 1;
                        mySettings.applicationColorType = settingsViewWindow.applicationChoice + 1;
                        mySettings.pieceType = settingsViewWindow.piecesChoice + 1;
                        if (settingsViewWindow.soundSwitch.isChecked()) {
                            mySettings.pulsarSounds = true;
                        } else mySettings.pulsarSounds = false;
                        if (settingsViewWindow.coordinatesSwitch.isChecked()) {
                            mySettings.showCoordinates = true;
                        } else mySettings.showCoordinates = false;
                        if (settingsViewWindow.legalSwitch.isChecked()) {
                            mySettings.showLegalMoves = true;
                        } else mySettings.showLegalMoves = false;
                        if (settingsViewWindow.force64BitSwitch.isChecked()) {
                            mySettings.force64Bit = true;
                        } else mySettings.force64Bit = false;
                        if (settingsViewWindow.scoreAsWhite.isChecked()) {
                            mySettings.scoreAsWhite = true;
                        } else mySettings.scoreAsWhite = false;
                        if (settingsViewWindow.scoreBookAsWhite.isChecked()) {
                            mySettings.scoreBookAsWhite = true;
                        } else mySettings.scoreBookAsWhite = false;
                        // Colours are recomputed before the grid, window and board are redrawn, so
                        // the redraw uses the new values.
                        mySettings.setBoardColors();
                        mySettings.setApplicationBackgroundColor();
                        list.invalidateViews();
                        MainActivity.setAppBackground(mySettings);
                        mysquares.invalidate();
                        // Dismiss the popup window
                        popupWindow.dismiss();
                        // update defaults
                        SharedPreferences prefs = MainActivity.getAppActivity().getSharedPreferences(
                                "com.elbebex.michaeladams.openingtreechess", Context.MODE_PRIVATE);
                        prefs.edit().putLong("board_colors", mySettings.boardColorType).apply();
                        prefs.edit().putLong("application_colors", mySettings.applicationColorType).apply();
                        prefs.edit().putLong("piece_types", mySettings.pieceType).apply();
                        // Flags are stored as longs, with 1 meaning on and 2 meaning off for
                        // sounds, coordinates, legal moves and both score options.
                        if (mySettings.pulsarSounds)
                            prefs.edit().putLong("game_sounds", 1).apply();
                        else
                            prefs.edit().putLong("game_sounds", 2).apply();

                        if (mySettings.showCoordinates)
                            prefs.edit().putLong("show_coordinates", 1).apply();
                        else
                            prefs.edit().putLong("show_coordinates", 2).apply();

                        if (mySettings.showLegalMoves)
                            prefs.edit().putLong("show_legal_moves", 1).apply();
                        else
                            prefs.edit().putLong("show_legal_moves", 2).apply();

                        // force_32_bit is written the other way round: 2 when force64Bit is on, 1
                        // when it is off.
                        if (mySettings.force64Bit)
                            prefs.edit().putLong("force_32_bit", 2).apply();
                        else
                            prefs.edit().putLong("force_32_bit", 1).apply();

                        if (mySettings.scoreAsWhite)
                            prefs.edit().putLong("score_as_white", 1).apply();
                        else
                            prefs.edit().putLong("score_as_white", 2).apply();

                        if (mySettings.scoreBookAsWhite)
                            prefs.edit().putLong("score_book_as_white", 1).apply();
                        else
                            prefs.edit().putLong("score_book_as_white", 2).apply();
                    }
                });
            }
        });

        final Button c = findViewById(R.id.actionsButton);
        c.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // A new PopupMenu is built for each tap, so the game-data item tracks whether a
                // game is loaded at that moment.
                populateMenu(new PopupMenu(MainActivity.getAppActivity(), v));
            }
        });
        // process any intent info
        try {
            Intent in = getIntent();
            // A normal launch has no type, so getType returns null and the resulting exception
            // lands in the empty catch below; any failure while parsing shared text is ignored the
            // same way.
            if (in.getType().equals("text/plain")) {
                // This intent is sent from apps that want to a share plain text.
                String game = in.getStringExtra(Intent.EXTRA_TEXT);
                // Kept once, in openings-user-shared.pgn, not again when the activity is made anew.
                if (savedInstanceState == null) {
                    saveSharedGameToPgn(game);
                }
                // Shared text is parsed into a fresh PgnFileClass that replaces any file already
                // open.
                PgnFileClass pfc = new PgnFileClass();
                pfc.spliceIntoGames(game);
                mygame.myFile = pfc;
                // Shared games have no backing file, so mailGames returns without sending them.
                mygame.myFile.theFile = null;
                // checkTimer true delays the game list, because a popup cannot be shown before the
                // activity's window is attached during onCreate.
                if (mygame.myFile.gameList.size() > 0)
                    openPgnGameList(true);
            }
        } catch (Exception intent_e) {
        }
    }

    /**
     * Toggles the engine while analysis is shown: when running, it queues quit for the runner;
     * when stopped, it calls startAnalysis. It then flips stopShowing and sets the toggle text and
     * Move Now visibility to match, and does nothing when the panel is hidden.
     */
    void runStopStartAnalysis() {
        if (!analysisShowing) {
            return;
        }
        if (stopShowing) {
            engineQueue.add("quit" + "\n");
        } else {
            startAnalysis();
        }
        stopShowing = !stopShowing;
        final Button stopAnalysis = findViewById(R.id.stopAnalysis);
        final Button moveNow = findViewById(R.id.moveNow);
        if (stopShowing) {
            stopAnalysis.setText("Stop");
            moveNow.setVisibility(Button.VISIBLE);
        } else {
            stopAnalysis.setText("Start");
            moveNow.setVisibility(Button.INVISIBLE);
        }
    }

    /**
     * Starts a new engine thread for the current board, but only while analysis is shown and only
     * if the engine file exists after copyFile.
     */
    void startAnalysis() {
        if (!analysisShowing) {
            return;
        }
        // The engine asset name must match a file in the apk assets, because copyFile opens it by
        // this name and startAnalysis then looks for the copy under the same name.
        ENGINE_FILE_NAME = "stockfish-x86";
        ENGINE_FILE_NAME = "stockfish-11-armv7";
                if (mySettings.force64Bit) {
                ENGINE_FILE_NAME = "stockfish-11-arm64-pgo";
        }
        // Copy engine in App data folder
        copyFile();
        // Both this path and copyFile's destination are built from getFilesDir() and
        // getDataPath(), so the runner starts the file that copyFile wrote.
        String path = getFilesDir().getAbsolutePath() + File.separator + getDataPath();
        File dirPath = new File(path);
        File engineFile = new File(dirPath, ENGINE_FILE_NAME);
        if (engineFile.exists()) {
            // Files copied from assets are not executable, so the bit is set before the runner
            // starts the binary.
            engineFile.setExecutable(true);
            // updateEngine runs only when no commands are waiting, so pending commands are not
            // added to again.
            if (engineQueue.size() == 0) {
                mygame.updateEngine();
            }
            TextView tv = findViewById(R.id.analysis_view);
            // The runner gets the current board, line count and settings, and runs on its own
            // thread so that engine output does not block the UI thread.
            runner = new runningengine(engineFile, engineQueue, tv, mygame.board, analysisLinesShowing, mySettings);
            Thread t = new Thread(runner);
            t.start();
        }
    }

    /**
     * Returns the application context saved in onCreate; it is null before the first onCreate.
     */
    public static Context getAppContext() {
        return context;
    }

    public static MainActivity getAppActivity() {
        return myActivity;
    }

    /**
     * The window background uses the move-area colour, and the button text colours are set to
     * match it.
     */
    public static void setAppBackground(OpeningsSharedSettings mysettings_main) {
        View view = MainActivity.getAppActivity().getWindow().getDecorView();
        view.setBackgroundColor(mysettings_main.moveAreaBackgroundColor);
        updateButtonColors(mysettings_main);
    }

    /**
     * Move-area colour type 4 gets white text on every control here and any other type gets black;
     * all of these views must exist in the current layout.
     */
    public static void updateButtonColors(OpeningsSharedSettings mysettings_main) {
        Button analysisButton = getAppActivity().findViewById(R.id.analysisButton);
        Button settingsButton = getAppActivity().findViewById(R.id.settingsButton);
        Button actionsButton = getAppActivity().findViewById(R.id.actionsButton);
        Button stopAnalysisButton = getAppActivity().findViewById(R.id.stopAnalysis);
        Button linesPlusButton = getAppActivity().findViewById(R.id.linesplus);
        Button linesMinusButton = getAppActivity().findViewById(R.id.linesminus);
        Button moveNowButton = getAppActivity().findViewById(R.id.moveNow);
        TextView engineLabel = getAppActivity().findViewById(R.id.engineLabel);
        if (mysettings_main.moveAreaColorType == 4) {
            analysisButton.setTextColor(Color.parseColor("#FFFFFF"));
            settingsButton.setTextColor(Color.parseColor("#FFFFFF"));
            actionsButton.setTextColor(Color.parseColor("#FFFFFF"));
            stopAnalysisButton.setTextColor(Color.parseColor("#FFFFFF"));
            linesPlusButton.setTextColor(Color.parseColor("#FFFFFF"));
            linesMinusButton.setTextColor(Color.parseColor("#FFFFFF"));
            moveNowButton.setTextColor(Color.parseColor("#FFFFFF"));
            engineLabel.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            analysisButton.setTextColor(Color.parseColor("#000000"));
            settingsButton.setTextColor(Color.parseColor("#000000"));
            actionsButton.setTextColor(Color.parseColor("#000000"));
            stopAnalysisButton.setTextColor(Color.parseColor("#000000"));
            linesPlusButton.setTextColor(Color.parseColor("#000000"));
            linesMinusButton.setTextColor(Color.parseColor("#000000"));
            moveNowButton.setTextColor(Color.parseColor("#000000"));
            engineLabel.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Builds the actions menu; the game-data entry appears only when pgnEntry is above -1, that is
     * while a PGN game is loaded.
     */
    void populateMenu(PopupMenu p) {
        // Menus
        p.getMenu().add(Menu.NONE, CHOICE_ONE_ID, Menu.NONE, getString(R.string.flip));
        p.getMenu().add(Menu.NONE, CHOICE_TWO_ID, Menu.NONE, getString(R.string.openpgn));
        p.getMenu().add(Menu.NONE, CHOICE_THREE_ID, Menu.NONE, getString(R.string.openappspgn));
        p.getMenu().add(Menu.NONE, CHOICE_FOUR_ID, Menu.NONE, getString(R.string.resetboard));
        p.getMenu().add(Menu.NONE, CHOICE_FIVE_ID, Menu.NONE, getString(R.string.saveboardtopgn));
        p.getMenu().add(Menu.NONE, CHOICE_SIX_ID, Menu.NONE, getString(R.string.aboutsaveboard));
        if (mygame.pgnEntry > -1) {
            p.getMenu().add(Menu.NONE, CHOICE_SEVEN_ID, Menu.NONE, getString(R.string.showgamedata));
        }
        p.getMenu().add(Menu.NONE, CHOICE_EIGHT_ID, Menu.NONE, getString(R.string.aboutopeningtree));
        p.show();
        p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case CHOICE_ONE_ID: {
                        flip();
                        break;
                    }
                    case CHOICE_TWO_ID: {
                        // A running engine is stopped before a file or a reset changes the
                        // position.
                        if (analysisShowing && stopShowing) {
                            runStopStartAnalysis();
                        }
                        // The request result is not awaited; access is checked again just below,
                        // so until the user grants it the chooser starts in the app's own folder.
                        requestForPermission();
                        // An already parsed file that has games goes straight to its game list,
                        // whose buttons can open another file.
                        if (mygame.myFile != null &&
                                mygame.myFile.gameList.size() > 0)
                            openPgnGameList(false); //we have our file open
                        else {
                            // Without a remembered folder, the chooser starts at external storage
                            // when read access is granted, and at the app's external files folder
                            // otherwise.
                            if (lastDirectoryOpened == null) {
                                boolean hasPermission = Build.VERSION.SDK_INT < 23 || canAccessExternalSd();
                                Log.d("TAG", "onMenuItemClick: alex permission is false");
                                if (!hasPermission)
                                    openFileChooser(
                                            MainActivity.getAppActivity().getExternalFilesDir(null), true);
                                else
                                    openFileChooser(Environment.getExternalStorageDirectory(), true);
                            } else
                                openFileChooser(lastDirectoryOpened, true);
                        }
                        break;
                    }
                    case CHOICE_THREE_ID: {
                        if (analysisShowing && stopShowing) {
                            runStopStartAnalysis();
                        }
                        // The app folder holds the bundled PGN files copied by installPgn and the
                        // user's saved and shared games; saveLast false keeps it from replacing
                        // lastDirectoryOpened.
                        openFileChooser(MainActivity.getAppActivity().getExternalFilesDir(null), false);
                        break;
                    }
                    case CHOICE_FOUR_ID: {
                        if (analysisShowing && stopShowing) {
                            runStopStartAnalysis();
                        }
                        // Resets the board to the start and clears the loaded game; the open PGN
                        // file stays in mygame.myFile.
                        resetBoard();
                        break;
                    }
                    case CHOICE_FIVE_ID: {
                        saveBoardToPgn();
                        break;
                    }
                    case CHOICE_SIX_ID: {
                        showAboutSaveBoard();
                        break;
                    }
                    case CHOICE_SEVEN_ID: {
                        displayGameData();
                        break;
                    }
                    case CHOICE_EIGHT_ID: {
                        displayAboutOpeningTree();
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows a FileChooser rooted at filePath; the chosen file is read, parsed and, when it has
     * games, listed for selection.
     */
    void openFileChooser(File filePath, boolean saveLast) {
        final FileChooser myChooser =
                new FileChooser(getAppActivity(),
                        filePath,
                        saveLast);
        myChooser.setFileListener
                (new FileChooser.FileSelectedListener() {
                    @Override public void fileSelected(final File file) {
                        // do something with the user selected file...
                        String pgnText = "";
                        // Any file whose name does not end in .pgn, case ignored, resets the board
                        // and loads nothing.
                        if (!file.getPath().toLowerCase().endsWith(".pgn")) {
                            resetBoard();
                            return;
                        }
                        try {
                            pgnText = getStringFromFile(file.getPath());
                            // The folder is remembered only after a successful read and only when
                            // the chooser was opened with saveLast true.
                            if (myChooser.saveLastPath &&
                                    myChooser.defaultPath != null) {
                                lastDirectoryOpened = myChooser.defaultPath;
                            }
                        } catch (Exception f) {
                        }
                        // If the read failed, pgnText is still empty and that empty text is parsed
                        // and replaces mygame.myFile.
                        PgnFileClass pfc = new PgnFileClass();
                        pfc.spliceIntoGames(pgnText);
                        mygame.myFile = pfc;
                        // theFile records the source so mailGames can attach it.
                        mygame.myFile.theFile = file;
                        if (mygame.myFile.gameList.size() > 0)
                            openPgnGameList(false);
                    }
                }).showDialog();
    }

    /**
     * Flips the board view and mirrors the last-move squares so the highlight stays on the same
     * squares after the flip.
     */
    void flip() {
        mysquares.mygame.userFlip = !mysquares.mygame.userFlip;
        // The last-move squares are kept in the form that flipType sets, as a replay would.
        mysquares.mygame.flipType = mysquares.mygame.userFlip ? "0" : "1";
        // For indexes 0 to 63, subtracting from 63 mirrors a square through the centre of the
        // board; for example, 12 becomes 51.
        mysquares.mygame.lastFrom = 63 - mysquares.mygame.lastFrom;
        mysquares.mygame.lastTo = 63 - mysquares.mygame.lastTo;
        mysquares.mygame.flipBoard();
        mysquares.invalidate();
    }

    /**
     * Copies the engine binary named by ENGINE_FILE_NAME from the apk assets into
     * getFilesDir()/data; failures are only logged.
     */
    void copyFile() {
        File data = new File(getDataPath() + File.separator + ENGINE_FILE_NAME);
        if (data.exists()) {
            return;
        }
        // the engine is included in the apk
        try (InputStream inputStream = getAssets().open(ENGINE_FILE_NAME)) {
            Log.d("TAG", "copyFile: alex made in ");

            // The data folder is created on first use.
            File obb = new File(getFilesDir().getAbsolutePath() + File.separator + getDataPath());
            if (!obb.exists()) {
                obb.mkdirs();
            }
            File data2 = new File(obb, ENGINE_FILE_NAME);
            // An existing destination file is kept as it is and never copied over.
            if (!data2.exists()) {
                data2.createNewFile();
                try (DataOutputStream os = new DataOutputStream(new FileOutputStream(
                        data2.getAbsolutePath()))) {

                    // The asset is copied in chunks of up to 800000 bytes; read returns -1 at the
                    // end, which ends the loop, and try-with-resources closes both streams.
                    byte[] buf = new byte[800000];
                    int len;

                    while ((len = inputStream.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // If no engine file was created, the exists check in startAnalysis fails and no runner
            // starts.
            Log.e("Error", e.toString());
        }
    }

    /**
     * Reads the whole stream as text in the default charset; closing the reader also closes the
     * stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // Each line gets "\n" appended, so "\r\n" endings become "\n" and the result ends with a
        // newline even when the input did not; empty input gives an empty string.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads a whole file as text; exceptions go to the caller, and openFileChooser catches them.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        // Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Loads game n of mygame.myFile onto a fresh board and shows its move list, book moves and
     * player names.
     */
    void loadPgnGameScratch(int n) {
        // pgnListing is set before resetBoard, which leaves it alone, while pgnEntry is set after
        // resetBoard because resetBoard sets it to -1.
        mygame.pgnListing = mygame.myFile.getGameEntryForGameAt(n, false);
        resetBoard();
        mygame.realPgnMoveList = mygame.myFile.getMoveListForGameAt(n);
        // The coordinate moves are generated before loadPgnGame asks the board view to load the
        // game.
        mygame.myFile.generateCoordinateMovesForGameAt(n, 500);
        mygame.pgnEntry = n;
        mysquares.loadPgnGame();
        mygame.scrollMoveTop = 0;
        mygame.resultText = "";
        mygame.myOpeningCode = "";
        // After the board view loads the game, the view goes back to the start with no last-move
        // highlight, as resetBoard also leaves it.
        mygame.lastTo = -1;
        mygame.lastFrom = -1;
        // The move list is reloaded before fetchMoves, so the book moves match the restored
        // position.
        mygame.reloadMovesFromMoveList();
        mygame.fetchMoves();
        setNameLabels();
        mysquares.invalidate();
    }

    /**
     * Starts a move list from the start and resets game state variables
     * are reset here.
     */
    void resetBoard() {
        // Puts the board at the starting position and clears the moves, last move, result and
        // opening code.
        mygame.initializeBoard();
        mygame.scrollMoveTop = 0;
        mygame.moveTop = 0;
        mygame.lastFrom = -1;
        mygame.lastTo = -1;
        mygame.lastMove = "";
        mygame.resultText = "";
        // pgnEntry at -1 removes the game-data item from populateMenu and makes setNameLabels
        // leave the name labels blank.
        mygame.pgnEntry = -1;
        // Both move lists are emptied before reloadMovesFromMoveList, so the list is rebuilt from
        // nothing.
        mygame.moveList.clear();
        mygame.reverseMoveList.clear();
        mygame.reloadMovesFromMoveList();
        mygame.fetchMoves();
        mygame.myOpeningCode = "";
        // Fills the opening data for the key at moveTop, which was just set to 0.
        mygame.populateOpening(mygame.getKey(mygame.moveTop));
        setNameLabels();
        mysquares.invalidate();
    }

    /**
     * Shows the games of the open pgn file in a popup list.
     */
    @SuppressLint("SetTextI18n")
    void openPgnGameList(boolean checkTimer) {
        // Lists every game of mygame.myFile in a full-screen popup; tapping one loads it, and the
        // buttons open another file, mail this one or close the list.
        if (popupShowing) {
            return;
        }
        // Only onCreate passes checkTimer true, and it has just set myFile; with checkTimer false
        // a missing file returns at once.
        if ((mygame.myFile == null) && !checkTimer)
            return;
        if (mygame.myFile.gameList.size() < 1) {
            return;
        }
        popupShowing = true;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View customView = layoutInflater.inflate(R.layout.pgn_game_list, null);
        ListView gamesList = customView.findViewById(R.id.pgn_list);
        ArrayList<String> games = new ArrayList<String>();
        int ncount = mygame.myFile.gameList.size();
        for (int n = 0; n < ncount; n++) {
            games.add(mygame.myFile.getGameEntryForGameAt(n, true));
        }
        gamesList.setAdapter(new gamesAdapter(MainActivity.getAppContext(), games, mygame.myFile));

        // Initialize a new instance of popup window
        final PopupWindow popupWindowGames = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
        );
        // The back key or a touch outside also closes this popup.
        popupWindowGames.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // The fourth constructor argument makes the popup focusable, and this listener clears
            // popupShowing on every way the popup closes.
            @Override public void onDismiss() {
                popupShowing = false;
            }
        });

        gamesList.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent,
                                              View v,
                                              int position,
                                              long id) {
                // position is the index in games, which was filled from 0 to ncount - 1, so it
                // matches the game number in the file.
                popupShowing = false;
                loadPgnGameScratch(position);
                popupWindowGames.dismiss();
            }
        });
        Button openPgnButton = customView.findViewById(R.id.openPgnButton);
        openPgnButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                popupShowing = false;
                popupWindowGames.dismiss();
                // The chooser opens at the remembered folder or at external storage, and remembers
                // the new folder if a file is read.
                if (lastDirectoryOpened == null) {
                    openFileChooser(Environment.getExternalStorageDirectory(), true);
                } else {
                    openFileChooser(lastDirectoryOpened, true);
                }
            }
        });
        Button openAppPgnButton = customView.findViewById(R.id.openAppPgnButton);
        openAppPgnButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                popupShowing = false;
                popupWindowGames.dismiss();
                // saveLast false keeps lastDirectoryOpened unchanged for files picked from the app
                // folder.
                openFileChooser(MainActivity.getAppActivity().getExternalFilesDir(null), false);
            }
        });
        Button cancelButton = customView.findViewById(R.id.pgnCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                popupShowing = false;
                popupWindowGames.dismiss();
            }
        });
        // Mailing needs theFile, so games that came from shared text cannot be sent.
        Button mailButton = customView.findViewById(R.id.mailGamesButton);
        mailButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                mailGames();
            }
        });
        // In the delayed case the popup is shown 500 ms later on the main thread.
        if (checkTimer) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    // This method will be executed once the timer is over
                    popupWindowGames.showAtLocation((View) MainActivity.getAppActivity().findViewById(R.id.screen),
                            Gravity.CENTER, 0, 0);
                }
            }, 500); // Delay duration in milliseconds (1 second = 1000 milliseconds)
        } else
            popupWindowGames.showAtLocation((View) MainActivity.getAppActivity().findViewById(R.id.screen),
                    Gravity.CENTER, 0, 0);
    }

    /**
     * Copies the seven bundled PGN files into the app's external files folder; copyPgnFile copies
     * a file only when it is absent, so this can run on every onCreate.
     */
    void installPgn() {
        String fileList[] = new String[]{
                "64_great_games.pgn",
                "aeroflotopa19.pgn",
                "Capablanca.pgn",
                "fischer_60_mem.pgn",
                "Kasparov.pgn",
                "norway17.pgn",
                "WijkaanZee2017.pgn" };

        for (int x = 0; x < fileList.length; x++)
            copyPgnFile(fileList[x]);
    }

    /**
     * Copies one PGN asset into the app's external files folder unless a file of that name is
     * already there.
     */
    void copyPgnFile(String assetName) {
        try {
            File folder = MainActivity.getAppActivity().getExternalFilesDir(null);
            File check = new File(folder, assetName);
            if (check.exists())
                return;
            // The file is created before the asset is read, so the exists check above finds it on
            // later runs.
            check.createNewFile();

            InputStream inputStream = getAssets().open(assetName);
            String data = "";
            // Both branches decode the asset as UTF-8; API 21 and above uses IOUtils.copy and
            // older versions use the local reader.
            if (Build.VERSION.SDK_INT > 20) {
                StringWriter writer = new StringWriter();
                IOUtils.copy(inputStream, writer, "UTF-8");
                data = writer.toString();
                writer.close();
            } else {
                try {
                    data = getStringFromInputStream(inputStream);
                } catch (Exception e) {
                }
            }
            inputStream.close();
            try {
                // The file was just created and is empty, so appending writes the asset text as
                // its whole content, in the default charset.
                BufferedWriter out = new BufferedWriter(new FileWriter(check, true));
                out.write(data);
                out.close();
            } catch (Exception fm_e) {
            }
        } catch (IOException e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Decodes the stream as UTF-8 in chunks of 4096 chars until read returns -1; the stream stays
     * open, and copyPgnFile closes it.
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(is, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }

    /**
     * Offers the open PGN file as an email attachment through the system chooser; any exception is
     * ignored.
     */
    void mailGames() {
        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            File filelocation = mygame.myFile.theFile;
            // Shared text has theFile null, and a deleted file fails the exists check; both cases
            // return without sending.
            if (filelocation == null)
                return; //invalid file
            if (!filelocation.exists())
                return; //invalid file
            Uri path = Uri.fromFile(filelocation);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            // the attachment
            emailIntent.putExtra(Intent.EXTRA_STREAM, path);
            // the mail subject
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "OpeningTree Games File");
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e) {
        }
    }

    /**
     * Shows the white and black names of the loaded PGN game, or leaves both labels blank when no
     * game is loaded.
     */
    void setNameLabels() {
        TextView labelWhite = findViewById(R.id.whiteLabel);
        TextView labelBlack = findViewById(R.id.blackLabel);
        // The labels are cleared first so that names from an earlier game do not remain when the
        // checks below return.
        labelWhite.setText("");
        labelBlack.setText("");
        if (mygame == null ||
                mygame.pgnEntry <= -1 || mygame.myFile == null) {
            return;
        }
        // The text size is a third of mysquares.squareY in pixels; for example, a squareY of 90
        // gives 30 px.
        labelWhite.setTextSize(TypedValue.COMPLEX_UNIT_PX, mysquares.squareY / 3);
        labelBlack.setTextSize(TypedValue.COMPLEX_UNIT_PX, mysquares.squareY / 3);
        labelWhite.setText(mygame.myFile.whiteName);
        labelBlack.setText(mygame.myFile.blackName);
    }

    /**
     * Appends the current line as a PGN game to openings-user-games.pgn in the app's external
     * files folder; write errors are ignored.
     */
    void saveBoardToPgn() {
        // need to get the pgn text and print to the output file
        // with time signature
        if (mygame.scrollMoveTop < 1) {
            // A scrollMoveTop below 1 means there are no moves to write, so nothing is saved.
            return; // no moves
        }
        String writeMe = getPgn();
        // The trailing "\r\n" puts a blank line between games that are appended one after another.
        writeMe += "\r\n";
        try {
            File dataFolder = MainActivity.getAppActivity().getExternalFilesDir(null);
            File file = new File(dataFolder, "openings-user-games.pgn");
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter in append mode adds to the end, so earlier saved games are kept.
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            out.write(writeMe);
            out.close();
        } catch (Exception e) {
            // exception caught
        }
    }

    /**
     * Appends shared PGN text to openings-user-shared.pgn; onCreate calls it only when there is no
     * saved instance state.
     */
    void saveSharedGameToPgn(String sharedGame) {
        String writeMe = "";
        writeMe += sharedGame;
        // Trimming and adding "\r\n" gives each shared game exactly one line break at its end,
        // however much white space it came with.
        writeMe = writeMe.trim(); // if needed
        writeMe += "\r\n";
        try {
            File dataFolder = MainActivity.getAppActivity().getExternalFilesDir(null);
            File file = new File(dataFolder, "openings-user-shared.pgn");
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            out.write(writeMe);
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Builds PGN text for the current line: seven header tags, then numbered moves, then the
     * result marker "*".
     */
    String getPgn() {
        String endLine = "\n";
        String output = "";

        output += "[Event ";
        output += "\"" + "OpeningTree" + "\"]" + endLine;

        output += "[Site \"";
        output += "Android" + "\"]" + endLine;

        output += "[Date \"";
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added, and one-digit values get a leading zero;
        // month 3 and day 5 become "03" and "05", giving year.03.05.
        String dateString = "" + (cal.get(Calendar.MONTH) + 1);
        if (dateString.length() == 1) {
            dateString = "0" + dateString;
        }
        String s = "" + cal.get(Calendar.DAY_OF_MONTH); // day
        if (s.length() == 1) {
            s = "0" + s;
        }
        dateString = "" + cal.get(Calendar.YEAR) + "." + dateString +
                "." + s;
        output += dateString + "\"]" + endLine;

        output += "[Round \"-\"]" + endLine;
        // use the opening short name
        String whiteName = "Openings";
        String blackName = "Openings";
        // With no opening code both players are "Openings"; otherwise both get the full opening
        // name, or the short code when the full name is empty.
        if (mysquares.mygame.myOpeningCode.equals("")) {
            // use the persons name?
        } else {
            whiteName = mysquares.mygame.myOpeningCodeFull;
            if (whiteName.equals("")) {
                whiteName = mysquares.mygame.myOpeningCode;
            }
            blackName = whiteName;
        }
        // Names longer than 20 characters keep only their first 20.
        if (whiteName.length() > 20) {
            whiteName = whiteName.substring(0, 20);
        }
        if (blackName.length() > 20) {
            blackName = blackName.substring(0, 20);
        }
        output += "[White \"";
        output += whiteName;
        output += "\"]";
        output += endLine;

        output += "[Black \"";
        output += blackName;
        output += "\"]";
        output += endLine;

        output += "[Result \"*\"]" + endLine;
        int moveNum = 0;
        // Only the first scrollMoveTop entries of moveList are written, with a number before each
        // white move; for example, e4, e5, Nf3 with scrollMoveTop 3 give "1. e4 e5 2. Nf3 *".
        for (int i = 0; i < mysquares.mygame.scrollMoveTop; ++i) {
            if (i % 2 == 0) {
                moveNum++;
                output += moveNum;
                output += ". ";
            }
            output += mysquares.mygame.moveList.get(i);
            output += " ";
        }
        output += "*";
        output += endLine;
        return output;
    }

    /**
     * Shows help for saving boards and, when the saved-games file exists, a two-step delete:
     * Delete arms the confirm button and Confirm removes the file.
     */
    void showAboutSaveBoard() {
        if (popupShowing) {
            return;
        }
        popupShowing = true;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View popupView = layoutInflater.inflate(R.layout.save_board_pgn, null);
        // Initialize a new instance of popup window
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, false);
        // Display the popup window at (0, 0) coordinates
        popupWindow.showAtLocation((View) MainActivity.getAppActivity().findViewById(R.id.screen),
                Gravity.CENTER, 0, 0);
        // fileExists decides whether the delete controls are offered, and saveBoardDeleteState
        // starts unarmed on each opening.
        boolean fileExists = false;
        saveBoardDeleteState = false;
        Button buttonDone = popupView.findViewById(R.id.btnDone);
        buttonDone.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                popupShowing = false;
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });
        try {
            File dataFolder = MainActivity.getAppActivity().getExternalFilesDir(null);
            File file = new File(dataFolder, "openings-user-games.pgn");
            if (file.exists()) {
                fileExists = true;
            }
        } catch (Exception e) {
        }
        final Button buttonSavedGamesDelete = popupView.findViewById(R.id.btnDelete);
        final Button buttonConfirmDelete = popupView.findViewById(R.id.btnConfirmDelete);
        TextView tv = popupView.findViewById(R.id.aboutSaveBoardTextView);
        tv.setMovementMethod(new ScrollingMovementMethod());
        String text = getString(R.string.saveboard1);
        text += "\n\n";
        text += getString(R.string.saveboard2);
        text += "\n\n";
        text += getString(R.string.saveboard3);
        text += "\n\n";
        text += getString(R.string.saveboard5);
        text += "\n";
        // With no saved file, both delete buttons stay hidden and the text says nothing has been
        // saved.
        if (!fileExists) {
            buttonSavedGamesDelete.setVisibility(Button.INVISIBLE);
            buttonConfirmDelete.setVisibility(Button.INVISIBLE);
            text += "\nNo Boards yet saved. If you have boards saved there will be" +
                    " an option to delete the file at bottom of this view, useful" +
                    " after mailing the games out to start over";
            tv.setText(text);
        } else {
            text += "\nClick Delete below at bottom to delete your save board Pgn file," +
                    " useful after mailing file/games out to start over." +
                    " There will be an option to confirm";
            tv.setText(text);
            // Each tap on Delete flips the armed state: armed shows Confirm and relabels Delete as
            // Cancel, and disarmed hides Confirm again.
            buttonSavedGamesDelete.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    //delete saved games
                    saveBoardDeleteState = !saveBoardDeleteState;
                    if (saveBoardDeleteState) {
                        buttonSavedGamesDelete.setText("Cancel");
                        buttonConfirmDelete.setVisibility(Button.VISIBLE);
                    } else {
                        buttonSavedGamesDelete.setText("Delete");
                        buttonConfirmDelete.setVisibility(Button.INVISIBLE);
                    }
                }
            });
            // Confirm starts hidden, so a deletion always takes two taps.
            buttonConfirmDelete.setVisibility(Button.INVISIBLE);
            buttonConfirmDelete.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    // The armed check stops a delete unless the state is armed; a successful click
                    // deletes the file, then clears popupShowing and closes the popup.
                    if (!saveBoardDeleteState)
                        return;
                    try {
                        File dataFolder = MainActivity.getAppActivity().getExternalFilesDir(null);
                        File file = new File(dataFolder, "openings-user-games.pgn");
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception fx) {
                    }
                    popupShowing = false;
                    // Dismiss the popup window
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Shows the PGN data of the loaded game in the shared text popup layout.
     */
    void displayGameData() {
        if (popupShowing) {
            return;
        }
        // The menu offers this item only when pgnEntry is above -1; this check also covers a
        // direct call.
        if (mygame.pgnEntry < 0)
            return;
        popupShowing = true;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View popupView = layoutInflater.inflate(R.layout.save_board_pgn, null);
        // Initialize a new instance of popup window
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, false);
        // Display the popup window at (0, 0) coordinates
        popupWindow.showAtLocation((View) MainActivity.getAppActivity().findViewById(R.id.screen),
                Gravity.CENTER, 0, 0);
        Button buttonDone = popupView.findViewById(R.id.btnDone);
        buttonDone.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                popupShowing = false;
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });
        // The delete controls of the reused layout are hidden because they do not apply here.
        Button buttonSavedGamesDelete = popupView.findViewById(R.id.btnDelete);
        Button buttonConfirmDelete = popupView.findViewById(R.id.btnConfirmDelete);
        buttonSavedGamesDelete.setVisibility(Button.INVISIBLE);
        buttonConfirmDelete.setVisibility(Button.INVISIBLE);
        TextView tv = popupView.findViewById(R.id.aboutSaveBoardTextView);
        // Reads the data for the loaded game from mygame.myFile at index pgnEntry.
        tv.setText(mygame.myFile.getPgnData(mygame.pgnEntry));
        tv.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Shows the about text with the app's version name, and turns the layout's confirm button into
     * a button that opens the privacy policy page in a browser.
     */
    void displayAboutOpeningTree() {
        if (popupShowing) {
            return;
        }
        popupShowing = true;
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View popupView = layoutInflater.inflate(R.layout.save_board_pgn, null);
        // Initialize a new instance of popup window
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, false);
        // Display the popup window at (0, 0) coordinates
        popupWindow.showAtLocation((View) MainActivity.getAppActivity().findViewById(R.id.screen),
                Gravity.CENTER, 0, 0);
        Button buttonDone = popupView.findViewById(R.id.btnDone);
        buttonDone.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                popupShowing = false;
                // Dismiss the popup window
                popupWindow.dismiss();
            }
        });
        Button buttonSavedGamesDelete = popupView.findViewById(R.id.btnDelete);
        Button buttonConfirmDelete = popupView.findViewById(R.id.btnConfirmDelete);
        buttonSavedGamesDelete.setVisibility(Button.INVISIBLE);
        // The confirm-delete button is reused, with a new label and handler, as the privacy policy
        // link.
        buttonConfirmDelete.setVisibility(Button.VISIBLE);
        buttonConfirmDelete.setText("Privacy Policy");
        buttonConfirmDelete.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.chessapp.example/openingtree-privacypolicy.html"));
                startActivity(browserIntent);
            }
        });
        TextView tv = popupView.findViewById(R.id.aboutSaveBoardTextView);
        String versionName = "";
        // The version name comes from the package manager; if the package is not found, the stack
        // trace is printed and the version stays empty in the text.
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name is placed between the two parts of the first about string, and the
        // sections are separated by blank lines.
        String text1 = getString(R.string.about1part1) + versionName + getString(R.string.about1part2);
        text1 += "\n\n";
        text1 += getString(R.string.about2);
        text1 += "\n\n";
        text1 += getString(R.string.about3);
        text1 += "\n\n";
        text1 += getString(R.string.about4);
        text1 += "\n\n";
        text1 += getString(R.string.about5);
        text1 += "\n\n";
        text1 += getString(R.string.about6);
        text1 += "\n\n";

        tv.setText(text1);
        tv.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Subfolder name under getFilesDir() shared by copyFile and startAnalysis, so the engine is
     * written and looked up in the same place.
     */
    public static String getDataPath() {
        return "data";
    }
}
