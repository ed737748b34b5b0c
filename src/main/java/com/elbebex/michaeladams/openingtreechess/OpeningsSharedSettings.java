/*
 * Holds the app's display and engine options in one object: colour-scheme numbers, the colours
 * derived from them, the piece set and several on/off options. Java runs the field initialisers
 * before the constructor body, so the constructor's four setter calls turn the default scheme
 * numbers into colours. readPreferences then loads stored values from the app's private
 * SharedPreferences and reruns each setter right after its number is read. The methods share state
 * only through this object's fields, plus MainActivity's static hashUsed and coresUsed, which
 * readPreferences writes.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class OpeningsSharedSettings {

    /**
     * Self reference through which the setters write; it is this same object, so settings.x and x
     * name one field.
     */
    OpeningsSharedSettings settings = this;

    /**
     * Runs after every field initialiser below, so the setters see the default scheme numbers;
     * readPreferences then replaces the derived colours wherever a stored number differs.
     */
    OpeningsSharedSettings() {
        setApplicationBackgroundColor();
        setBoardColors();
        setMoveAreaBackgroundColor();
        setAnalysisAreaBackgroundColor();
        readPreferences();
    }

    /**
     * All of these starting colours are overwritten by the constructor's setter calls, which with
     * the default scheme numbers reach a branch that assigns each one.
     */
    int darkSquareColor = Color.parseColor("#0E72C7");
    int lightSquareColor = Color.parseColor("#CBE0FF");
    int boardBackgroundColor = Color.parseColor("#9BD0FF");
    int moveAreaBackgroundColor = Color.parseColor("#D2B48D");
    int analysisAreaBackgroundColor = Color.parseColor("#FFFFFF");
    int moveAreaSecondaryBackgroundColor = Color.parseColor("#DEB887");
    int moveAreaHeaderColor = Color.parseColor("#F5DEB3");

    boolean gameSounds = true;
    boolean otherSounds = true;
    boolean showStatusBar = true;
    boolean sendILoggedOn = false;
    boolean lockScreen = true;
    boolean showLegalMoves = true;
    boolean pulsarSounds = true;

    String mainChatSelector = "";
    String bottomChatSelector = "";
    String topChatSelector = "";

    String mainSelectedPrefix = "Command";
    String splitSelectedPrefix = "Command";

    String mainVisibleSelectedPrefix = "Command";
    String splitVisibleSelectedPrefix = "Command";
    boolean splitBoardShowing = false;

    boolean saveNamePass = true;
    String whoAmI = "";
    String lastTeller = "";
    boolean showCoordinates = true;

    double fontSize = 18.0;
    double fontMinSize = 7.0;
    double fontMaxSize = 24.0;

    /**
     * Piece-set numbers; pieceType holds one of them.
     */
    int fantasy_pieces = 1;
    int spatial_pieces = 2;
    int eyes_pieces = 3;
    int merida_pieces = 4;
    int alpha_pieces = 5;
    int monge_mix = 6;

    /**
     * Upper bound for a stored piece_types value: readPreferences accepts 1 to 10 inclusive.
     */
    int maxPieces = 10;
    int pieceType = merida_pieces;

    /**
     * Scheme numbers are 1-based and the application and board setters subtract one. The default
     * application type 7 gives index 6, an image background of type 0; board type 12 gives index
     * 11, tile 3.
     */
    int applicationColorType = 7;
    int boardColorType = 12;
    int moveAreaColorType = 1;
    int analysisAreaColorType = 1;

    int maxApplicationColorTypes = 8;
    int maxBoardColorTypes = 7;

    boolean enginePlay = false;
    boolean dragMove = false;
    /**
     * Derived by setBoardColors and setApplicationBackgroundColor, each of which resets its flag
     * before choosing, so change the scheme numbers and call the setter rather than setting these
     * directly.
     */
    boolean useBoardTile = false;
    int boardTile = 0;
    boolean useImageBackground = false;
    int backgroundImageType = 0;
    boolean force64Bit = false;
    boolean scoreAsWhite = true;
    boolean scoreBookAsWhite = false;

    /**
     * Numbers 1 to 4 each set main background, secondary background and header. Any other number
     * restores the type-1 main and secondary colours and leaves the header at whatever an earlier
     * call set.
     */
    void setMoveAreaBackgroundColor() {
        if (settings.moveAreaColorType == 1) {
            settings.moveAreaBackgroundColor = Color.parseColor("#D2B48D");
            settings.moveAreaSecondaryBackgroundColor = Color.parseColor("#DEB887");
            settings.moveAreaHeaderColor = Color.parseColor("#F5DEB3");
        } else if (settings.moveAreaColorType == 2) {
            settings.moveAreaBackgroundColor = Color.parseColor("#FFFFFF");
            settings.moveAreaSecondaryBackgroundColor = Color.parseColor("#E5E5E5");
            settings.moveAreaHeaderColor = Color.parseColor("#D2D2D2");
        }else if (settings.moveAreaColorType == 3) {
            settings.moveAreaBackgroundColor = Color.parseColor("#B0E0E6");
            settings.moveAreaSecondaryBackgroundColor = Color.parseColor("#E0FFFF");
            settings.moveAreaHeaderColor = Color.parseColor("#87CEEB");
        } else if (settings.moveAreaColorType == 4) {
            settings.moveAreaBackgroundColor = Color.parseColor("#000000");
            settings.moveAreaSecondaryBackgroundColor = Color.parseColor("#303030");
            settings.moveAreaHeaderColor = Color.parseColor("#000000");
        } else {
            settings.moveAreaBackgroundColor = Color.parseColor("#D2B48D");
            settings.moveAreaSecondaryBackgroundColor = Color.parseColor("#DEB887");
        }
    }

    /**
     * Numbers 1 to 5 pick the analysis background; any other number, 0 included, falls back to the
     * type-1 white.
     */
    void setAnalysisAreaBackgroundColor() {
        if (settings.analysisAreaColorType == 1) {
            settings.analysisAreaBackgroundColor = Color.parseColor("#FFFFFF");
        } else if (settings.analysisAreaColorType == 2) {
            settings.analysisAreaBackgroundColor = Color.parseColor("#FFEFD5");
        } else if (settings.analysisAreaColorType == 3) {
            settings.analysisAreaBackgroundColor = Color.parseColor("#B0E0E6");
        } else if (settings.analysisAreaColorType == 4) {
            settings.analysisAreaBackgroundColor = Color.parseColor("#E9E9E9");
        } else if (settings.analysisAreaColorType == 5) {
            settings.analysisAreaBackgroundColor = Color.parseColor("#000000");
        } else {
            settings.analysisAreaBackgroundColor = Color.parseColor("#FFFFFF");
        }
    }

    /**
     * Indexes 0 to 7 (boardColorType 1 to 8) give plain square colours. Every other index turns
     * tiles on with the index-0 colours underneath; indexes 8 to 11 pick tiles 0 to 3 and any
     * other index keeps tile 0. Example: boardColorType 12 gives index 11, useBoardTile true,
     * boardTile 3.
     */
    void setBoardColors() {
        int type = settings.boardColorType - 1;
        // Cleared first so that switching from a tile scheme back to a plain one turns tiles off.
        useBoardTile = false;
        if (type == 0) {
            settings.darkSquareColor = Color.parseColor("#0E72C7");
            settings.lightSquareColor = Color.parseColor("#CBE0FF");
        } else if (type == 1) {
            settings.darkSquareColor = Color.parseColor("#00A080");
            settings.lightSquareColor = Color.parseColor("#F0F0E0");
        } else if (type == 2) {
            settings.darkSquareColor = Color.parseColor("#A584C6");
            settings.lightSquareColor = Color.parseColor("#D5B4DD");
        } else if (type == 3) {
            settings.darkSquareColor = Color.parseColor("#969696");
            settings.lightSquareColor = Color.parseColor("#F0F0F0");
        } else if (type == 4) {
            settings.darkSquareColor = Color.parseColor("#A0522C");
            settings.lightSquareColor = Color.parseColor("#D2B48C");
        } else if (type == 5) {
            settings.darkSquareColor = Color.parseColor("#405D44");
            settings.lightSquareColor = Color.parseColor("#8CB687");
        } else if (type == 6) {
            settings.darkSquareColor = Color.parseColor("#BD7656");
            settings.lightSquareColor = Color.parseColor("#F6D6AA");
        } else if (type == 7) {
            settings.darkSquareColor = Color.parseColor("#80A1C9");
            settings.lightSquareColor = Color.parseColor("#FFFFFB");

            // tiles
        } else {
            useBoardTile = true;
            settings.darkSquareColor = Color.parseColor("#0E72C7");
            settings.lightSquareColor = Color.parseColor("#CBE0FF");
            boardTile = 0;

            if (type == 8) {
                boardTile = 0;
            } else if (type == 9) {
                boardTile = 1;
            } else if (type == 10) {
                boardTile = 2;
            } else if (type == 11) {
                boardTile = 3;
            }
        }
    }

    /**
     * Indexes 0 to 5 pick a solid colour and any other index falls back to the index-0 colour.
     * Indexes 6 and 7 also switch to an image background of type 0 or 1, with that fallback colour
     * still set; higher indexes get only the fallback colour.
     */
    void setApplicationBackgroundColor() {
        useImageBackground = false;
        int type = settings.applicationColorType - 1;
        if (type == 0) {
            settings.boardBackgroundColor = Color.parseColor("#90D0FF");
        } else if (type == 1) {
            settings.boardBackgroundColor = Color.parseColor("#90FFD0");
        } else if (type == 2) {
            settings.boardBackgroundColor = Color.parseColor("#BDBDBD");
        } else if (type == 3) {
            settings.boardBackgroundColor = Color.parseColor("#DDCD82");
        } else if (type == 4) {
            settings.boardBackgroundColor = Color.parseColor("#000000");
        } else if (type == 5) {
            settings.boardBackgroundColor = Color.parseColor("#FFFFFF");
        } else {
            settings.boardBackgroundColor = Color.parseColor("#90D0FF");
        }

        if (type == 6 || type == 7) {
            useImageBackground = true;
            backgroundImageType = 0;
            if (type == 7) {
                backgroundImageType = 1;
            }
        }
    }

    /**
     * A missing key reads as 0, which every check below treats as unset, so the field keeps its
     * default. Each scheme number is applied when positive and passed through its setter before
     * the next is read. Two-state options store 1 for on and 2 for off; any other value leaves the
     * field unchanged.
     */
    void readPreferences() {
        // getSharedPreferences is called on this activity, so constructing the object needs
        // MainActivity.getAppActivity() to return one.
        MainActivity appActivity = MainActivity.getAppActivity();
        MainActivity.getAppContext();

        SharedPreferences prefs = appActivity.getSharedPreferences(
                              "com.elbebex.michaeladams.openingtreechess",
                          Context.MODE_PRIVATE);

        long tempLong;
        // Hash size is taken only from 1 to 512; cores_used below accepts any positive value.
        tempLong = prefs.getLong("hash_used", 0l);
        if (tempLong > 0l && tempLong < 513l) {
            MainActivity.hashUsed = (int)tempLong;
        }
        tempLong = prefs.getLong("cores_used", 0l);
        if (tempLong > 0l) {
            MainActivity.coresUsed = (int) tempLong;
        }
        tempLong = prefs.getLong("board_colors", 0l);
        if (tempLong > 0l) {
            boardColorType = (int)tempLong;
        }
        setBoardColors();
        tempLong = prefs.getLong("application_colors", 0l);
        if (tempLong > 0l) {
            applicationColorType = (int)tempLong;
        }
        setApplicationBackgroundColor();
        tempLong = prefs.getLong("move_area_colors", 0l);
        if (tempLong > 0l) {
            moveAreaColorType = (int)tempLong;
        }
        setMoveAreaBackgroundColor();
        tempLong = prefs.getLong("analysis_area_colors", 0l);
        if (tempLong > 0l) {
            analysisAreaColorType = (int)tempLong;
        }
        setAnalysisAreaBackgroundColor();
        tempLong = prefs.getLong("piece_types", 0l);
        if (tempLong > 0l && tempLong < maxPieces+1) {
            pieceType = (int)tempLong;
        }
        // The game_sounds key sets pulsarSounds; the gameSounds field is not read in this method.
        tempLong = prefs.getLong("game_sounds", 0l);
        if (tempLong == 1l) {
            pulsarSounds = true;
        }
        else if (tempLong == 2l) {
            pulsarSounds = false;
        }
        tempLong = prefs.getLong("score_as_white", 0l);
        if (tempLong == 1l) {
            scoreAsWhite = true;
        }
        else if (tempLong == 2l) {
            scoreAsWhite = false;
        }
        tempLong = prefs.getLong("score_book_as_white", 0l);
        if (tempLong == 1l) {
            scoreBookAsWhite = true;
        }
        else if (tempLong == 2l) {
            scoreBookAsWhite = false;
        }
        tempLong = prefs.getLong("show_coordinates", 0l);
        if (tempLong == 1l) {
            showCoordinates = true;
        }
        else if (tempLong == 2l) {
            showCoordinates = false;
        }
        tempLong = prefs.getLong("show_legal_moves", 0l);
        if (tempLong == 1l) {
            showLegalMoves = true;
        }
        else if (tempLong == 2l) {
            showLegalMoves = false;
        }
        // A stored 1 under force_32_bit clears force64Bit and a 2 sets it, so the stored value is
        // the inverse of the field.
        tempLong = prefs.getLong("force_32_bit", 0l);
        if (tempLong == 1l) {
            force64Bit = false;
        }
        else if (tempLong == 2l) {
            force64Bit = true;
        }
    }
}
