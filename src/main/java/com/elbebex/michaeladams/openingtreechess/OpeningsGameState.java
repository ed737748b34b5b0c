/*
 * Holds the state of one chess game as shown on screen and keeps it in step with an opening
 * database and an engine command queue. The state includes the board as 64 piece codes, the move
 * lists, castling and en passant marks, Crazyhouse holdings and one snapshot per ply. Moves enter
 * as coordinate strings through makeMove, which updates counters and rights and then changes the
 * board through makeAPhysicalMove. reloadMovesFromMoveList rebuilds everything by replaying the
 * list from the start position up to scrollMoveTop. fetchMoves lists the moves for the side to
 * move: it translates the board to a 1-based array, runs one of two generators and drops moves
 * that leave the king attacked. getKey hashes the position for the book lookup in populateOpening,
 * updateEngine queues a position command for the viewed move prefix, and the ratingType string
 * switches on the rules for Atomic, Crazyhouse, Giveaway, Loser's and Three Checks.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.util.Log;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Square indexes run in the order setBoardToStartPosition and getSquareFromMove use: 0 is a8 and
 * 63 is h1, so in the start position the code 7..12 back rank fills 0..7 and the code 1..6 back
 * rank fills 56..63. The move generators instead work on a 65-slot copy whose slot 0 is never
 * written.
 */
class OpeningsGameState {
    /**
     * Last command text that updateEngine put on the engine queue. The field is static, so every
     * instance shares it.
     */
    static String lastEngineCommand = "";
    ArrayList<String> realPgnMoveList = new ArrayList<String>();
    EcoDatabaseHelper myEcoDbHelper;
    String moveNumber;
    /**
     * From and to squares of each ply, written by addToLine at index moveTop + 1 in 1-based and
     * possibly mirrored form.
     */
    bookLine line;
    /**
     * Squares of each king and of its two rooks while they have not moved. makeMove sets an entry
     * to -1 once that piece leaves its square, and updateDrawBoard copies all six into each
     * snapshot.
     */
    CastleStruct castleRights;
    /**
     * Castling flags (1 kept, 0 lost) and the en passant flag. setRights maintains them and getKey
     * folds them into the position hash.
     */
    hashRights rights;
    int[] board;
    /*
0=blank, 1=wp ,2=wn, 3=wb, 4=wr, 5=wq, 6=wk, 7=bp, 8=bn, 9=bb, 10=br, 11=bq,
12=bk
 */
    int[] displayBoard;
    /**
     * Label that setMaterialCount writes to. It may be null, in which case only materialText
     * changes.
     */
    TextView materialLabel;
    /**
     * Ten Crazyhouse counts. Slots 0..4 hold White's P, N, B, R and Q and slots 5..9 hold Black's,
     * matching getHoldingNumber and parseCrazyHoldings.
     */
    int[] holdings;
    /**
     * Captured piece codes kept for drops, one per slot starting at index 1, because the loops
     * never use slot 0; a 0 marks a free slot. whiteplops receives gains coded 1..5 and blackplops
     * receives the others.
     */
    int[] blackplops;
    int[] whiteplops;
    /**
     * Squares of pieces that began as pawns, in slots 1..16, with -1 for a free slot. updatePlops
     * moves an entry along with its piece, so a promoted piece goes back into the holdings as a
     * pawn when it is captured.
     */
    int[] blackpawns;
    int[] whitepawns;
    /**
     * Per-square en passant marks. blackenpassant holds 1 on a square that a code-7 pawn skipped
     * with a double step, and whiteenpassant holds 7 on a square that a code-1 pawn skipped.
     * makeMove clears one of the two arrays after each board move.
     */
    int[] blackenpassant;
    int[] whiteenpassant;
    /**
     * Move list that fetchMoves builds from index 1 up to genMovesTop. A pair set to -1 is a
     * removed move, and a from value above crazySquareOffset is a drop.
     */
    int[] genMovesFrom;
    int[] genMovesTo;
    double[] times;
    int[][] positions;
    /**
     * One row per ply, indexed by moveTop. Slots 0..63 copy the board, 64..69 the six castle
     * squares and 70 a side flag; updateDrawBoard fills the rows and checkForRepDrawResult reads
     * them.
     */
    int[][] drawboards;
    String whiteName;
    String blackName;
    String lastMove;
    /**
     * In untimed games these two fields also carry the rating text that setRating writes through
     * writeRating.
     */
    String whiteClock;
    String blackClock;
    String sideToMove;
    String resultText;
    String materialText;
    String increment;
    /**
     * Set to "1" by initializeBoard when the player is not Black and userFlip is off, and to "0"
     * otherwise. With "1", makeMove stores lastFrom and lastTo as 63 minus the square; with "0",
     * getMoveFromSquare swaps the two drop halves.
     */
    String flipType;
    String relationToGame;
    String whiteTitle;
    String blackTitle;
    /**
     * In Three Checks games these two fields hold the check counts as text instead of ratings.
     * initializeBoard clears both.
     */
    String whiteELO;
    String blackELO;
    String rated;
    String ratingType;
    boolean iamexamining;
    /**
     * Squares of the last move, used for highlighting. makeMove stores them mirrored when flipType
     * is "1", setLastFromTo stores them unmirrored, and -1 means there is none.
     */
    int lastFrom;
    int lastTo;
    /**
     * runningClockUpdate never leaves both of these true.
     */
    boolean blackClockRunning;
    boolean whiteClockRunning;
    String clockRunning;
    /**
     * Time reported for the running side, and the local wall-clock moment in Calendar milliseconds
     * at which it was received.
     */
    float runningClockMs;
    double currentClockStartMs;
    String whiteClockSeconds;
    String blackClockSeconds;
    String observingGameNumber;
    String resultCode;
    /**
     * Number of plies made on the live board. makeMove reads its parity for side-dependent steps,
     * so the replay increments it between moves.
     */
    int moveTop;
    /**
     * Ply the user is viewing. The field is static, so all instances share it, and getEngineTop
     * reads it. Replay, engine commands and the opening lookup all stop at this ply.
     */
    static int scrollMoveTop;
    /**
     * Selects the rating text in setRating; only the values 1..7 give a non-empty string.
     */
    int maxDepth;
    int maxDifficulties;
    /**
     * Base added to drop piece numbers so that they fit in a square field. 101..105 stand for
     * White's P..Q and 106..110 for Black's, which is how fetchMoves writes them and
     * getMoveFromSquare reads them.
     */
    int crazySquareOffset;
    /**
     * Plies in coordinate form such as "e2e4", "e7e8=Q" or "N@f3". These strings are the input of
     * makeMove and updateEngine.
     */
    ArrayList<String> moveList = new ArrayList<String>();
    ArrayList<String> reverseMoveList = new ArrayList<String>();
    /**
     * Move list of the loaded game, with its reverse list below. swapInPgnMoves copies both over
     * moveList and reverseMoveList, so pgnReverseMoveList must have at least as many entries as
     * pgnMoveList.
     */
    ArrayList<String> pgnMoveList = new ArrayList<String>();
    ArrayList<String> pgnReverseMoveList = new ArrayList<String>();
    /**
     * Alias of this; fields are read through self and through this interchangeably.
     */
    OpeningsGameState self = this;
    boolean timedGame;
    int timeControl;
    int timeControlMoves;
    /**
     * Plies since the last pawn move, capture or pawn drop, kept up to date by makeMove.
     */
    int fiftyMoveCounter;
    ArrayList<String> moves_array = new ArrayList<String>();
    int lastKingMoveBlack = -1;
    int lastKingMoveWhite = -1;
    PgnFileClass myFile;

    int postop;
    /**
     * Static ray tables that generatepossible builds for 1-based squares. In row d, index 0 holds
     * the step of direction d (bishop 9, -7, -9, 7; rook 8, 1, -8, -1), and index y holds how many
     * steps fit from square y before the ray leaves the board. The constructor allocates the
     * tables again each time, so all instances share the latest pair.
     */
    static int[][] possbish;
    static int[][] possrook;
    /**
     * "White" or another value. It decides whether board colours are swapped before move
     * generation, which corners castling empties and which ranks promote.
     */
    String playerColor;
    String colorChoice;
    boolean firstGame;
    /**
     * reloadMovesFromMoveList tries to swap the PGN moves back in only while this value is above
     * -1.
     */
    int pgnEntry;
    String pgnListing;
    /**
     * Queue of command texts that are consumed elsewhere. updateEngine clears it before adding a
     * command, unless analysis and stop are both showing, and never while "quit\n" is queued.
     */
    ConcurrentLinkedQueue<String> engineQueue;
    Databasehelper myDbHelper;
    boolean outOfBook;
    int whiteTime;
    int blackTime;

    /**
     * Arrays and default fields are set before initializeBoard runs, because it reads playerColor,
     * the names (through setRating) and userFlip, which still holds Java's default false at that
     * point. HashKeysClass.generateHashKeys runs first so that getKey has keys when it is called.
     * generatepossible must fill the ray tables before fetchMoves, because the check test in
     * fetchMoves walks them.
     */
    OpeningsGameState(Databasehelper myDbHelper, EcoDatabaseHelper myEcoDbHelper, ConcurrentLinkedQueue<String> engQueue, TextView mt) {
        materialLabel = mt;
        moveNumber = "";
        this.engineQueue = engQueue;
        this.myDbHelper = myDbHelper;
        this.myEcoDbHelper = myEcoDbHelper;
        HashKeysClass.generateHashKeys();
        this.line = new bookLine();
        this.castleRights = new CastleStruct();
        this.rights = new hashRights();
        this.board = new int[64];
        this.displayBoard = new int[64];
        this.holdings = new int[10];
        this.blackplops = new int[32];
        this.whiteplops = new int[32];
        this.blackpawns = new int[17];
        this.whitepawns = new int[17];
        this.possrook = new int[5][64 + 1];
        this.possbish = new int[5][64 + 1];

        this.blackenpassant = new int[64];
        this.whiteenpassant = new int[64];
        this.genMovesFrom = new int[1000];
        this.genMovesTo = new int[1000];
        this.times = new double[2000];
        this.positions = new int[2000][64 + 1];
        this.drawboards = new int[2000][75];
        this.whiteName = "Player";
        this.blackName = "Pulsar";
        this.lastMove = " ";
        this.whiteClock = " ";
        this.blackClock = " ";
        this.sideToMove = " ";
        this.resultText = " ";
        this.materialText = "39-39";
        this.increment = " ";
        this.flipType = "1";
        this.relationToGame = "2";
        self.whiteTitle = "";
        self.blackTitle = "C";
        self.whiteELO = "";
        self.blackELO = "";
        self.rated = "";
        self.ratingType = "Chess";
        self.iamexamining = true;
        self.lastFrom = -1;
        self.lastTo = -1;
        self.blackClockRunning = false;
        self.whiteClockRunning = false;
        self.clockRunning = "0";
        self.runningClockMs = 0;
        self.currentClockStartMs = 0;
        self.whiteClockSeconds = "0";
        self.blackClockSeconds = "0";
        self.observingGameNumber = "";
        self.resultCode = "*";
        self.moveTop = 0;
        scrollMoveTop = 0;
        self.maxDepth = 1;
        self.maxDifficulties = 7;
        self.crazySquareOffset = 100;
        self.timedGame = false;
        self.timeControl = 60;
        self.timeControlMoves = 40;
        self.fiftyMoveCounter = 0;
        this.postop = 0;
        this.playerColor = "White";
        this.colorChoice = "Rotate Color";
        self.firstGame = true;
        self.firstGame = true;
        self.pgnEntry = -1;
        self.pgnListing = "";

        // initializeBoard resets moveTop to 0, so the first snapshot below goes into row 0.
        initializeBoard();
        copyToDisplayBoard();
        updateDrawBoard();


        initializeCrazyHoldings();
        // This call must come before fetchMoves, because incheck and castleincheck read possbish
        // and possrook.
        generatepossible();

        self.outOfBook = false;
        // Fills genMovesFrom and genMovesTo with the moves of the start position.
        fetchMoves();
        self.resultText = "";
        self.myLines = "";
        self.myOpeningCode = "";
        self.myOpeningCodeFull = "";
        self.userFlip = false;
        self.toolbarShowing = false;
    }

    /**
     * Looks up the book moves for the hash key at the smaller of moveTop and scrollMoveTop, so a
     * user who has scrolled back sees the moves for the viewed ply. Opening codes are taken only
     * once both counters reach 4 plies. A lookup that returns "" keeps the previous codes, and
     * below 4 plies both codes are cleared. Example: moveTop 6 and scrollMoveTop 3 query ply 3 and
     * clear the codes.
     */
    void populateOpening(String key) {
        int myTop;
        if (self.moveTop < scrollMoveTop) {
            myTop = self.moveTop;
        }
        else {
            myTop = scrollMoveTop;
        }
        myDbHelper.fetchMoves(key, myTop);

        if (self.moveTop >= 4 && scrollMoveTop >= 4) {
            String myEcoTmp = myEcoDbHelper.fetchEco(key);
            if (!myEcoTmp.equals("")) {
                self.myOpeningCode = myEcoTmp;
            }
            // The same key is looked up a second time for the full code field, so both fields
            // receive the same text.
            myEcoTmp = myEcoDbHelper.fetchEco(key);
            if (!myEcoTmp.equals("")) {
                myOpeningCodeFull = myEcoTmp;

            }

        }
        else {
            self.myOpeningCode = "";
            self.myOpeningCodeFull = "";

        }

    }

    /**
     * Stores the current board and castle squares in drawboards row moveTop, overwriting any row
     * left at that ply from an earlier line. Slot 70 is 1 on even plies and 0 on odd ones when
     * playerColor is "White", and the reverse otherwise; checkForRepDrawResult does not read it.
     * moveTop must be below 2000.
     */
    void updateDrawBoard() {

        for (int x = 0; x < 64; x++) {
            this.drawboards[self.moveTop][x] = this.board[x];
        }
        this.drawboards[self.moveTop][64] = self.castleRights.k1w;
        this.drawboards[self.moveTop][65] = self.castleRights.k1b;
        this.drawboards[self.moveTop][66] = self.castleRights.r1w;
        this.drawboards[self.moveTop][67] = self.castleRights.r2w;
        this.drawboards[self.moveTop][68] = self.castleRights.r1b;
        this.drawboards[self.moveTop][69] = self.castleRights.r2b;

        if (this.playerColor.equals("White") && (self.moveTop % 2 == 0)) {
            this.drawboards[self.moveTop][70] = 1;
        }
        else if (this.playerColor.equals("White") && (self.moveTop % 2 == 1)) {
            this.drawboards[self.moveTop][70] = 0;
        }
        else if (!this.playerColor.equals("White") && (self.moveTop % 2 == 0)) {
            this.drawboards[self.moveTop][70] = 0;
        }
        else if (!this.playerColor.equals("White") && (self.moveTop % 2 == 1)) {
            this.drawboards[self.moveTop][70] = 1;
        }

    }

    /**
     * whitePieceCount counts pieces coded 1..5 and blackPieceCount those coded 7..11.
     * whiteMinor/blackMinor keep the last such code seen, and 0 when none.
     */
    boolean checkForInsufficientDraw() {
        int whitePieceCount = 0, blackPieceCount = 0, whiteMinor = 0, blackMinor = 0;

        for (int x = 0; x < 64; x++) {
            if (this.board[x] > 0 && this.board[x] < 6) {
                whiteMinor = this.board[x];
                whitePieceCount++;
            }
            if (this.board[x] > 6 && this.board[x] < 12) {
                blackMinor = this.board[x];
                blackPieceCount++;
            }
        }

        // Giveaway: returns false as soon as any king is found. It returns true only when exactly
        // one 3 and one 9 remain and they stand on squares of the same colour.
        if (self.ratingType.equals("Giveaway")) {
            if (whitePieceCount == 1 && blackPieceCount == 1 && whiteMinor == 3 && blackMinor == 9) {
                int sameColorBishops = 0;
                int bishopColor = -1;
                for (int x = 0; x < 64; x++) {
                    if (self.board[x] == 6 || self.board[x] == 12) {
                        return false;
                    }
                    else if (self.board[x] == 3 || self.board[x] == 9) {
                        if (bishopColor == -1) {
                            // Square colour is the parity of rank plus file. a8 (index 0) gives 0,
                            // and b7 (index 9) gives (1 + 1) % 2 = 0, so bishops on those two
                            // squares share a colour.
                            bishopColor = (x / 8 + x % 8) % 2;
                        }
                        else if ((x / 8 + x % 8) % 2 == bishopColor) {
                            sameColorBishops = 1;
                        }
                    }
                }
                if (sameColorBishops == 1) {
                    return true;
                }

            }
        }
        else {
            // Other variants: this is true when each side has at most one piece besides the king
            // and that piece is a knight, a bishop or nothing. Example: a white king and knight
            // against a lone king give whitePieceCount 1, whiteMinor 2 and blackMinor 0, so the
            // result is true. Two white knights give a count of 2 and the result is false.
            if (whitePieceCount < 2 && blackPieceCount < 2) {
                if ((whiteMinor == 2 || whiteMinor == 3 || whiteMinor == 0) &&
                        (blackMinor == 8 || blackMinor == 9 || blackMinor == 0)) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * True when the current squares and the live castle squares match at least two earlier
     * snapshots, from ply moveTop - 2 down to ply 0. The position has then occurred three times.
     * Slot 70 is not compared. updateDrawBoard must already have stored ply moveTop.
     */
    boolean checkForRepDrawResult() {
        int doesItMatchCount = 0;
        boolean doesItMatch = true;
        // Every earlier ply is compared, not only those with the same side to move. With moveTop
        // below 2 the loop does not run and the result is false.
        for (int x = self.moveTop - 2; x >= 0; x--) {
            doesItMatch = true;
            for (int y = 0; y < 64; y++) {
                if (this.drawboards[x][y] != this.drawboards[self.moveTop][y]) {
                    doesItMatch = false;
                    break;
                }
            }
            // The castle squares are compared with the live castleRights, not with the slots of
            // row moveTop.
            if (doesItMatch == true && checkCastleRightsMatch(x)) {
                doesItMatchCount++;
            }
        }
        if (doesItMatchCount >= 2) {
            return true;
        }
        return false;
    }

    /**
     * True when all six castle squares stored in snapshot x equal the live castleRights. Every
     * field is compared even after a mismatch has been found.
     */
    boolean checkCastleRightsMatch(int x) {
        boolean doesCastleRightsMatch;

        doesCastleRightsMatch = true;
        if (this.drawboards[x][64] != self.castleRights.k1w) {
            doesCastleRightsMatch = false;
        }
        if (this.drawboards[x][65] != self.castleRights.k1b) {
            doesCastleRightsMatch = false;
        }

        if (this.drawboards[x][66] != self.castleRights.r1w) {
            doesCastleRightsMatch = false;
        }
        if (this.drawboards[x][67] != self.castleRights.r2w) {
            doesCastleRightsMatch = false;
        }
        if (this.drawboards[x][68] != self.castleRights.r1b) {
            doesCastleRightsMatch = false;
        }
        if (this.drawboards[x][69] != self.castleRights.r2b) {
            doesCastleRightsMatch = false;
        }

        return doesCastleRightsMatch;
    }

    void initializeHash() {

    }

    /**
     * Copies board into displayBoard; when userFlip is set, flipBoard then overwrites the copy
     * with the rotated view. Call this after any change to board so that the view follows.
     */
    void copyToDisplayBoard() {

        for (int x = 0; x < 64; x++) {
            displayBoard[x] = this.board[x];
        }
        if (self.userFlip == true) {
            flipBoard();
        }

    }

    /**
     * Resets to the start position at ply 0: check counters, ratings, pawn trackers, drop lists,
     * holdings, castle squares, castling flags and the fifty-move counter. The move lists and
     * drawboards are kept, which lets reloadMovesFromMoveList rebuild the position from them.
     */
    void initializeBoard() {

        self.moveTop = 0;
        self.whiteChecks = 0;
        self.blackChecks = 0;

        self.whiteELO = "";
        self.blackELO = "";

        setRating();

        self.board = setBoardToStartPosition(self.board);
        // flipBoard changes only displayBoard, so board keeps a8 at index 0 whatever the player
        // colour.
        if (playerColor.equals("Black") || self.userFlip) {
            flipBoard();
            self.flipType = "0";
        }
        else {
            self.flipType = "1";
        }
        for (int x = 0; x < 32; x++) {
            blackplops[x] = 0;
            whiteplops[x] = 0;
        }
        for (int x = 0; x < 17; x++) {
            whitepawns[x] = -1;
            blackpawns[x] = -1;
        }

        // Trackers start at slot 1. The eight code-1 pawns fill whitepawns[1..8] with squares
        // 48..55, and the code-7 pawns fill blackpawns[1..8] with squares 8..15.
        int whitepawn = 1, blackpawn = 1;
        for (int x = 0; x < 64; x++) {
            if (self.board[x] == 1) {
                whitepawns[whitepawn] = x;
                whitepawn++;
            }
            else if (self.board[x] == 7) {
                blackpawns[blackpawn] = x;
                blackpawn++;
            }

        }

        for (int x = 0; x < 10; x++) {
            this.holdings[x] = 0;
        }


        // The scan runs upward from index 0, so the first rook of each colour it finds becomes r1
        // and the last becomes r2. In the start position this gives r1b = 0, r2b = 7, r1w = 56 and
        // r2w = 63, with k1b = 4 and k1w = 60.
        boolean isBottomRook = false;
        boolean isTopRook = false;

        for (int y = 0; y < 64; y++) {
            if (self.board[y] == 6) {
                self.castleRights.k1w = y;
            }
            if (self.board[y] == 12) {
                self.castleRights.k1b = y;
            }
            if (self.board[y] == 4 && isBottomRook == false) {
                self.castleRights.r1w = y;
                isBottomRook = true;
            }
            else if (self.board[y] == 4) {
                self.castleRights.r2w = y;
            }
            if (self.board[y] == 10 && isTopRook == false) {
                self.castleRights.r1b = y;
                isTopRook = true;
            }
            else if (self.board[y] == 10) {
                self.castleRights.r2b = y;
            }
        }
        self.fiftyMoveCounter = 0;
        self.rights.wq = 1;
        self.rights.wk = 1;
        self.rights.bq = 1;
        self.rights.bk = 1;
        self.rights.enpas = 0;

    }

    /**
     * Fills the given array in place with the standard start position and returns the same array.
     * Indexes 0..7 hold the code 7..12 back rank from a8 to h8, 8..15 hold code-7 pawns, 48..55
     * hold code-1 pawns and 56..63 hold the code 1..6 back rank, with the queens on indexes 3 and
     * 59.
     */
    int[] setBoardToStartPosition(int[] chessBoard) {
        for (int i = 0; i < 64; i++) {
            if (i == 0) {
                chessBoard[i] = 10;
            }
            else if (i == 1) {
                chessBoard[i] = 8;
            }
            else if (i == 2) {
                chessBoard[i] = 9;
            }
            else if (i == 3) {
                chessBoard[i] = 11;
            }
            else if (i == 4) {
                chessBoard[i] = 12;
            }
            else if (i == 5) {
                chessBoard[i] = 9;
            }
            else if (i == 6) {
                chessBoard[i] = 8;
            }
            else if (i == 7) {
                chessBoard[i] = 10;
            }
            else if (i == 56) {
                chessBoard[i] = 4;
            }
            else if (i == 57) {
                chessBoard[i] = 2;
            }
            else if (i == 58) {
                chessBoard[i] = 3;
            }
            else if (i == 59) {
                chessBoard[i] = 5;
            }
            else if (i == 60) {
                chessBoard[i] = 6;
            }
            else if (i == 61) {
                chessBoard[i] = 3;
            }
            else if (i == 62) {
                chessBoard[i] = 2;
            }
            else if (i == 63) {
                chessBoard[i] = 4;
            }
            else if ((i > 7) && (i < 16)) {
                chessBoard[i] = 7;
            }
            else if ((i > 47) && (i < 56)) {
                chessBoard[i] = 1;
            }
            else {
                chessBoard[i] = 0;

            }
        }
        return chessBoard;
    }

    /**
     * Only untimed games get a rating text. The variant picks the row and maxDepth 1..7 picks the
     * string; any other depth gives "". Other ratingType values, and timed games, leave the clock
     * fields unchanged. Example: Crazyhouse at depth 2 writes "1500".
     */
    void setRating() {
        if (self.timedGame == false) {
            if (self.ratingType.equals("Chess") || self.ratingType.equals("Loser's")) {
                if (self.maxDepth == 1) {
                    writeRating("1200");
                }
                else if (self.maxDepth == 2) {
                    writeRating("1300");
                }
                else if (self.maxDepth == 3) {
                    writeRating("1400");
                }
                else if (self.maxDepth == 4) {
                    writeRating("1500");
                }
                else if (self.maxDepth == 5) {
                    writeRating("1700");
                }
                else if (self.maxDepth == 6) {
                    writeRating("1850");
                }
                else if (self.maxDepth == 7) {
                    writeRating("2000");
                }
                else {
                    writeRating("");
                }
            }
            else if (ratingType.equals("Atomic") || self.ratingType.equals("Three Checks") || self.ratingType.equals("Giveaway")) {
                if (self.maxDepth == 1) {
                    writeRating("1200");
                }
                else if (self.maxDepth == 2) {
                    writeRating("1400");
                }
                else if (self.maxDepth == 3) {
                    writeRating("1550");
                }
                else if (self.maxDepth == 4) {
                    writeRating("1700");
                }
                else if (self.maxDepth == 5) {
                    writeRating("1900");
                }
                else if (self.maxDepth == 6) {
                    writeRating("2000");
                }
                else if (self.maxDepth == 7) {
                    writeRating("2100");
                }
                else {
                    writeRating("");
                }
            }
            else if (self.ratingType.equals("Crazyhouse")) {
                if (self.maxDepth == 1) {
                    writeRating("1250");
                }
                else if (self.maxDepth == 2) {
                    writeRating("1500");
                }
                else if (self.maxDepth == 3) {
                    writeRating("1700");
                }
                else if (self.maxDepth == 4) {
                    writeRating("1800");
                }
                else if (self.maxDepth == 5) {
                    writeRating("1900");
                }
                else if (self.maxDepth == 6) {
                    writeRating("1950");
                }
                else if (self.maxDepth == 7) {
                    writeRating("2000");
                }
                else {
                    writeRating("");
                }
            }
        }
    }

    /**
     * The rating goes into the clock text of the side the player is not on, and only when that
     * side's name starts with the name the constructor gives blackName; the player's own clock
     * text is cleared. Example: playerColor "White", an unchanged blackName and rating "1400" give
     * whiteClock "" and blackClock "1400".
     */
    void writeRating(String myRating) {
        if (self.playerColor.equals("White")) {
            self.whiteClock = "";
            if (self.blackName.startsWith("Pulsar")) {
                self.blackClock = myRating;
            }
            else {
                self.blackClock = "";
            }
        }
        else {
            if (self.whiteName.startsWith("Pulsar")) {
                self.whiteClock = myRating;
            }
            else {
                self.whiteClock = "";
            }
            self.blackClock = "";
        }

    }

    /**
     * Appends a ply and moves both moveTop and scrollMoveTop to the new end, so the view follows
     * the newest move. The board itself is not changed here.
     */
    void addMoveToMoveList(String myMove) {


        self.moveList.add(myMove);

        self.moveTop++;
        scrollMoveTop = self.moveTop;



    }

    void addMoveToReverseMoveList(String myMove) {
        self.reverseMoveList.add(myMove);
    }

    /**
     * Rebuilds the board by replaying moveList from the start position up to scrollMoveTop plies,
     * then refreshes the view, the material text, the snapshot, the engine command and, when a PGN
     * is loaded, the choice of move list. moveTop serves as the replay counter because makeMove
     * reads its parity, and its old value is put back afterwards. The opening book is queried
     * after each replayed ply with that ply's key.
     */
    void reloadMovesFromMoveList() {

        int memorymoveTop;

        String myMove;

        memorymoveTop = self.moveTop;

        initializeBoard();
        int i, num;
        // The loop stops at the shorter of moveList and the viewed ply. Afterwards i holds the
        // number of replayed plies, which the checks below use.
        for (i = 0; i < self.moveList.size() && i < scrollMoveTop; i++) {
            myMove = self.moveList.get(i);
            // The label of the last replayed ply is built before makeMove, so pgnWriter sees the
            // board as it was before that move. The number (i + 2) / 2 gives 1 for plies 0 and 1
            // and 2 for ply 2. Odd plies get "..", as in "1.. " for Black's first move.
            if ((i == self.moveList.size() - 1) || (i == scrollMoveTop - 1)) {
                String strmove, pgnMove;
                pgnWriter pw;
                strmove = self.moveList.get(i);
                num = ((i + 2) / 2);
                pw = new pgnWriter();
                pgnMove = num + "";

                if ((i % 2) == 0) {
                    pgnMove = pgnMove + " ";
                }
                else {
                    pgnMove = pgnMove + ".. ";
                }

                boolean isWhite;
                if (playerColor.equals("White")) {
                    isWhite = true;
                }
                else {
                    isWhite = false;
                }
                int mycolor = 0;
                if (isWhite == true) {
                    mycolor = 1;
                }
                pgnMove = pgnMove + pw.getPgn(strmove, mycolor, this.board);
                lastMove = pgnMove;
            }
            makeMove(myMove);

            self.moveTop++;
            // Here moveTop equals the number of plies made so far, and getKey uses it for the
            // side-to-move toggle.
            populateOpening(getKey(self.moveTop));

        }
        // Restoring moveTop keeps the ply count of the whole list, even though board shows the
        // viewed ply.
        self.moveTop = memorymoveTop;
        copyToDisplayBoard();

        if (i <= 0) {
            lastMove = "";
        }
        setMaterialCount();
        // A snapshot is stored only when the restored moveTop equals the list length, and it goes
        // into row moveTop.
        if (self.moveTop == self.moveList.size()) {
            updateDrawBoard();
        }
        populateMyLines();

        updateEngine();
        // topFigure is the smaller of the list length and the viewed ply, which keeps
        // possibleSwapBackToPgnMoveList from reading past the end of moveList.
        if (this.pgnEntry > -1) {
            int topFigure = 0;
            if (moveList.size() > scrollMoveTop) {
                topFigure = scrollMoveTop;
            }
            else {
                topFigure = moveList.size();
            }
            possibleSwapBackToPgnMoveList(topFigure);

        }

    }

    void populateMyLines() {

    }

    /**
     * Builds engine commands in UCI form for the viewed prefix of moveList: two stops, the start
     * position with its moves, then an endless search. Each step lowercases the whole text and
     * drops "=", so "e7e8=Q" is sent as "e7e8q". Example: moves e2e4 and e7e5 with scrollMoveTop 2
     * give "stop\nstop\nposition startpos moves e2e4 e7e5\ngo infinite\n".
     */
    void updateEngine() {
        String myCommand;
        myCommand = "";
        myCommand = myCommand + "stop\n";
        myCommand = myCommand + "stop\n";
        myCommand = myCommand + "position startpos ";
        // With no moves, or with the view at ply 0, the command sends the bare start position.
        if (moveList.size() <= 0 || scrollMoveTop <= 0) {

            myCommand = "stop\nstop\n";

            myCommand = myCommand + "position startpos\n";
            myCommand = myCommand + "go infinite\n";
        }
        else {
            for (int i = 0; i < moveList.size() && i < scrollMoveTop; i++) {

                if (i == 0) {
                    myCommand = myCommand + "moves ";
                }
                myCommand = myCommand + moveList.get(i);
                myCommand = myCommand.toLowerCase();
                myCommand = myCommand.replace("=", "");
                // A space separates the moves. After the last viewed move the line ends and the
                // search command follows.
                if (i < moveList.size() - 1 && i < scrollMoveTop - 1) {
                    myCommand = myCommand + " ";
                }
                else {
                    myCommand = myCommand + "\n";
                    myCommand = myCommand + "go infinite\n";
                }

            }
        }

        // The queue is cleared, leaving only this command, unless both analysisShowing and
        // stopShowing are set or "quit\n" is already waiting; in those cases the earlier commands
        // stay in front of it.
        if ((!MainActivity.analysisShowing || (MainActivity.analysisShowing && !MainActivity.stopShowing)) && !engineQueue.contains("quit\n")) {
            engineQueue.clear();
        }
        lastEngineCommand = myCommand;

        engineQueue.add(myCommand);
    }

    /**
     * Returns the static viewed ply, which is the same limit updateEngine uses for the moves it
     * sends.
     */
    public static int getEngineTop() {

        return scrollMoveTop;
    }

    /**
     * Replaces moveList with the loaded PGN line when the first ecouptop plies of both lists agree
     * and moveList either ends at ecouptop or differs from the PGN at that ply. ecouptop must not
     * exceed moveList.size(), and nothing changes when it equals the PGN length. Example: a 10-ply
     * PGN and a 6-ply moveList that matches it, viewed at ply 6, are swapped, leaving a 10-ply
     * list with the view kept at 6.
     */
    void possibleSwapBackToPgnMoveList(int ecouptop) {
        if (self.moveList == null || self.pgnMoveList == null) {
            return;
        }
        if (ecouptop > self.pgnMoveList.size()) {
            return;
        }
        boolean sameSoFar = true;
        int i;
        boolean lastMoveDifferent = false;
        // lastMoveDifferent only shortens the comparison by one ply; whenever it is true, the swap
        // below is skipped.
        if (ecouptop == self.pgnMoveList.size()) {
            lastMoveDifferent = true;
        }

        for (i = 0; i < ecouptop - (lastMoveDifferent ? 1 : 0); i++) {
            if (!self.moveList.get(i).equals(self.pgnMoveList.get(i))) {
                sameSoFar = false;
                break;
            }
        }
        if (sameSoFar == true && !lastMoveDifferent) {

            // i equals ecouptop here, because the loop ran to completion without a mismatch.
            if (i < self.moveList.size()) {

                if (!self.moveList.get(i).equals(self.pgnMoveList.get(i))) {
                    swapInPgnMoves(ecouptop);
                }
            }
            else {
                if (self.pgnMoveList.size() > i) {
                    swapInPgnMoves(ecouptop);

                }
            }
        }

    }

    /**
     * Copies pgnMoveList and pgnReverseMoveList over the working lists and moves moveTop to the
     * new end. The view is set to ecouptop only when that ply lies inside the list; otherwise
     * scrollMoveTop keeps its old value.
     */
    void swapInPgnMoves(int ecouptop) {

        self.moveList.clear();
        self.reverseMoveList.clear();
        for (int i = 0; i < self.pgnMoveList.size(); i++) {
            self.moveList.add(self.pgnMoveList.get(i));
            self.reverseMoveList.add(self.pgnReverseMoveList.get(i));
        }
        if (ecouptop < self.moveList.size()) {
            scrollMoveTop = ecouptop;
        }
        self.moveTop = self.moveList.size();
    }

    /**
     * Material as "white-black" with pawn 1, knight and bishop 3, rook 5, queen 9 and kings 0. The
     * start position gives "39-39" (8 + 6 + 6 + 10 + 9). The result is stored in materialText and
     * shown in materialLabel when a label was given.
     */
    void setMaterialCount() {
        int blackCount = 0;
        int whiteCount = 0;
        for (int x = 0; x < 64; x++) {
            if (this.board[x] == 1) {
                whiteCount++;
            }
            else if (this.board[x] == 2) {
                whiteCount += 3;
            }
            else if (this.board[x] == 3) {
                whiteCount += 3;
            }
            else if (this.board[x] == 4) {
                whiteCount += 5;
            }
            else if (this.board[x] == 5) {
                whiteCount += 9;

            }
            else if (this.board[x] == 7) {
                blackCount++;
            }
            else if (this.board[x] == 8) {
                blackCount += 3;
            }
            else if (this.board[x] == 9) {
                blackCount += 3;
            }
            else if (this.board[x] == 10) {
                blackCount += 5;
            }
            else if (this.board[x] == 11) {
                blackCount += 9;

            }

        }
        self.materialText = whiteCount + "-" + blackCount;
        if (materialLabel != null) {
            materialLabel.setText(self.materialText);
        }
    }

    // records the move's squares (1-based) in the book line
    void addToLine(int fromSquare, int toSquare) {
        fromSquare = fromSquare + 1;
        toSquare = toSquare + 1;
        // Example: e2 is index 52, which becomes 53 here and then 65 - 53 = 12 for a White player.
        if (self.playerColor.equals("White")) {
            // mirror the squares for the white side
            fromSquare = 64 + 1 - fromSquare;
            toSquare = 64 + 1 - toSquare;
        }
        // Entries go to slot moveTop + 1. During replay moveTop counts the plies already made, so
        // the first ply fills slot 1.
        self.line.from[self.moveTop + 1] = fromSquare;
        self.line.to[self.moveTop + 1] = toSquare;
    }

    /**
     * Turns a 0-based square into its name, from a8 for 0 to h1 for 63, or turns a value above
     * crazySquareOffset into a drop prefix. Example: 52 gives file 52 % 8 = 4 (e) and row 52 / 8 =
     * 6 (rank 2), so the result is "e2". The value 107 gives "N@".
     */
    String getMoveFromSquare(int mySquare) {

        String pgn = "";
        int mod, sq;
        if (mySquare > self.crazySquareOffset) {
            // With flipType "0" the two holding halves trade places by five. Both halves use the
            // same letters in the same order, so the prefix for 101..110 comes out the same.
            if (self.flipType.equals("0")) {
                if (mySquare > self.crazySquareOffset + 5) {
                    mySquare = mySquare - 5;
                }
                else {
                    mySquare = mySquare + 5;
                }
            }
            if (mySquare == self.crazySquareOffset + 1) {
                pgn = pgn + "P@";
            }
            else if (mySquare == self.crazySquareOffset + 2) {
                pgn = pgn + "N@";
            }
            else if (mySquare == self.crazySquareOffset + 3) {
                pgn = pgn + "B@";
            }
            else if (mySquare == self.crazySquareOffset + 4) {
                pgn = pgn + "R@";
            }
            else if (mySquare == self.crazySquareOffset + 5) {
                pgn = pgn + "Q@";
            }
            else if (mySquare == self.crazySquareOffset + 6) {
                pgn = pgn + "P@";
            }
            else if (mySquare == self.crazySquareOffset + 7) {
                pgn = pgn + "N@";
            }
            else if (mySquare == self.crazySquareOffset + 8) {
                pgn = pgn + "B@";
            }
            else if (mySquare == self.crazySquareOffset + 9) {
                pgn = pgn + "R@";
            }
            else if (mySquare == self.crazySquareOffset + 10) {
                pgn = pgn + "Q@";
            }

            return pgn;
        }
        mod = mySquare % 8;
        sq = mySquare / 8;
        if (mod == 0) {
            pgn = pgn + "a";
        }
        else if (mod == 1) {
            pgn = pgn + "b";
        }
        else if (mod == 2) {
            pgn = pgn + "c";
        }
        else if (mod == 3) {
            pgn = pgn + "d";
        }
        else if (mod == 4) {
            pgn = pgn + "e";
        }
        else if (mod == 5) {
            pgn = pgn + "f";
        }
        else if (mod == 6) {
            pgn = pgn + "g";
        }
        else if (mod == 7) {
            pgn = pgn + "h";
        }

        if (sq == 0) {
            pgn = pgn + "8";
        }
        else if (sq == 1) {
            pgn = pgn + "7";
        }
        else if (sq == 2) {
            pgn = pgn + "6";
        }
        else if (sq == 3) {
            pgn = pgn + "5";
        }
        else if (sq == 4) {
            pgn = pgn + "4";
        }
        else if (sq == 5) {
            pgn = pgn + "3";
        }
        else if (sq == 6) {
            pgn = pgn + "2";
        }
        else if (sq == 7) {
            pgn = pgn + "1";
        }

        return pgn;
    }

    /**
     * Applies one ply given as two square names, two square names with a promotion tail, or a drop
     * such as "N@f3". The order of steps matters: the fifty-move counter, the castle squares and
     * the Crazyhouse trackers read the board before makeAPhysicalMove moves the piece, while the
     * en passant marks and the check counts read it afterwards. moveTop is not advanced here, and
     * its parity before the call tells which side moved.
     */
    void makeMove(String myStroke) {
        int fromSquare, toSquare, promoteTo;
        this.firstGame = false;

        // The first two characters are the origin square or a drop prefix. Everything after them
        // is the destination plus any promotion tail.
        String strstroke = myStroke.trim();
        String fromStrSquare, toStrSquare, toPart;
        fromStrSquare = strstroke.substring(0, 2);
        toPart = strstroke.substring(2);

        // A tail of three characters, or four with "=" as in "e8=N", carries the promotion letter
        // in its last place. Any other tail leaves promoteTo 0, which makeAPhysicalMove treats as
        // a queen.
        if (toPart.length() > 2) {
            toStrSquare = toPart.substring(0, 2);
            promoteTo = 0;
            if (toPart.length() == 3 || toPart.length() == 4) {
                String checker = toPart.substring(2);

                if (checker.endsWith("N")) {
                    promoteTo = 2; //knight is a 2

                }
                else if (checker.endsWith("B")) {
                    promoteTo = 3; //bishop is a 3

                }
                else if (checker.endsWith("R")) {
                    promoteTo = 4; //rook is a 4

                }
                else if (checker.endsWith("Q")) {
                    promoteTo = 5; //queen is a 5

                }
                else if (checker.endsWith("K")) {
                    promoteTo = 6; //king is a 6
                }
            }
        }
        else {
            toStrSquare = toPart;
            promoteTo = 0;
        }

        // Drops give negative piece codes here: -1..-5 for White and -7..-11 for Black, chosen in
        // getSquareFromMove by the parity of moveTop.
        fromSquare = getSquareFromMove(fromStrSquare);
        toSquare = getSquareFromMove(toStrSquare);

        addToLine(fromSquare, toSquare);

        // A drop has no origin square to highlight. Otherwise flipType "1" stores each square as
        // 63 minus itself, so e2 (52) is kept as 11.
        if (self.ratingType.equals("Crazyhouse") && fromSquare < 0) {
            self.lastFrom = -1;
        }
        else if (self.flipType.equals("1")) {

            self.lastFrom = 63 - fromSquare;
        }
        else {
            self.lastFrom = fromSquare;
        }

        if (self.flipType.equals("1")) {
            self.lastTo = 63 - toSquare;
        }
        else {
            self.lastTo = toSquare;
        }

        // updatePlops must run before the board changes, because it reads the captured piece still
        // standing on toSquare.
        if (self.ratingType.equals("Crazyhouse")) {
            updatePlops(fromSquare, toSquare);
        }
        // Pawn drops (-7 and -1) reset the counter just as pawn moves do. Other drops reset it
        // only when the target square was occupied. Board moves reset it on a pawn move or a
        // capture and otherwise add one; for example, a knight move to an empty square takes the
        // counter from 3 to 4.
        if ((fromSquare == -7) || (fromSquare == -1)) {
            self.fiftyMoveCounter = 0;
        }
        else if (fromSquare < 0) {
            if (self.board[toSquare] > 0) {
                self.fiftyMoveCounter = 0;
            }
            else {
                self.fiftyMoveCounter++;
            }

        }
        else if ((self.board[fromSquare] == 1) || (self.board[fromSquare] == 7)) {
            self.fiftyMoveCounter = 0;
        }
        else if (self.board[toSquare] > 0) {
            self.fiftyMoveCounter = 0;
        }
        else {
            self.fiftyMoveCounter++;
        }
        // Castle squares are cleared while the moving piece still stands on fromSquare. A king
        // move sets that colour's king square and both rook squares to -1, and a rook leaving its
        // recorded square clears only that rook.
        if (fromSquare >= 0) {
            if (self.board[fromSquare] == 6) {
                self.castleRights.r2w = -1;
                self.castleRights.r1w = -1;
                self.castleRights.k1w = -1;
            }
            if ((self.board[fromSquare] == 4) && (fromSquare == self.castleRights.r1w)) {
                self.castleRights.r1w = -1;
            }
            else if ((self.board[fromSquare] == 4) && (fromSquare == self.castleRights.r2w)) {
                self.castleRights.r2w = -1;
            }

            if (this.board[fromSquare] == 12) {
                self.castleRights.r2b = -1;
                self.castleRights.r1b = -1;
                self.castleRights.k1b = -1;
            }
            if ((self.board[fromSquare] == 10) && (fromSquare == self.castleRights.r1b)) {

                self.castleRights.r1b = -1;
            }
            else if ((self.board[fromSquare] == 10) && (fromSquare == self.castleRights.r2b)) {
                self.castleRights.r2b = -1;
            }
        }
        this.makeAPhysicalMove(this.board, fromSquare, toSquare, promoteTo);

        //setup for whiteenpassant second
        if (fromSquare >= 0) {
            if ((this.board[toSquare] == 1) && ((toSquare - fromSquare) == 16)) {
                this.whiteenpassant[toSquare - 8] = 7;
            }

            if ((this.board[toSquare] == 1) && ((fromSquare - toSquare) == 16)) {
                this.whiteenpassant[fromSquare - 8] = 7;
            }
            if ((this.board[toSquare] == 7) && ((toSquare - fromSquare) == 16)) {
                this.blackenpassant[toSquare - 8] = 1;
            }

            if ((this.board[toSquare] == 7) && ((fromSquare - toSquare) == 16)) {
                this.blackenpassant[fromSquare - 8] = 1;
            }
            if (self.moveTop % 2 == 0) {
                for (int i = 0; i < 64; i++) {
                    this.blackenpassant[i] = 0;
                }
            }
            else {
                for (int i = 0; i < 64; i++) {
                    this.whiteenpassant[i] = 0;
                }
            }
        }

        // Three Checks: after an even ply (White's), the code-12 king is tested and any check adds
        // to whiteChecks; after an odd ply, the code-6 king is tested and adds to blackChecks.
        // incheck takes a 1-based square, hence ii + 1. The counts are shown through whiteELO and
        // blackELO.
        if (self.ratingType.equals("Three Checks")) {
            if ((self.moveTop + 1) % 2 == 1) {           //white
                for (int ii = 0; ii < 64; ii++) {
                    if (self.board[ii] == 12) {
                        this.whiteChecks = this.whiteChecks + incheck(ii + 1, this.board, this.playerColor);
                        break;
                    }
                }
            }
            if (((self.moveTop + 1) % 2) == 0) {            //black
                for (int ii = 0; ii < 64; ii++) {
                    if (self.board[ii] == 6) {
                        this.blackChecks = this.blackChecks + incheck(ii + 1, this.board, this.playerColor);
                        break;
                    }
                }
            }

            self.whiteELO = "White Checks: ";
            self.blackELO = "Black Checks: ";


            self.whiteELO = self.whiteELO + whiteChecks;
            self.blackELO = self.blackELO + blackChecks;
        }


    }

    /**
     * Returns 1 when an opposing pawn stands directly beside toSquare on the same rank, the case
     * in which a double step can be taken en passant. mycolor is the other side's pawn code.
     * a-file squares (toSquare % 8 == 0) look only to the right and h-file squares only to the
     * left, so no test wraps onto the next rank. Example: a code-1 pawn landing on 36 with a
     * code-7 pawn on 35 gives 1.
     */
    int checkReachability(int board[], int fromSquare, int toSquare) {
        int mycolor = 0;
        if (board[fromSquare] == 1) {
            mycolor = 7;
        }
        else {
            mycolor = 1;
        }
        if (toSquare % 8 == 7) {
            if (board[(toSquare) - 1] == mycolor) {
                return 1;
            }
        }
        else if (toSquare % 8 == 0) {
            if (board[(toSquare) + 1] == mycolor) {
                return 1;
            }
        }
        else {
            if (board[(toSquare) - 1] == mycolor) {
                return 1;
            }
            else if (board[(toSquare) + 1] == mycolor) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Updates the castling and en passant flags that getKey uses. It reads the moving piece while
     * it is still on fromSquare, which is why makeAPhysicalMove calls it before changing the
     * board.
     */
    void setRights(int board[], int fromSquare, int toSquare) {
        self.rights.enpas = 0;
        // A drop (negative fromSquare) moves no pawn, king or rook off a square.
        if (fromSquare < 0) {
            return;
        }
        // A double step from the code-7 start rank (8..15, moving +16) or from the code-1 start
        // rank (48..55, moving -16) sets the flag. The flag is kept only when checkReachability
        // finds a pawn beside the landing square that could capture.
        if ((board[fromSquare] == 7) && (fromSquare < 16) && (fromSquare > 7) && ((toSquare - fromSquare) == 16)) {

            self.rights.enpas = 1;
        }
        if ((board[fromSquare] == 1) && (fromSquare < 56) && (fromSquare > 47) && ((fromSquare - toSquare) == 16)) {

            self.rights.enpas = 1;
        }

        if (self.rights.enpas == 1) {
            self.rights.enpas = checkReachability(board, fromSquare, toSquare);
        }
        // A king move clears both rights of its colour. A rook leaving a corner clears the right
        // on that side: 63 clears wk, 56 wq, 7 bk and 0 bq.
        if (board[fromSquare] == 6 || (board[fromSquare] == 4)) {

            if (board[fromSquare] == 6) {
                self.rights.wq = 0;
                self.rights.wk = 0;
            }
            else if ((fromSquare == 63) && (board[fromSquare] == 4)) {
                self.rights.wk = 0;
            }
            else if ((fromSquare == 56) && (board[fromSquare] == 4)) {
                self.rights.wq = 0;
            }

        }
        if (board[fromSquare] == 12 || (board[fromSquare] == 10)) {

            if (board[fromSquare] == 12) {
                self.rights.bq = 0;
                self.rights.bk = 0;
            }
            else if ((fromSquare == 7) && (board[fromSquare] == 10)) {

                self.rights.bk = 0;
            }
            else if ((fromSquare == 0) && (board[fromSquare] == 10)) {
                self.rights.bq = 0;
            }

        }
    }

    /**
     * Changes the given board for one ply: a plain move, an Atomic capture or a drop, followed by
     * the rook step of a castle, promotion and en passant removal. It works on any array, so
     * fetchMoves runs it on copies to test legality. It still reads the live en passant arrays,
     * ratingType and playerColor.
     */
    void makeAPhysicalMove(int board[], int fromSquare, int toSquare, int promotewhat) {
        setRights(board, fromSquare, toSquare);
        if (fromSquare >= 0) {
            // In Atomic a capture empties fromSquare, and makeAtomicCapture clears the target and
            // the non-pawn pieces around it, so the capturing piece disappears as well.
            if (self.ratingType.equals("Atomic") && board[toSquare] > 0) {
                board[fromSquare] = 0;
                makeAtomicCapture(toSquare, board);
            }
            else {
                board[toSquare] = board[fromSquare];
                board[fromSquare] = 0;
            }


        }
        else {
            board[toSquare] = -fromSquare; //dropped piece: fromSquare is the negated piece

        }
        if (fromSquare >= 0) {
            // A code-6 king moving two files is a castle. The rook is placed on the square the
            // king crossed and its corner is emptied: 63 or 56 when playerColor is "White", 7 or 0
            // otherwise. Example: 60 to 62 empties 63 and sets 61 to 4.
            if (board[toSquare] == 6) { //castling
                if ((toSquare - fromSquare) == 2 || fromSquare - toSquare == 2) {

                    if ((toSquare - fromSquare) == 2) {

                        if (self.playerColor.equals("White")) {
                            board[63] = 0;
                        }
                        else {
                            board[7] = 0;
                        }
                        board[toSquare - 1] = 4;
                    }
                    else {

                        if (self.playerColor.equals("White")) {
                            board[56] = 0;
                        }
                        else {
                            board[0] = 0;
                        }
                        board[toSquare + 1] = 4;
                    }

                }
            }

            // The same for the code-12 king, with the corners the other way round: 7 or 0 for a
            // White player and 63 or 56 otherwise.
            if (board[toSquare] == 12) { //castling for black player
                if ((toSquare - fromSquare) == 2 || fromSquare - toSquare == 2) //castling
                {
                    if ((toSquare - fromSquare) == 2) {
                        if (self.playerColor.equals("White")) {
                            board[7] = 0;
                        }
                        else {
                            board[63] = 0;
                        }
                        board[toSquare - 1] = 10;
                    }
                    else {

                        if (self.playerColor.equals("White")) {
                            board[0] = 0;
                        }
                        else {
                            board[56] = 0;
                        }
                        board[toSquare + 1] = 10;
                    }

                }
            }

            // Promotion ranks depend on playerColor. For "White", code-1 pawns promote on indexes
            // 0..7 and code-7 pawns on 56..63; otherwise the ranks are swapped. promotewhat 0
            // makes a queen, and a code-7 pawn adds 6 to the chosen piece, so 2 (knight) becomes
            // 8.
            if (self.playerColor.equals("White"))
            {

            if ((board[toSquare] == 1) && (toSquare < 8)) { //promotion             //white pawn
                if (promotewhat == 0) {
                    board[toSquare] = 5; //make queen
                }
                else {
                    board[toSquare] = promotewhat; //make whatever
                }
            }

            if ((board[toSquare] == 7) && (toSquare >= 56)) {     //black pawn
                if (promotewhat == 0) {
                    board[toSquare] = 11;
                }
                else {
                    board[toSquare] = promotewhat + 6;
                }
            }
            }
            else
            {

                if ((board[toSquare] == 1) && (toSquare >= 56)) { //promotion             //white pawn
                    if (promotewhat == 0) {
                        board[toSquare] = 5; //make queen
                    }
                    else {
                        board[toSquare] = promotewhat; //make whatever
                    }
                }

                if ((board[toSquare] == 7) && (toSquare < 8)) {     //black pawn
                    if (promotewhat == 0) {
                        board[toSquare] = 11;
                    }
                    else {
                        board[toSquare] = promotewhat + 6;
                    }
                }


            }

            // En passant: a code-1 pawn landing diagonally (a difference of 7 or 9 in either
            // direction) on a square marked 1 in blackenpassant removes the pawn behind it. That
            // pawn is at toSquare - 8 when the move goes up the indexes and at toSquare + 8 when
            // it goes down. In Atomic the landing square then explodes.
            if (((toSquare - fromSquare) == 7) && (board[toSquare] == 1) && (blackenpassant[toSquare] == 1)) {
                board[toSquare - 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquare, board);   // atomic capture
                }
            }
            if (((toSquare - fromSquare) == 9) && (board[toSquare] == 1) && (blackenpassant[toSquare] == 1)) {
                board[toSquare - 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquare, board);   // atomic capture
                }
            }

            if (((fromSquare - toSquare) == 7) && (board[toSquare] == 1) && (blackenpassant[toSquare] == 1)) {
                board[toSquare + 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquare, board);
                }
            }
            if (((fromSquare - toSquare) == 9) && (board[toSquare] == 1) && (blackenpassant[toSquare] == 1)) {
                board[toSquare + 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquare, board);
                }
            }

            // The same for a code-7 pawn landing on a square marked 7 in whiteenpassant.
            if (((toSquare - fromSquare) == 7) && (board[toSquare] == 7) && (whiteenpassant[toSquare] == 7)) {
                board[toSquare - 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquare, board);
                }
            }
            if (((toSquare - fromSquare) == 9) && (board[toSquare] == 7) && (whiteenpassant[toSquare] == 7)) {
                board[toSquare - 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquare, board);
                }
            }

            if (((fromSquare - toSquare) == 7) && (board[toSquare] == 7) && (whiteenpassant[toSquare] == 7)) {
                board[toSquare + 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquare, board);
                }
            }
            if (((fromSquare - toSquare) == 9) && (board[toSquare] == 7) && (whiteenpassant[toSquare] == 7)) {
                board[toSquare + 8] = 0;
                if (ratingType.equals("Atomic")) {
                    makeAtomicCapture(toSquare, board);
                }
            }
        }
    }

    /**
     * Hashes the live position in the Zobrist manner. It starts from the global initial key and
     * XORs in one key per occupied square and piece code, the side toggle when moveNum is odd, one
     * key for each castling flag still set to 1, and one for the en passant flag. It returns the
     * decimal text of the result. The keys come from HashKeysClass, which must have generated
     * them; on an exception the value reached so far is returned.
     */
    String getKey(int moveNum) {

        BigInteger positionHash = new BigInteger("0");
        try {
            positionHash = new BigInteger(HashKeysClass.globalinitialhash.toString());
            for (int x = 0; x < 64; x++) {
                if (board[x] > 0) {
                    positionHash = HashKeysClass.hashboard[x][board[x]].xor(positionHash);
                }
            }
            // moveNum is a ply count, so the toggle is included when an odd number of plies has
            // been made.
            if (moveNum % 2 == 1) {
                positionHash = HashKeysClass.hashtoggle.xor(positionHash);
            }
            if (self.rights.wk == 1) {
                positionHash = positionHash.xor(HashKeysClass.hashwk);
            }
            if (self.rights.wq == 1) {
                positionHash = positionHash.xor(HashKeysClass.hashwq);
            }
            if (self.rights.bk == 1) {
                positionHash = positionHash.xor(HashKeysClass.hashbk);
            }
            if (self.rights.bq == 1) {
                positionHash = positionHash.xor(HashKeysClass.hashbq);
            }
            if (self.rights.enpas == 1) {
                positionHash = positionHash.xor(HashKeysClass.hashenpass);
            }
        }
        catch (Exception ex) {
            Log.d("TAG", "dana exception in getkey and message is " + ex.getMessage());
        }
        return positionHash.toString();
    }


    /**
     * Crazyhouse bookkeeping for one ply, run while the board still shows the position before it.
     * It works out which piece the mover gains, turning a captured piece that began as a pawn back
     * into a pawn. It then moves the pawn trackers and adds the gain to the drop lists and
     * holdings; for a drop, it removes the piece from them instead.
     */
    void updatePlops(int fromSquare, int toSquare) {
        int captured = 0;
        // The captured code is flipped to the capturer's colour: a code-8 knight taken by White
        // becomes 2, and a code-2 knight taken by Black becomes 8.
        if (self.board[toSquare] > 6) {
            captured = self.board[toSquare] - 6;
        }
        if (self.board[toSquare] > 0 && self.board[toSquare] < 7) {
            captured = self.board[toSquare] + 6;
        }
        // If the captured square holds a tracked former pawn of the losing side, that tracker slot
        // is freed and the gain becomes a pawn (1 or 7) instead.
        if (captured > 0 && captured < 6) {
            for (int x = 1; x < 17; x++) {
                if (blackpawns[x] == toSquare) {
                    blackpawns[x] = -1;
                    captured = 1;
                    break;
                }
            }
        }
        if (captured > 6 && captured < 12) {
            for (int x = 1; x < 17; x++) {
                if (whitepawns[x] == toSquare) {
                    whitepawns[x] = -1;
                    captured = 7;
                    break;
                }
            }
        }
        // When nothing stands on the target but a pawn changes file, the move is en passant. The
        // gain is then a pawn, and the taken pawn stands one rank behind toSquare: at +8 when
        // moving to lower indexes and at -8 otherwise. Example: a code-1 pawn moving from 28 to 19
        // frees the code-7 tracker entry at 27.
        if (fromSquare > -1) {
            if (captured == 0 && ((toSquare - fromSquare) % 8) != 0) {
                if (self.board[fromSquare] == 1 || self.board[fromSquare] == 7) {   //en passant at play
                    int enpassantsquare = -9999;
                    if (fromSquare > -1 && self.board[fromSquare] == 1) {
                        captured = 1;
                    }
                    else if (self.board[fromSquare] == 7) {
                        captured = 7;

                    }
                    if (fromSquare > toSquare) {
                        enpassantsquare = toSquare + 8;
                    }
                    else {
                        enpassantsquare = toSquare - 8;
                    }

                    if (captured > 0 && captured < 6) {
                        for (int x = 1; x < 17; x++) {
                            if (blackpawns[x] == enpassantsquare) {
                                blackpawns[x] = -1;
                                captured = 1;
                                break;
                            }
                        }
                    }
                    if (captured > 6 && captured < 12) {
                        for (int x = 1; x < 17; x++) {
                            if (whitepawns[x] == enpassantsquare) {
                                whitepawns[x] = -1;
                                captured = 7;
                                break;
                            }
                        }
                    }

                }
            }
        }
        // The mover's tracker entry follows it, so a promoted piece keeps its pawn origin. A piece
        // that is not in the tracker simply finds no match.
        if (fromSquare > -1) {
            if (self.board[fromSquare] > 0 && self.board[fromSquare] < 7) {
                for (int x = 1; x < 17; x++) {
                    if (whitepawns[x] == fromSquare) {
                        whitepawns[x] = toSquare;
                        break;
                    }
                }
            }
            else {
                for (int x = 1; x < 17; x++) {
                    if (blackpawns[x] == fromSquare) {
                        blackpawns[x] = toSquare;

                        break;
                    }
                }
            }
        }

        // Gains of 1..5 fill the first free whiteplops slot and higher gains fill blackplops, and
        // the holdings slot from getHoldingNumber goes up by one. When all 31 slots are taken, the
        // holdings count is skipped along with the plops entry.
        if (captured > 0) {

            if (captured > 0 && captured < 6) {
                for (int x = 1; x < 32; x++) {
                    if (whiteplops[x] == 0) {
                        whiteplops[x] = captured;
                        self.holdings[getHoldingNumber(captured)]++;
                        break;
                    }
                }
            }
            else {
                for (int x = 1; x < 32; x++) {
                    if (blackplops[x] == 0) {
                        blackplops[x] = captured;
                        self.holdings[getHoldingNumber(captured)]++;
                        break;
                    }
                }

            }
        }
        // A drop: -fromSquare is the dropped code. Its holdings count goes down, one matching
        // plops entry is freed, and a dropped pawn takes the first free tracker slot with
        // toSquare.
        if (-fromSquare > 0) {

            self.holdings[getHoldingNumber(-fromSquare)]--;

            if (-fromSquare < 6) {
                for (int x = 1; x < 32; x++) {
                    if (whiteplops[x] == -fromSquare) {
                        whiteplops[x] = 0;
                        break;
                    }
                }
            }
            else if (-fromSquare > 6) {
                for (int x = 1; x < 32; x++) {
                    if (blackplops[x] == -fromSquare) {
                        blackplops[x] = 0;
                        break;
                    }
                }
            }

            if (-fromSquare == 1) {
                for (int x = 1; x < 17; x++) {
                    if (whitepawns[x] == -1) {
                        whitepawns[x] = toSquare;

                        break;
                    }
                }
            }
            if (-fromSquare == 7) {
                for (int x = 1; x < 17; x++) {
                    if (blackpawns[x] == -1) {
                        blackpawns[x] = toSquare;

                        break;
                    }
                }
            }
        }

    }

    /**
     * Explosion around toSquare: each of the eight neighbours is emptied unless it holds a pawn (1
     * or 7), and then toSquare itself is emptied. The % 8 tests keep the diagonal and side
     * neighbours on adjacent files: a-file squares skip +7, -9 and -1, and h-file squares skip +9,
     * -7 and +1. Example: 27 (d5) can clear 18, 19, 20, 26, 28, 34, 35 and 36.
     */
    void makeAtomicCapture(int toSquare, int[] board) {
        int xdest;

        xdest = toSquare + 8;
        if (xdest < 64 && board[xdest] != 7 && board[xdest] != 1) {
            board[xdest] = 0;
        }
        xdest = toSquare + 7;
        if (xdest < 64 && (toSquare) % 8 != 0 && board[xdest] != 7 && board[xdest] != 1) {
            board[xdest] = 0;
        }
        xdest = toSquare + 9;
        if (xdest < 64 && (toSquare + 1) % 8 != 0 && board[xdest] != 7 && board[xdest] != 1) {
            board[xdest] = 0;
        }
        xdest = toSquare - 8;
        if (xdest >= 0 && board[xdest] != 7 && board[xdest] != 1) {
            board[xdest] = 0;
        }
        xdest = toSquare - 7;
        if (xdest >= 0 && (toSquare + 1) % 8 != 0 && board[xdest] != 7 && board[xdest] != 1) {
            board[xdest] = 0;
        }
        xdest = toSquare - 9;
        if (xdest >= 0 && (toSquare) % 8 != 0 && board[xdest] != 7 && board[xdest] != 1) {
            board[xdest] = 0;
        }

        xdest = toSquare + 1;
        if (xdest < 64) {
            if (xdest % 8 != 0 && board[xdest] != 7 && board[xdest] != 1) {
                board[xdest] = 0;
            }
        }
        xdest = toSquare - 1;
        if (xdest >= 0) {
            if ((toSquare) % 8 != 0 && board[xdest] != 7 && board[xdest] != 1) {
                board[xdest] = 0;
            }
        }
        board[toSquare] = 0;
    }

    /**
     * Maps a droppable piece code to its holdings slot: 1..5 go to 0..4 and 7..11 go to 5..9.
     * Example: 8 gives 6.
     */
    int getHoldingNumber(int piece) {

        if (piece < 6) {
            return piece - 1;
        }
        else {
            return piece - 2;
        }

    }

    /**
     * Converts a square name to a 0-based index, with rows counted down from rank 8: "e4" gives
     * row 4 and column 4, so 36. A drop prefix such as "N@" gives the negated piece code of the
     * side to move: -2 when moveTop is even and -8 when it is odd. Unknown letters or digits count
     * as 0 and raise no error.
     */
    int getSquareFromMove(String moveString) {
        if (moveString.substring(0, 2).endsWith("@")) {
            if (moveString.substring(0, 2).startsWith("P")) {
                if (((self.moveTop + 1) % 2) == 0) {
                    return -7;
                }
                else {
                    return -1;
                }
            }
            else if (moveString.substring(0, 2).startsWith("N")) {
                if (((self.moveTop + 1) % 2) == 0) {
                    return -8;
                }
                else {
                    return -2;
                }
            }
            else if (moveString.substring(0, 2).startsWith("B")) {
                if (((self.moveTop + 1) % 2) == 0) {
                    return -9;
                }
                else {
                    return -3;
                }
            }
            else if (moveString.substring(0, 2).startsWith("R")) {
                if (((self.moveTop + 1) % 2) == 0) {
                    return -10;
                }
                else {
                    return -4;
                }
            }
            else if (moveString.substring(0, 2).startsWith("Q")) {
                if (((self.moveTop + 1) % 2) == 0) {
                    return -11;
                }
                else {
                    return -5;
                }
            }
        }

        String column = moveString.substring(0, 1);
        int myColumn = 0;
        if (column.equals("a")) {
            myColumn = 0;
        }
        if (column.equals("b")) {
            myColumn = 1;
        }
        if (column.equals("c")) {
            myColumn = 2;
        }
        if (column.equals("d")) {
            myColumn = 3;
        }
        if (column.equals("e")) {
            myColumn = 4;
        }
        if (column.equals("f")) {
            myColumn = 5;
        }
        if (column.equals("g")) {
            myColumn = 6;
        }
        if (column.equals("h")) {
            myColumn = 7;
        }
        String row = moveString.substring(1);
        int myRow = 0;
        if (row.equals("8")) {
            myRow = 0;
        }
        if (row.equals("7")) {
            myRow = 1;
        }
        if (row.equals("6")) {
            myRow = 2;
        }
        if (row.equals("5")) {
            myRow = 3;
        }
        if (row.equals("4")) {
            myRow = 4;
        }
        if (row.equals("3")) {
            myRow = 5;
        }
        if (row.equals("2")) {
            myRow = 6;
        }
        if (row.equals("1")) {
            myRow = 7;
        }
        return myRow * 8 + myColumn;
    }

    String getPgn() {
        return "";
    }

    /**
     * Reads the two holdings fields from a space-separated line. Scanning from index 4, the token
     * after the fourth space is White's and the token after the sixth space is Black's, each ended
     * by a space or a newline. The line must contain those six spaces and a terminator after the
     * last token, or substring throws.
     */
    void setCrazyBoard(String chessData) {
        String myWhiteHoldings = "";
        String myBlackHoldings = "";
        boolean notFinished = true;
        int myPos = 3;
        int myNumSpaces = 0;
        while (notFinished == true) {
            myPos++;
            String myChar = chessData.substring(myPos, myPos + 1);
            if (myChar.equals(" ")) {
                myNumSpaces++;
                if (myNumSpaces == 4) {
                    myWhiteHoldings = getNameFromString(chessData, myPos);
                    myPos = myPos + 1;
                }
                if (myNumSpaces == 6) {
                    myBlackHoldings = getNameFromString(chessData, myPos);
                    myPos = myPos + 1;
                    notFinished = false;
                }
            }
        }
        myWhiteHoldings = myWhiteHoldings.trim();
        myBlackHoldings = myBlackHoldings.trim();

        parseCrazyHoldings(myWhiteHoldings, myBlackHoldings);

    }

    /**
     * Replaces the holdings. P, N, B, R and Q in White's string count into slots 0..4 and in
     * Black's into 5..9; other characters are skipped. The first and last characters (the
     * brackets) are cut off before counting.
     */
    void parseCrazyHoldings(String myWhiteHoldings, String myBlackHoldings) {
        initializeCrazyHoldings();
        int x;
        // Each string needs at least two characters; "[PN]" is cut to "PN".
        myWhiteHoldings = myWhiteHoldings.substring(1, myWhiteHoldings.length() + 1 - 2);
        myBlackHoldings = myBlackHoldings.substring(1, myBlackHoldings.length() + 1 - 2);
        for (x = 0; x < myWhiteHoldings.length(); x++) {
            String myChar = myWhiteHoldings.substring(x, x + 1);
            if (myChar.equals("P")) {
                self.holdings[0]++;
            }
            if (myChar.equals("N")) {
                self.holdings[1]++;
            }
            if (myChar.equals("B")) {
                self.holdings[2]++;
            }
            if (myChar.equals("R")) {
                self.holdings[3]++;
            }
            if (myChar.equals("Q")) {
                self.holdings[4]++;
            }
        }
        for (x = 0; x < myBlackHoldings.length(); x++) {
            String myChar = myBlackHoldings.substring(x, x + 1);
            if (myChar.equals("P")) {
                self.holdings[5]++;
            }
            if (myChar.equals("N")) {
                self.holdings[6]++;
            }
            if (myChar.equals("B")) {
                self.holdings[7]++;
            }
            if (myChar.equals("R")) {
                self.holdings[8]++;
            }
            if (myChar.equals("Q")) {
                self.holdings[9]++;
            }
        }
    }

    void initializeCrazyHoldings() {

        for (int x = 0; x < 10; x++) {
            self.holdings[x] = 0;
        }

    }

    /**
     * Converts a FEN-style letter to a piece code: uppercase letters give 1..6 and lowercase
     * letters 7..12; "-" and any other text give 0.
     */
    int stringToPiece(String strPiece) {
        if (strPiece.equals("-")) {
            return 0;
        }
        else if (strPiece.equals("P")) {
            return 1;
        }
        else if (strPiece.equals("N")) {
            return 2;
        }
        else if (strPiece.equals("B")) {
            return 3;
        }
        else if (strPiece.equals("R")) {
            return 4;
        }
        else if (strPiece.equals("Q")) {
            return 5;
        }
        else if (strPiece.equals("K")) {
            return 6;
        }
        else if (strPiece.equals("p")) {
            return 7;
        }
        else if (strPiece.equals("n")) {
            return 8;
        }
        else if (strPiece.equals("b")) {
            return 9;
        }
        else if (strPiece.equals("r")) {
            return 10;
        }
        else if (strPiece.equals("q")) {
            return 11;
        }
        else if (strPiece.equals("k")) {
            return 12;
        }
        return 0;
    }

    /**
     * Returns the trimmed text from myPos up to the next space or newline after it. myPos normally
     * points at a space, and the trim removes it. Example: "a [PN] b" with myPos 1 gives "[PN]".
     * The text must contain such a terminator after myPos, or substring throws.
     */
    String getNameFromString(String myString, int myPos) {
        int anotherPos = myPos;
        while (true) {
            anotherPos++;
            String checkChar = myString.substring(anotherPos, anotherPos + 1);
            if (checkChar.equals(" ") || checkChar.equals("\n")) {
                break;

            }
        }
        myString = myString.substring(myPos, anotherPos + myPos - myPos);

        myString = myString.trim();

        return myString;
    }

    /**
     * Formats whole seconds as minutes plus two-digit seconds: "125" gives "2:05". Division
     * truncates toward zero, so "-65" gives minutes -1 and remainder -5, shown as "-1:05", and
     * "-30" gives "-0:30".
     */
    String getClockFromSeconds(String seconds) {
        boolean isNegative = false;
        int totalSeconds = 0;
        try {
            totalSeconds = Integer.parseInt(seconds);
        }
        catch (Exception ex) {
            // unparsable input counts as zero seconds
        }
        int minutes = totalSeconds / 60;
        int remainingSeconds = totalSeconds - minutes * 60;
        if (remainingSeconds < 0) {
            remainingSeconds = remainingSeconds * -1;
            isNegative = true;
        }
        if (minutes < 0) {
            minutes = minutes * -1;
            isNegative = true;
        }
        String minuteString = "" + minutes;
        String secondString = "" + remainingSeconds;
        if (secondString.length() == 1) {
            secondString = "0" + secondString;
        }
        String clock = minuteString + ":";
        clock = clock + secondString;
        if (isNegative) {
            return "-" + clock;
        }
        return clock;
    }

    /**
     * Records which side's clock is running, its reported time and the local start time. A running
     * value of "0" stops both clocks, but it is ignored when it names the side that is not
     * running, so a stop report for one side does not halt the other side's running clock.
     */
    void runningClockUpdate(String side, String clockMs, String running) {
        if (running.equals("0")) {
            if (side.equals("B") && self.whiteClockRunning) {
                return;
            }
            if (side.equals("W") && self.blackClockRunning) {
                return;
            }
            self.whiteClockRunning = false;
            self.blackClockRunning = false;
            self.clockRunning = "0";
            return;
        }
        if (side.equals("W")) {
            self.whiteClockRunning = true;
            self.blackClockRunning = false;
        }
        else {
            self.whiteClockRunning = false;
            self.blackClockRunning = true;
        }
        try {
            self.runningClockMs = Float.parseFloat(clockMs);
        }
        catch (Exception ex) {
            // keep the previous value when the time is unparsable
        }
        // currentClockStartMs is the local wall-clock time in milliseconds, taken from Calendar,
        // at which runningClockMs was reported.
        Calendar now = Calendar.getInstance();
        self.currentClockStartMs = now.getTimeInMillis();
        self.clockRunning = "1";
    }

    /**
     * Sets the highlight squares from a coordinate move, without the mirroring that makeMove
     * applies: "e2e4" gives lastFrom 52 and lastTo 36. Strings shorter than four characters leave
     * both values unchanged.
     */
    void setLastFromTo(String myMove) {
        if (myMove.length() < 4) {
            return;
        }
        String fromx = myMove.substring(0, 1);
        String fromy = myMove.substring(1, 2);
        String tox = myMove.substring(2, 3);
        String toy = myMove.substring(3, 4);
        int x = getColumn(fromx);
        int y = getRow(fromy);
        self.lastFrom = 0;
        y = y * 8;
        self.lastFrom = y + x;
        x = getColumn(tox);
        y = getRow(toy);
        self.lastTo = 0;
        y = y * 8;
        self.lastTo = y + x;
    }

    /**
     * Converts a file letter to a column 0..7. Any other text, including a longer string, gives 0.
     */
    int getColumn(String myColumn) {
        if (myColumn.length() != 1) {
            return 0;
        }
        if (myColumn.equals("a")) {
            return 0;
        }
        if (myColumn.equals("b")) {
            return 1;
        }
        if (myColumn.equals("c")) {
            return 2;
        }
        if (myColumn.equals("d")) {
            return 3;
        }
        if (myColumn.equals("e")) {
            return 4;
        }
        if (myColumn.equals("f")) {
            return 5;
        }
        if (myColumn.equals("g")) {
            return 6;
        }
        if (myColumn.equals("h")) {
            return 7;
        }
        return 0;
    }

    /**
     * Converts a rank digit to a row counted from rank 8, so "1" gives 7. Any other text gives 0.
     */
    int getRow(String myRow) {
        if (myRow.length() != 1) {
            return 0;
        }
        if (myRow.equals("1")) {
            return 7;
        }
        if (myRow.equals("2")) {
            return 6;
        }
        if (myRow.equals("3")) {
            return 5;
        }
        if (myRow.equals("4")) {
            return 4;
        }
        if (myRow.equals("5")) {
            return 3;
        }
        if (myRow.equals("6")) {
            return 2;
        }
        if (myRow.equals("7")) {
            return 1;
        }
        if (myRow.equals("8")) {
            return 0;
        }
        return 0;
    }

    void myGameEnded() {
        self.iamexamining = false;
    }

    /**
     * Writes displayBoard from board. When userFlip is set, the view is turned 180 degrees, with
     * index k taking board[63 - k]; otherwise it is a plain copy. board itself is not changed.
     */
    void flipBoard() {
        int[] tempboard = new int[64];
        for (int i = 0; i < 64; i++) {
            tempboard[i] = self.board[i];
        }
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (self.userFlip) {
                    this.displayBoard[(i * 8) + j] = tempboard[(7 - i) * 8 + (7 - j)];
                }
                else {
                    this.displayBoard[(i * 8) + j] = this.board[(i * 8) + j];
                }
            }
        }
    }

    String getEcoKey(int hash)
    {

        return new String();
    }

    /**
     * Returns 1 when the king on 1-based square king is attacked and 0 otherwise; a square outside
     * 1..64 gives 0. The board is copied to a 1-based array, with colours 1..6 and 7..12 swapped
     * unless myColor is "Black", so it matches the array fetchMoves gives the generators. A king
     * coded 6 in that array is attacked by codes 7..12, and any other king by codes 1..6. The
     * method reads the static ray tables, which generatepossible must have filled.
     */
    static int incheck(int king, int board[], String myColor) {

        int z, j;
        int[] tempboard = new int[64 + 1];

        boolean playerIsBlack = myColor.equals("Black");

        for (int i = 0; i < 64; i++) {

            if (playerIsBlack == false) {
                if (board[i] == 0) {
                    tempboard[i + 1] = 0;
                }
                else if (board[i] == 1) {
                    tempboard[i + 1] = 7;
                }
                else if (board[i] == 2) {
                    tempboard[i + 1] = 8;
                }
                else if (board[i] == 3) {
                    tempboard[i + 1] = 9;
                }
                else if (board[i] == 4) {
                    tempboard[i + 1] = 10;
                }
                else if (board[i] == 5) {
                    tempboard[i + 1] = 11;
                }
                else if (board[i] == 6) {
                    tempboard[i + 1] = 12;
                }
                else if (board[i] == 7) {
                    tempboard[i + 1] = 1;
                }
                else if (board[i] == 8) {
                    tempboard[i + 1] = 2;
                }
                else if (board[i] == 9) {
                    tempboard[i + 1] = 3;
                }
                else if (board[i] == 10) {
                    tempboard[i + 1] = 4;
                }
                else if (board[i] == 11) {
                    tempboard[i + 1] = 5;
                }
                else if (board[i] == 12) {
                    tempboard[i + 1] = 6;
                }

            }
            else {
                tempboard[i + 1] = board[i];
            }

        }
        // pieceOffset shifts the attacker codes. With 0 the attackers are pawn 1, knight 2, bishop
        // 3, rook 4, queen 5 and king 6; with 6 they are codes 7..12.
        int pieceOffset = 0;
        if ((king >= 1) && (king <= 64)) {
            if (tempboard[king] == 6) {
                pieceOffset = 6;
            }
            else {
                pieceOffset = 0;
            }

            // Pawns: a code-1 attacker stands at king - 7 or king - 9, and a code-7 attacker at
            // king + 7 or king + 9. On this 1-based board king % 8 == 1 is the first file and 0
            // the last, which rules out diagonals that wrap across the board edge.
            if ((pieceOffset == 0) && ((king - 7) > 0)) {
                if (tempboard[(king - 7)] == 1 + pieceOffset) {
                    if ((king % 8) != 0) {
                        return 1;
                    }
                }
            }
            if ((pieceOffset == 0) && ((king - 9) > 0)) {
                if (tempboard[(king - 9)] == 1 + pieceOffset) {
                    if ((king % 8) != 1) {
                        return 1;
                    }
                }
            }

            if ((pieceOffset == 6) && ((king + 7) < 65)) {
                if (tempboard[(king + 7)] == 1 + pieceOffset) {
                    if ((king % 8) != 1) {
                        return 1;
                    }
                }
            }
            if ((pieceOffset == 6) && ((king + 9) < 65)) {
                if (tempboard[(king + 9)] == 1 + pieceOffset) {

                    if ((king % 8) != 0) {
                        return 1;
                    }
                }
            }
            // dir 2
            if (((king + 15) < 65) && ((king) % 8 != 1)) {
                // Knights: eight offsets of ±6, ±10, ±15 and ±17, each guarded by file tests so
                // the jump cannot wrap. For example, +6 requires the king to be off the first two
                // files.
                if (tempboard[(king + 15)] == 2 + pieceOffset) {
                    return 1;
                }
            }

            // dir 2
            if (((king + 17) < 65) && ((king) % 8 != 0)) {
                if (tempboard[(king + 17)] == 2 + pieceOffset) {
                    return 1;
                }
            }

            // dir 4
            if (((king + 6) < 65) && ((king) % 8 != 1) && ((king) % 8 != 2)) {
                if (tempboard[(king + 6)] == 2 + pieceOffset) {
                    return 1;
                }
            }

            // dir 4
            if (((king + 10) < 65) && ((king) % 8 != 7) && ((king) % 8 != 0)) {
                if (tempboard[(king + 10)] == 2 + pieceOffset) {
                    return 1;
                }
            }
            //dir 6
            if (((king - 17) > 0) && ((king) % 8 != 1)) {
                if (tempboard[(king - 17)] == 2 + pieceOffset) {
                    return 1;
                }
            }

            //dir 7
            if (((king - 15) > 0) && ((king) % 8 != 0)) {
                if (tempboard[(king - 15)] == 2 + pieceOffset) {
                    return 1;
                }
            }

            //dir 8
            if (((king - 6) > 0) && ((king) % 8 != 0) && ((king) % 8 != 7)) {
                if (tempboard[(king - 6)] == 2 + pieceOffset) {
                    return 1;
                }
            }

            //dir 9
            if (((king - 10) > 0) && ((king) % 8 != 1) && ((king) % 8 != 2)) {
                if (tempboard[(king - 10)] == 2 + pieceOffset) {
                    return 1;
                }
            }

            // Sliders: each ray walks z steps of the table's step from the king, up to the table's
            // count. The first occupied square ends the ray: a bishop or queen of the attacking
            // colour, or its king at distance 1, gives 1, and anything else sets z to 8, past the
            // longest ray of 7. Example: from square 1 the +9 ray has count 7 and visits 10, 19,
            // and so on up to 64.
            z = 1;
            while (z < possbish[1][king] + 1) {
                j = possbish[1][0] * z + king;
                if (j <= 64 && j > 0) {
                    if (tempboard[j] > 0) {
                        if (tempboard[j] == pieceOffset + 3 || tempboard[j] == pieceOffset + 5 || (tempboard[j] == pieceOffset + 6 && z == 1)) {

                            return 1;
                        }
                        else {
                            z = 8;
                        }

                    }
                }
                z++;

            }

            //dir 2
            z = 1;
            while (z < possbish[4][king] + 1) {
                j = possbish[4][0] * z + king;

                if (j <= 64 && j > 0) {
                    if (tempboard[j] > 0) {
                        if (tempboard[j] == pieceOffset + 3 || tempboard[j] == pieceOffset + 5 || (tempboard[j] == pieceOffset + 6 && z == 1)) {

                            return 1;
                        }
                        else {
                            z = 8;
                        }
                    }
                }
                z++;
            }

            //dir 3
            z = 1;
            while (z < possbish[2][king] + 1) {
                j = possbish[2][0] * z + king;
                if (j <= 64 && j > 0) {
                    if (tempboard[j] > 0) {

                        if (tempboard[j] == pieceOffset + 3 || tempboard[j] == pieceOffset + 5 || (tempboard[j] == pieceOffset + 6 && z == 1)) {

                            return 1;
                        }
                        else {
                            z = 8;

                        }
                    }
                }
                z++;
            }

            //dir 4
            z = 1;
            while (z < possbish[3][king] + 1) {
                j = possbish[3][0] * z + king;
                if (j <= 64 && j > 0) {
                    if (tempboard[j] > 0) {
                        if (tempboard[j] == pieceOffset + 3 || tempboard[j] == pieceOffset + 5 || (tempboard[j] == pieceOffset + 6 && z == 1)) {

                            return 1;
                        }
                        else {
                            z = 8;

                        }

                    }

                }
                z++;

            }

            //dir 5
            z = 1;
            // Rook rays work the same way, with rook or queen as the attackers.
            while (z < possrook[1][king] + 1) {
                j = possrook[1][0] * z + king;
                if (j <= 64 && j > 0) {
                    if (tempboard[j] > 0) {
                        if (tempboard[j] == pieceOffset + 4 || tempboard[j] == pieceOffset + 5 || (tempboard[j] == pieceOffset + 6 && z == 1)) {

                            return 1;
                        }
                        else {
                            z = 8;

                        }
                    }
                }
                z++;

            }

            //dir 6
            z = 1;
            while (z < possrook[3][king] + 1) {

                j = possrook[3][0] * z + king;
                if (j <= 64 && j > 0) {
                    if (tempboard[j] > 0) {

                        if (tempboard[j] == pieceOffset + 4 || tempboard[j] == pieceOffset + 5 || (tempboard[j] == pieceOffset + 6 && z == 1)) {

                            return 1;
                        }
                        else {
                            z = 8;

                        }


                    }
                }
                z++;
            }

            //dir7
            z = 1;
            while (z < possrook[2][king] + 1) {
                j = possrook[2][0] * z + king;

                if (j <= 64 && j > 0) {

                    if (tempboard[j] > 0) {

                        if (tempboard[j] == pieceOffset + 4 || tempboard[j] == pieceOffset + 5 || (tempboard[j] == pieceOffset + 6 && z == 1)) {


                            return 1;
                        }
                        else {
                            z = 8;

                        }
                    }
                }
                z++;
            }

            //dir 8
            z = 1;
            while (z < possrook[4][king] + 1) {
                j = possrook[4][0] * z + king;
                if (j <= 64 && j > 0) {
                    if (tempboard[j] > 0) {
                        if (tempboard[j] == pieceOffset + 4 || tempboard[j] == pieceOffset + 5 || (tempboard[j] == pieceOffset + 6 && z == 1)) {


                            return 1;
                        }
                        else {
                            z = 8;

                        }
                    }
                }
                z++;

            }

        }

        return 0;
    }

    /**
     * Fills the static ray tables for 1-based squares. For each direction it counts steps until
     * the next square would leave the board or wrap onto another rank; the shift tests check the
     * square before each step, so a bishop on the last file (y % 8 == 0) gets 0 for +9. Example:
     * square 1 gets 7 for +9 and 0 for -9, and square 8 gets 0 for +1 and 7 for -1.
     */
    void generatepossible() {
        int x, y;
        int shift;
        for (y = 1; y < 64 + 1; y++) {
            for (x = 1; x < 5; x++) {
                this.possbish[x][y] = 0;
                this.possrook[x][y] = 0;
            }
        }

        this.possbish[1][0] = 9;
        this.possbish[2][0] = -7;
        this.possbish[3][0] = -9;
        this.possbish[4][0] = 7;
        for (y = 1; y < 64 + 1; y++) {
            for (x = 1; x < 8; x++) {
                if ((y + x * 9) < 65) {

                    shift = (y + (x - 1) * 9) % 8;
                    if (shift != 0) {
                        this.possbish[1][y]++;
                    }
                    else {
                        x = 8; //hip to exit
                    }
                }
                else {
                    x = 8;
                }
            }
            for (x = 1; x < 8; x++) {
                if ((y - x * 7) > 0) {

                    shift = ((y - (x - 1) * 7)) % 8;
                    if (shift != 0) {
                        this.possbish[2][y]++;
                    }
                    else {
                        x = 8;//hip to exit
                    }
                }
                else {
                    x = 8;//hip to exit
                }
            }
            for (x = 1; x < 8; x++) {
                if ((y - x * 9) > 0) {

                    shift = ((y - (x - 1) * 9)) % 8;
                    if (shift != 1) {
                        this.possbish[3][y]++;
                    }
                    else {
                        x = 8;
                    }
                }
                else {
                    x = 8;
                }
            }
            for (x = 1; x < 8; x++) {
                if ((y + x * 7) < 65) {

                    shift = ((y + (x - 1) * 7)) % 8;
                    if (shift != 1) {
                        this.possbish[4][y]++;
                    }
                    else {
                        x = 8;
                    }
                }
                else {
                    x = 8; //hip to exit
                }
            }
        }
        this.possrook[1][0] = 8;
        this.possrook[2][0] = 1;
        this.possrook[3][0] = -8;
        this.possrook[4][0] = -1;
        for (y = 1; y < 64 + 1; y++) {
            for (x = 1; x < 8; x++) {
                if ((y + x * 8) < 65) {
                    this.possrook[1][y]++;
                }
                else {
                    x = 8; //hip to exit
                }
            }
            for (x = 1; x < 8; x++) {
                if (((y + x)) % 8 != 1) {
                    this.possrook[2][y]++;
                }
                else {
                    x = 8; //hip to exit
                }
            }
            for (x = 1; x < 8; x++) {
                if ((y - x * 8) > 0) {
                    this.possrook[3][y]++;
                }
                else {
                    x = 8; //hip to exit
                }
            }
            for (x = 1; x < 8; x++) {
                if ((y - x) % 8 != 0) {
                    this.possrook[4][y]++;
                }
                else {
                    x = 8; //hip to exit
                }
            }
        }

    }

    /**
     * Lists the piece codes the side to move (chosen by moveTop's parity) has in hand, one per
     * slot from slot 1, for the drop step of the generators; slot 0 stays 0. With mpcolor 0 the
     * codes are given in the other colour, to match the colour-swapped board that fetchMoves
     * builds. Example: White to move with a knight in hand (holdings[1] > 0) gives 2 when mpcolor
     * is 1 and 8 when it is 0.
     */
    void setFetchMovesPlops(int[] fetchPlops, int mpcolor) {
        int x;
        int countem;
        for (x = 0; x < 33; x++) {
            fetchPlops[x] = 0;
        }
        if (self.moveTop % 2 == 1) {  //black
            countem = 1;
            for (x = 5; x < 10; x++) {  //black
                if (self.holdings[x] > 0) {
                    if (mpcolor == 1) {
                        fetchPlops[countem] = 2 + x;
                        countem++;
                    }
                    else {
                        fetchPlops[countem] = x - 4;
                        countem++;
                    }
                }
            }

        }
        else {
            countem = 1;
            for (x = 0; x < 5; x++) {  //white
                if (self.holdings[x] > 0) {
                    if (mpcolor == 1) {
                        fetchPlops[countem] = 1 + x;
                        countem++;
                    }
                    else {
                        fetchPlops[countem] = 7 + x;
                        countem++;
                    }
                }
            }
        }
    }

    /**
     * Builds the move list for the side to move at the smaller of moveTop and scrollMoveTop. It
     * copies the board into a 1-based array, swapping colours when the player is not Black, and
     * runs the generator that matches the side to move. It then converts the result back to
     * 0-based squares and removes moves that leave the king attacked, except in Giveaway and
     * Atomic. Finally it applies the forced-capture rule of Loser's and Giveaway and encodes drops
     * above crazySquareOffset.
     */
    void fetchMoves() {
        int x, y;
        int[] tempBoard = new int[64 + 1];
        int[] enpPassant = new int[64 + 1];
        int[] reverseEnpass = new int[64 + 1];
        CastleStruct myCastleRights = new CastleStruct();

        int mpcolor, location;
        int ottop;
        ottop = self.moveTop;
        if (ottop > scrollMoveTop) {
            ottop = scrollMoveTop;
        }

        mpcolor = 0;
        if (playerColor.equals("Black")) {
            mpcolor = 1;
        }
        int[] mplop;
        mplop = new int[32 + 1];
        int iscrazyhouse = 0;
        if (self.ratingType.equals("Crazyhouse")) {
            iscrazyhouse = 1;
            setFetchMovesPlops(mplop, mpcolor);
        }
        int isAtomic;
        isAtomic = 0;
        if (ratingType.equals("Atomic")) {
            isAtomic = 1;
        }
        for (x = 0; x < 64; x++) {

            if (mpcolor == 0) {
                if (self.board[x] == 0) {
                    tempBoard[x + 1] = 0;
                }
                else if (self.board[x] == 1) {
                    tempBoard[x + 1] = 7;
                }
                else if (self.board[x] == 2) {
                    tempBoard[x + 1] = 8;
                }
                else if (self.board[x] == 3) {
                    tempBoard[x + 1] = 9;
                }
                else if (self.board[x] == 4) {
                    tempBoard[x + 1] = 10;
                }
                else if (self.board[x] == 5) {
                    tempBoard[x + 1] = 11;
                }
                else if (self.board[x] == 6) {
                    tempBoard[x + 1] = 12;
                }
                else if (self.board[x] == 7) {
                    tempBoard[x + 1] = 1;
                }
                else if (self.board[x] == 8) {
                    tempBoard[x + 1] = 2;
                }
                else if (self.board[x] == 9) {
                    tempBoard[x + 1] = 3;
                }
                else if (self.board[x] == 10) {
                    tempBoard[x + 1] = 4;
                }
                else if (self.board[x] == 11) {
                    tempBoard[x + 1] = 5;
                }
                else if (self.board[x] == 12) {
                    tempBoard[x + 1] = 6;
                }
            }
            else {
                tempBoard[x + 1] = self.board[x];
            }
        }
        // Castle squares are converted to 1-based form and follow the colour swap. A lost square,
        // stored as -1, becomes 0, and slot 0 of tempBoard is never written, so the rook test in
        // the generators fails and no castle is offered.
        if (mpcolor == 0) {
            myCastleRights.k1b = self.castleRights.k1w + 1;
            myCastleRights.r1b = self.castleRights.r1w + 1;
            myCastleRights.r2b = self.castleRights.r2w + 1;
            myCastleRights.k1w = self.castleRights.k1b + 1;
            myCastleRights.r1w = self.castleRights.r1b + 1;
            myCastleRights.r2w = self.castleRights.r2b + 1;
        }
        else {

            myCastleRights.k1w = self.castleRights.k1w + 1;
            myCastleRights.r1w = self.castleRights.r1w + 1;
            myCastleRights.r2w = self.castleRights.r2w + 1;
            myCastleRights.k1b = self.castleRights.k1b + 1;
            myCastleRights.r1b = self.castleRights.r1b + 1;
            myCastleRights.r2b = self.castleRights.r2b + 1;
        }


        // The black generator tests for marks of 1 and the white generator for marks of 7, so the
        // marks are passed across or recoded to fit the colour swap.
        if (mpcolor == 0) {
            for (x = 0; x < 64; x++) {
                enpPassant[1 + x] = this.whiteenpassant[x];
                reverseEnpass[1 + x] = this.blackenpassant[x];
            }
        }
        else {
            for (x = 0; x < 64; x++) {
                reverseEnpass[x + 1] = this.whiteenpassant[x];
                if (reverseEnpass[1 + x] == 7) {
                    reverseEnpass[1 + x] = 1;
                }
                enpPassant[x + 1] = this.blackenpassant[x];
                if (enpPassant[1 + x] == 1) {
                    enpPassant[1 + x] = 7;
                }
            }
        }

        // The black generator handles codes 7..12. With a White player the colours are swapped, so
        // on an even ply White's real pieces are the ones coded 7..12; with a Black player on an
        // odd ply, Black's pieces keep codes 7..12. Every other case uses the white generator, so
        // the side generated is always the real side to move.
        if (((ottop) % 2 == 1) && (self.playerColor.equals("Black"))) {
            pulsargenmovesblack(genMovesTo, genMovesFrom, mplop, iscrazyhouse, tempBoard, myCastleRights, reverseEnpass, possrook, possbish, isAtomic);
        }
        else if (((ottop) % 2 == 0) && (self.playerColor.equals("White"))) {
            pulsargenmovesblack(genMovesTo, genMovesFrom, mplop, iscrazyhouse, tempBoard, myCastleRights, reverseEnpass, possrook, possbish, isAtomic);
        }
        else {
            pulsargenmoveswhite(genMovesTo, genMovesFrom, mplop, iscrazyhouse, tempBoard, myCastleRights, enpPassant, possrook, possbish, isAtomic);
        }

        // Converts back to 0-based squares; negative drop codes are left as they are.
        for (x = 1; x < genMovesTop + 1; x++) {
            genMovesTo[x] = genMovesTo[x] - 1;
            if (genMovesFrom[x] >= 0) {
                genMovesFrom[x] = genMovesFrom[x] - 1;
            }
        }
        // With swapped colours the drop codes are swapped back: -8 becomes -2 and -2 becomes -8.
        if (iscrazyhouse == 1 && mpcolor == 0) {
            for (x = 1; x < genMovesTop + 1; x++) {
                if (genMovesFrom[x] < 0) //crazy for black player
                {
                    if (genMovesFrom[x] < -6) {
                        genMovesFrom[x] = genMovesFrom[x] + 6;
                    }
                    else {
                        genMovesFrom[x] = genMovesFrom[x] - 6;
                    }
                }
            }
        }
        // location is the real king of the side to move, or -1 when there is none, in which case
        // incheck tests square 0 and reports no attack.
        int movingKing;
        location = -1;
        for (x = 0; x < 64; x++) {
            if (((ottop) % 2 == 1) && (this.board[x] == 12)) {
                location = x;
                break;
            }
            else if (((ottop) % 2 == 0) && this.board[x] == 6) {
                location = x;
                break;
            }
        }

        if (!self.ratingType.equals("Giveaway")) {
            if (!self.ratingType.equals("Atomic")) {
                for (x = 1; x < genMovesTop + 1; x++) {
                    int[] nextBoard = new int[64];
                    for (y = 0; y < 64; y++) {
                        nextBoard[y] = this.board[y];
                    }
                    movingKing = 0;
                    // Drops are passed over here, so they are kept without a check test.
                    if (genMovesFrom[x] < 0 || genMovesFrom[x] > 63) {
                        continue;
                    }
                    if (genMovesTo[x] < 0 || genMovesTo[x] > 63) {
                        continue;
                    }

                    // The move is made on a copy. A king move is tested for attack at its
                    // destination square, any other move at the king's current square.
                    makeAPhysicalMove(nextBoard, genMovesFrom[x], genMovesTo[x], 0);

                    if (genMovesTo[x] >= 0)  //non-plopped moves
                    {
                        if (genMovesFrom[x] >= 0 && this.board[genMovesFrom[x]] == 12) {
                            movingKing = 1;
                        }
                        else if (genMovesFrom[x] >= 0 && this.board[genMovesFrom[x]] == 6) {
                            movingKing = 1;
                        }
                        if (movingKing == 0) {
                            if (incheck(location + 1, nextBoard, playerColor) == 1) {
                                genMovesFrom[x] = -1;
                                genMovesTo[x] = -1;
                            }
                        }
                        else if (genMovesFrom[x] >= 0) //am I in check?
                        {
                            if (incheck(genMovesTo[x] + 1, nextBoard, playerColor) == 1) {
                                genMovesFrom[x] = -1;
                                genMovesTo[x] = -1;
                            }
                        }
                    }

                }
            }
        }

        boolean hascaptures;

        // Loser's and Giveaway: if any capture exists, including a pawn changing file onto an
        // empty square, every remaining non-capture is marked -1.
        if (self.ratingType.equals("Loser's") || self.ratingType.equals("Giveaway")) {
            hascaptures = false;
            for (x = 1; x < genMovesTop + 1; x++) {
                if (genMovesTo[x] != -1) {   //if plopped, there cant be captures.
                    if (board[genMovesTo[x]] > 0) {   //check for captures
                        hascaptures = true;
                    }
                    if ((board[genMovesFrom[x]] == 1) || (board[genMovesFrom[x]] == 7)) {      //check for en passant, which is a hard type of capture.
                        if ((genMovesFrom[x] - genMovesTo[x]) % 8 != 0) {
                            hascaptures = true;
                        }
                    }
                }
            }
            if (hascaptures == true) //eliminate non-captures
            {

                for (x = 1; x < genMovesTop + 1; x++)
                {
                    if (genMovesTo[x] != -1) //if plopped, there cant be captures.
                    {
                        if (board[genMovesTo[x]] == 0) //check for non captures
                        {
                            if ((board[genMovesFrom[x]] == 1) || (board[genMovesFrom[x]] == 7)) //check for en passant
                            {
                                if (((genMovesFrom[x] - genMovesTo[x]) % 8) == 0) {
                                    genMovesFrom[x] = -1;
                                    genMovesTo[x] = -1;
                                }
                            }
                            else {
                                genMovesFrom[x] = -1;
                                genMovesTo[x] = -1;

                            }
                        }
                    }
                }
            }
        }

        // Drop codes are stored above crazySquareOffset, where getMoveFromSquare reads them:
        // -1..-5 become 101..105 and -7..-11 become 106..110.
        for (x = 1; x < genMovesTop + 1; x++) {
            if (genMovesFrom[x] < 0) {
                if (genMovesFrom[x] < -6) {
                    genMovesFrom[x] = self.crazySquareOffset - genMovesFrom[x] - 1;
                }
                else {
                    genMovesFrom[x] = self.crazySquareOffset - genMovesFrom[x];
                }
            }
        }
    }

    /**
     * Generates moves, without any check test, for pieces coded 7..12 on the 1-based array. It
     * writes the pairs from index 1 and sets genMovesTop to their count, and every target must be
     * empty or coded 1..6. Castling needs the king and rook on the given castle squares, empty
     * squares between them, and no attack on the king's start, passing and landing squares.
     */
    void pulsargenmovesblack(int[] genMovesTo, int[] genMovesFrom, int mplop[], int iscrazyhouse, int[] tempboard, CastleStruct myCrights, int[] enpPassant, int[][] PosRook, int[][] PosBish, int isAtomic) {

        int blackQueenRookSquare = myCrights.r1b, blackKingRookSquare = myCrights.r2b, blackKingSquare = myCrights.k1b;
        int pieceCodeLimit = 13;
        int boardEnd = 65;
        int[] plopping = new int[pieceCodeLimit];
        int x, y;
        int aa, j;
        int alive, zz;
        int countem = 0;
        for (x = 1; x < pieceCodeLimit; x++) {
            plopping[x] = 0;
        }

        genMovesTop = 0;
        countem = 0;
        for (y = 1; y < boardEnd; y++) {

            if (tempboard[y] == 7) {
                if ((y - 8) >= 0) {
                    if (tempboard[(y - 8)] == 0) {
                        countem++;
                        genMovesFrom[countem] = y;
                        genMovesTo[countem] = y - 8;
                    }
                }
                // Code-7 pawns advance by -8, with a double step from squares 49..64 when both
                // squares ahead are empty.
                if (y > 48) {
                    if (tempboard[(y - 16)] == 0 && (tempboard[(y - 8)] == 0)) {
                        countem++;
                        genMovesFrom[countem] = y;
                        genMovesTo[countem] = y - 16;
                    }
                }

                // Captures toward -7 need a code 1..6 piece there and the pawn off the last file;
                // toward -9 the pawn must be off the first file.
                if ((tempboard[(y - 7)] > 0) && (tempboard[(y - 7)] < 7)) {
                    if ((y % 8) != 0) {
                        countem++;
                        genMovesFrom[countem] = y;
                        genMovesTo[countem] = y - 7;
                    }
                }
                // En passant toward -7 needs a mark of 1 there and a code-1 pawn beside at y + 1;
                // toward -9 the code-1 pawn must be at y - 1.
                if ((y - 7) > 0 && enpPassant[y - 7] == 1) {
                    if ((y % 8) != 0) {
                        if (y + 1 < boardEnd && tempboard[(y + 1)] == 1) {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = y - 7;
                        }
                    }
                }

                if (((y - 9) > 0) && (tempboard[(y - 9)] > 0) && (tempboard[(y - 9)] < 7)) {
                    if ((y % 8) != 1) {
                        countem++;
                        genMovesFrom[countem] = y;
                        genMovesTo[countem] = y - 9;
                    }
                }
                if (((y - 9) > 0) && enpPassant[y - 9] == 1) {
                    if ((y % 8) != 1) {
                        if (y - 1 > 0 && tempboard[y - 1] == 1) {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = y - 9;
                        }
                    }
                }
            }
            // Knight jumps of ±6, ±10, ±15 and ±17, each with file guards against wrapping.
            if (tempboard[y] == 8) {
                //dir 1
                if (((y + 15) < 65) && ((y) % 8 != 1) && (tempboard[(y + 15)] == 0 || (tempboard[(y + 15)] > 0) && (tempboard[(y + 15)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 15;

                }
                // dir 2
                if (((y + 17) < 65) && ((y) % 8 != 0) && (tempboard[(y + 17)] == 0 || (tempboard[(y + 17)] > 0) && (tempboard[(y + 17)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 17;
                }

                // dir 2
                if (((y + 6) < 65) && ((y) % 8 != 1) && ((y) % 8 != 2) && (tempboard[(y + 6)] == 0 || (tempboard[(y + 6)] > 0) && (tempboard[(y + 6)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 6;
                }

                // dir 3
                if (((y + 10) < 65) && ((y) % 8 != 7) && ((y) % 8 != 0) && (tempboard[(y + 10)] == 0 || (tempboard[(y + 10)] > 0) && (tempboard[(y + 10)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 10;
                }
                //dir 6
                if (((y - 17) > 0) && ((y) % 8 != 1) && (tempboard[(y - 17)] == 0 || (tempboard[(y - 17)] > 0) && (tempboard[(y - 17)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 17;
                }

                //dir 7
                if (((y - 15) > 0) && ((y) % 8 != 0) && (tempboard[(y - 15)] == 0 || (tempboard[(y - 15)] > 0) && (tempboard[(y - 15)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 15;
                }

                //dir 8
                if (((y - 6) > 0) && ((y) % 8 != 0) && ((y) % 8 != 7) && (tempboard[(y - 6)] == 0 || (tempboard[(y - 6)] > 0) && (tempboard[(y - 6)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 6;
                }

                //dir 9
                if (((y - 10) > 0) && ((y) % 8 != 1) && ((y) % 8 != 2) && (tempboard[(y - 10)] == 0 || (tempboard[(y - 10)] > 0) && (tempboard[(y - 10)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 10;
                }

            }
            // Bishop and queen diagonals. A square holding a code outside 1..6 stops the walk
            // without adding a move; a piece coded 1..6 is added as a capture and then stops the
            // walk. Setting zz to 8 is what ends each walk early.
            if ((tempboard[y] == 9) || (tempboard[y] == 11)) {
                //dir 1
                alive = 1;
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = zz * 8 + y + zz;
                    // After a +9 step, aa % 8 == 1 means the ray has wrapped onto the first file.
                    if (aa < 65 && (aa % 8) != 1) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 0 || tempboard[aa] >= 7)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }

                        }
                    }
                    else {
                        zz = 8; //hip to exit
                    }
                    zz++;
                }
                alive = 1;

                //dir 2
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = zz * 8 + y - zz;
                    if (aa < 65 && (aa % 8) != 0) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 0 || tempboard[aa] >= 7)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8; // hip to exit
                    }
                    zz++;
                }
                alive = 1;


                //dir 3
                zz = 1;
                while (zz < 8 && alive == 1) {

                    aa = y - zz * 8 + zz;
                    if (aa > 0 && (aa % 8) != 1) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 0 || tempboard[aa] >= 7)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8; //hip to exit
                    }
                    zz++;
                }

                //dir 4
                zz = 1;
                while (zz < 8 && alive == 1) {

                    aa = y - zz * 8 - zz;
                    if (aa > 0 && (aa % 8) != 0) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 0 || tempboard[aa] >= 7)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8; //hip to exit
                    }
                    zz++;
                }
                alive = 1;
            }
            // Rook and queen lines: ±8 steps check only the board ends, +1 stops when it wraps
            // onto the first file, and -1 stops on reaching a multiple of 8.
            if ((tempboard[y] == 10) || (tempboard[y] == 11)) {
                //dir 1
                alive = 1;

                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = zz * 8 + y;
                    if (aa < 65) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 0 || tempboard[aa] >= 7)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }

                        }
                    }
                    else {
                        zz = 8; //hip to exit
                    }
                    zz++;
                }

                //dir 2
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = y - zz * 8;
                    if (aa > 0) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 0 || tempboard[aa] >= 7)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8;// hip to exit
                    }
                    zz++;
                }


                //dir 3
                alive = 1;
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = y + zz;
                    if (aa < 65 && (aa % 8) != 1) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 0 || tempboard[aa] >= 7)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8; // hip to exit
                    }
                    zz++;
                }

                //dir 4
                alive = 1;
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = y - zz;
                    if (aa > 0) {
                        if ((aa % 8) != 0) {
                            if (tempboard[aa] != 0 && (tempboard[aa] <= 0 || tempboard[aa] >= 7)) {
                                zz = 8;
                            }
                            else {
                                countem++;
                                genMovesFrom[countem] = y;
                                genMovesTo[countem] = aa;
                                if (tempboard[genMovesTo[countem]] != 0) {
                                    zz = 8;
                                }
                            }
                        }
                        else {
                            zz = 8;//hip to exit
                        }
                    }
                    else {
                        zz = 8; //hip to exit
                    }
                    zz++;
                }
            }
            // King steps to the eight neighbouring squares, followed by the two castling tests.
            if (tempboard[y] == 12) {
                //check 1
                if (((y + 8) < 65) && (tempboard[(y + 8)] == 0 || (tempboard[(y + 8)] > 0 && tempboard[(y + 8)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 8;

                }            //check 2
                if (((y + 9) < 65) && ((y) % 8 != 0) && (tempboard[(y + 9)] == 0 || (tempboard[(y + 9)] > 0 && tempboard[(y + 9)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 9;
                }            //check 3
                if (((y + 7) < 65) && ((y) % 8 != 1) && (tempboard[(y + 7)] == 0 || (tempboard[(y + 7)] > 0 && tempboard[(y + 7)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 7;
                }            //check 4
                if (((y + 1) < 65) && ((y) % 8 != 0) && (tempboard[(y + 1)] == 0 || (tempboard[(y + 1)] > 0 && tempboard[(y + 1)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 1;
                }            //check 5
                if (((y - 1) > 0) && ((y) % 8 != 1) && (tempboard[(y - 1)] == 0 || (tempboard[(y - 1)] > 0 && tempboard[(y - 1)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 1;
                }            //check 6
                if (((y - 7) > 0) && ((y) % 8 != 0) && (tempboard[(y - 7)] == 0 || (tempboard[(y - 7)] > 0 && tempboard[(y - 7)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 7;
                }            //check 7
                if (((y - 9) > 0) && ((y) % 8 != 1) && (tempboard[(y - 9)] == 0 || (tempboard[(y - 9)] > 0 && tempboard[(y - 9)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 9;
                }            //check 8
                if (((y - 8) > 0) && (tempboard[(y - 8)] == 0 || (tempboard[(y - 8)] > 0 && tempboard[(y - 8)] < 7))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 8;
                }

                // Queen-side castle: y - 1 and y - 2 must be empty, and y - 3 must be empty or on
                // the first file. A king is placed on each passing square in turn for
                // castleincheck and then removed, which leaves the array as it was, since those
                // squares were checked to be empty.
                if (y == blackKingSquare && (tempboard[blackQueenRookSquare] == 10) && tempboard[(y - 1)] == 0) {
                    if (tempboard[(y - 2)] == 0 && (tempboard[(y - 3)] == 0 || (y - 3) % 8 == 1)) {
                        int attacked;
                        attacked = castleincheck(y, tempboard, PosRook, PosBish, isAtomic);

                        if (attacked == 0) {
                            tempboard[(y - 1)] = 12;
                            attacked = castleincheck((y - 1), tempboard, PosRook, PosBish, isAtomic);
                            tempboard[(y - 1)] = 0;
                        }
                        if (attacked == 0) {
                            tempboard[(y - 2)] = 12;
                            attacked = castleincheck((y - 2), tempboard, PosRook, PosBish, isAtomic);
                            tempboard[(y - 2)] = 0;
                        }
                        if (attacked == 0) {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = y - 2;
                        }
                    }
                }

                // King-side castle, mirrored: y + 3 must be empty or on the last file.
                if (y == blackKingSquare && (tempboard[blackKingRookSquare] == 10) && tempboard[(y + 1)] == 0) {
                    if (tempboard[(y + 2)] == 0 && (tempboard[(y + 3)] == 0 || (y + 3) % 8 == 0)) {
                        int attacked;
                        attacked = castleincheck(y, tempboard, PosRook, PosBish, isAtomic);

                        if (attacked == 0) {
                            tempboard[(y + 1)] = 12;
                            attacked = castleincheck((y + 1), tempboard, PosRook, PosBish, isAtomic);
                            tempboard[(y + 1)] = 0;
                        }
                        if (attacked == 0) {
                            tempboard[(y + 2)] = 12;
                            attacked = castleincheck((y + 2), tempboard, PosRook, PosBish, isAtomic);
                            tempboard[(y + 2)] = 0;
                        }
                        if (attacked == 0) {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = y + 2;
                        }

                    }
                }

            }
        }

        // Crazyhouse drops: each distinct code in mplop slots 1..31 is dropped on every empty
        // square, with pawn codes (7 or lower) allowed only on squares 9..56. plopping stops a
        // code from being added twice, and the from value is the negated code.
        if (iscrazyhouse == 1 && mplop[0] != -1) {
            for (j = 1; j < 32; j++) {
                if (plopping[mplop[j]] == 0) {
                    if (mplop[j] > 0) {
                        if (mplop[j] > 0 && mplop[j] < 13) {
                            for (x = 1; x < 65; x++) {
                                if (tempboard[x] == 0) {
                                    if ((mplop[j] > 7) || (x < 57 && x > 8)) {   //if not a pawn, OR if it is a pawn and the square is in the right range.
                                        countem++;
                                        genMovesTo[countem] = x;
                                        genMovesFrom[countem] = -mplop[j];
                                    }
                                }
                            }
                        }
                        plopping[mplop[j]] = 1;
                    }
                }
            }
        }
        genMovesTop = countem;
    }

    /**
     * Mirror of the black generator for pieces coded 1..6. Targets must be empty or coded 7..12,
     * code-1 pawns advance by +8 with a double step from squares 1..16, and en passant goes onto
     * squares marked 7 beside a code-7 pawn. Only codes 1..6 in mplop are dropped, and code-1
     * pawns only on squares 9..56.
     */
    void pulsargenmoveswhite(int[] genMovesTo, int[] genMovesFrom, int mplop[], int iscrazyhouse, int[] tempboard, CastleStruct myCrights, int[] enpPassant, int PosRook[][], int PosBish[][], int isAtomic) {

        int whiteQueenRookSquare = myCrights.r1w, whiteKingRookSquare = myCrights.r2w, whiteKingSquare = myCrights.k1w;
        int pieceCodeLimit = 13;
        int boardEnd = 65;
        int[] plopping = new int[pieceCodeLimit];
        int x, y;
        int aa, j;
        int alive, zz;
        int countem = 0;
        for (x = 1; x < pieceCodeLimit; x++) {
            plopping[x] = 0;
        }

        genMovesTop = 0;
        countem = 0;
        for (y = 1; y < boardEnd; y++) {
            if ((tempboard[y] == 3) || (tempboard[y] == 5)) {
                //dir 1
                alive = 1;

                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = zz * 8 + y + zz;
                    if (aa < 65 && (aa % 8) != 1) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 6 || tempboard[aa] >= 13)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8; //hip to exit
                    }
                    zz++;
                }
                alive = 1;

                //dir 2
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = zz * 8 + y - zz;
                    if (aa < 65 && (aa % 8) != 0) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 6 || tempboard[aa] >= 13)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8;// hip to exit
                    }
                    zz++;
                }

                //dir 3
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = y - zz * 8 + zz;
                    if (aa > 0 && (aa % 8) != 1) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 6 || tempboard[aa] >= 13)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8;// hip to exit
                    }

                    zz++;
                }

                //dir 4
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = y - zz * 8 - zz;
                    if (aa > 0 && (aa % 8) != 0) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 6 || tempboard[aa] >= 13)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8;// hip to exit
                    }
                    zz++;
                }
                alive = 1;
            }
            if ((tempboard[y] == 4) || (tempboard[y] == 5)) {

                alive = 1;
                //dir 1
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = zz * 8 + y;
                    if (aa < 65) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 6 || tempboard[aa] >= 13)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8; //hip to exit
                    }
                    zz++;
                }
                //dir 2
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = y - zz * 8;
                    if (aa > 0) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 6 || tempboard[aa] >= 13)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8; // hip to exit
                    }
                    zz++;
                }


                //dir 3
                alive = 1;
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = y + zz;
                    if (aa < 65 && (aa % 8) != 1) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 6 || tempboard[aa] >= 13)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8;//hip to exit
                    }
                    zz++;
                }

                //dir 4
                alive = 1;
                zz = 1;
                while (zz < 8 && alive == 1) {
                    aa = y - zz;
                    if (aa > 0 && (aa % 8) != 0) {
                        if (tempboard[aa] != 0 && (tempboard[aa] <= 6 || tempboard[aa] >= 13)) {
                            zz = 8;
                        }
                        else {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = aa;
                            if (tempboard[genMovesTo[countem]] != 0) {
                                zz = 8;
                            }
                        }
                    }
                    else {
                        zz = 8; //hip to exit
                    }
                    zz++;
                }

            }
            if (tempboard[y] == 1) {
                if ((y + 8) < 65 && (tempboard[y + 8] == 0)) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 8;
                }
                // y + 16 stays on the board, since y is at most 16 here.
                if (y < 17) {
                    if ((tempboard[y + 16] == 0) && (tempboard[y + 8] == 0)) {
                        countem++;
                        genMovesFrom[countem] = y;
                        genMovesTo[countem] = y + 16;
                    }
                }
                if ((y + 9) < 65 && (tempboard[(y + 9)] > 6 && tempboard[(y + 9)] < 13)) {
                    if ((y % 8) != 0) {
                        countem++;
                        genMovesFrom[countem] = y;
                        genMovesTo[countem] = y + 9;
                    }
                }
                if (y + 9 < 65 && (enpPassant[y + 9] == 7)) {
                    if ((y % 8) != 0) {
                        if (y + 1 < 65 && (tempboard[y + 1] == 7)) {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = y + 9;
                        }
                    }
                }
                if ((y + 7) < 65 && (tempboard[(y + 7)] > 6 && tempboard[(y + 7)] < 13)) {
                    if ((y % 8) != 1) {


                        countem++;
                        genMovesFrom[countem] = y;
                        genMovesTo[countem] = y + 7;
                    }
                }
                if (y + 7 < 65 && (enpPassant[y + 7] == 7)) {
                    if ((y % 8) != 1) {
                        if (y - 1 > 0 && (tempboard[y - 1] == 7)) {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = y + 7;
                        }
                    }
                }
            }
            // Knight jumps of ±6, ±10, ±15 and ±17, each guarded against wrapping.
            if (tempboard[y] == 2) {
                //dir 1
                if ((y + 15) < 65 && ((y) % 8 != 1) && (tempboard[(y + 15)] == 0 || (tempboard[(y + 15)] > 6) && (tempboard[(y + 15)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 15;

                }
                // dir 2
                if (((y + 17) < 65) && ((y) % 8 != 0) && (tempboard[(y + 17)] == 0 || (tempboard[(y + 17)] > 6) && (tempboard[(y + 17)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 17;
                }

                // dir 2
                if (((y + 6) < 65) && ((y) % 8 != 1) && ((y) % 8 != 2) && (tempboard[(y + 6)] == 0 || (tempboard[(y + 6)] > 6) && (tempboard[(y + 6)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 6;
                }

                // dir 3
                if (((y + 10) < 65) && ((y) % 8 != 7) && ((y) % 8 != 0) && (tempboard[(y + 10)] == 0 || (tempboard[(y + 10)] > 6) && (tempboard[(y + 10)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 10;
                }
                //dir 6
                if (((y - 17) > 0) && ((y) % 8 != 1) && (tempboard[(y - 17)] == 0 || (tempboard[(y - 17)] > 6) && (tempboard[(y - 17)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 17;
                }

                //dir 7
                if (((y - 15) > 0) && ((y) % 8 != 0) && (tempboard[(y - 15)] == 0 || (tempboard[(y - 15)] > 6) && (tempboard[(y - 15)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 15;
                }

                //dir 8
                if (((y - 6) > 0) && ((y) % 8 != 0) && ((y) % 8 != 7) && (tempboard[(y - 6)] == 0 || (tempboard[(y - 6)] > 6) && (tempboard[(y - 6)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 6;
                }

                //dir 9
                if (((y - 10) > 0) && ((y) % 8 != 1) && ((y) % 8 != 2) && (tempboard[(y - 10)] == 0 || (tempboard[(y - 10)] > 6) && (tempboard[(y - 10)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 10;
                }
            }
            if (tempboard[y] == 6) {
                //check 1
                if ((y + 8) < 65 && ((tempboard[(y + 8)] == 0) || (tempboard[(y + 8)] > 6 && tempboard[(y + 8)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 8;

                }            //check 2
                if (((y + 9) < 65) && ((y) % 8 != 0) && (tempboard[(y + 9)] == 0 || (tempboard[(y + 9)] > 6 && tempboard[(y + 9)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 9;
                }            //check 3
                if (((y + 7) < 65) && ((y) % 8 != 1) && (tempboard[(y + 7)] == 0 || (tempboard[(y + 7)] > 6 && tempboard[(y + 7)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 7;
                }            //check 4
                if (((y + 1) < 65) && ((y) % 8 != 0) && (tempboard[(y + 1)] == 0 || (tempboard[(y + 1)] > 6 && tempboard[(y + 1)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y + 1;
                }            //check 5
                if (((y - 1) > 0) && ((y) % 8 != 1) && (tempboard[(y - 1)] == 0 || (tempboard[(y - 1)] > 6 && tempboard[(y - 1)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 1;
                }            //check 6
                if (((y - 7) > 0) && ((y) % 8 != 0) && (tempboard[(y - 7)] == 0 || (tempboard[(y - 7)] > 6 && tempboard[(y - 1)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 7;
                }            //check 7
                if (((y - 9) > 0) && ((y) % 8 != 1) && (tempboard[(y - 9)] == 0 || (tempboard[(y - 9)] > 6 && tempboard[(y - 1)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 9;
                }            //check 8
                if (((y - 8) > 0) && (tempboard[(y - 8)] == 0 || (tempboard[(y - 8)] > 6 && tempboard[(y - 8)] < 13))) {
                    countem++;
                    genMovesFrom[countem] = y;
                    genMovesTo[countem] = y - 8;
                }
                // Castling works as in the black generator, with a code-6 king and code-4 rooks.
                if ((y == (whiteKingSquare)) && tempboard[(whiteQueenRookSquare)] == 4 && tempboard[(y - 1)] == 0) {
                    if (tempboard[(y - 2)] == 0 && (tempboard[(y - 3)] == 0 || (y - 3) % 8 == 1)) {
                        int attacked;
                        attacked = castleincheck(y, tempboard, PosRook, PosBish, isAtomic);

                        if (attacked == 0) {
                            tempboard[(y - 1)] = 6;
                            attacked = castleincheck((y - 1), tempboard, PosRook, PosBish, isAtomic);
                            tempboard[(y - 1)] = 0;
                        }
                        if (attacked == 0) {
                            tempboard[(y - 2)] = 6;
                            attacked = castleincheck((y - 2), tempboard, PosRook, PosBish, isAtomic);
                            tempboard[(y - 2)] = 0;
                        }
                        if (attacked == 0) {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = y - 2;
                        }
                    }
                }

                if ((y == (whiteKingSquare)) && tempboard[whiteKingRookSquare] == 4 && tempboard[(y + 1)] == 0) {
                    if (tempboard[(y + 2)] == 0 && (tempboard[(y + 3)] == 0 || (y + 3) % 8 == 0)) {
                        int attacked;
                        attacked = castleincheck(y, tempboard, PosRook, PosBish, isAtomic);

                        if (attacked == 0) {
                            tempboard[(y + 1)] = 6;
                            attacked = castleincheck((y + 1), tempboard, PosRook, PosBish, isAtomic);
                            tempboard[(y + 1)] = 0;
                        }
                        if (attacked == 0) {
                            tempboard[(y + 2)] = 6;
                            attacked = castleincheck((y + 2), tempboard, PosRook, PosBish, isAtomic);
                            tempboard[(y + 2)] = 0;
                        }
                        if (attacked == 0) {
                            countem++;
                            genMovesFrom[countem] = y;
                            genMovesTo[countem] = y + 2;
                        }

                    }
                }
            }
        }

        if (iscrazyhouse == 1 && mplop[0] != -1) {
            for (j = 1; j < 32; j++) {
                if (plopping[mplop[j]] == 0) {
                    if (mplop[j] > 0) {
                        if (mplop[j] > 0 && mplop[j] < 7) {
                            for (x = 1; x < 65; x++) {
                                if (tempboard[x] == 0) {
                                    if ((mplop[j] > 1) || (x < 57 && x > 8)) {   //if not a pawn, OR if it is a pawn and the square is in the right range.
                                        countem++;
                                        genMovesTo[countem] = x;
                                        genMovesFrom[countem] = -mplop[j];
                                    }
                                }
                            }
                        }
                        plopping[mplop[j]] = 1;
                    }
                }
            }
        }
        genMovesTop = countem;

    }

    /**
     * Returns 1 when 1-based square king is attacked on the given generator array, using the same
     * tests as incheck but without colour conversion. Atomic always gives 0, so castling there is
     * never refused because of an attack, and out-of-range squares also give 0. The king code on
     * the square (6 or not) chooses the attacking colour, which is why the generators put a king
     * on each passing square before calling it.
     */
    int castleincheck(int king, int[] board, int[][] possrook, int[][] possbish, int isAtomic) {
        if (isAtomic == 1)
        {
            return 0;
        }
        if ((king < 1) || (king > 64)) {
            return 0;
        }
        int z, j, pieceOffset;
        if (board[king] == 6) {
            pieceOffset = 6;
        }
        else {
            pieceOffset = 0;
        }
        if (pieceOffset == 0 && (king - 7) > 0) {
            if (board[(king - 7)] == 1 + pieceOffset) {
                if ((king % 8) != 0) {
                    return 1;
                }
            }
        }
        if (pieceOffset == 0 && (king - 9) > 0) {
            if (board[(king - 9)] == 1 + pieceOffset) {
                if ((king % 8) != 1) {
                    return 1;
                }
            }
        }

        if (pieceOffset == 6) {
            if ((king + 7) < 65 && board[(king + 7)] == 1 + pieceOffset) {
                if ((king % 8) != 1) {
                    return 1;
                }
            }
            if ((king + 9) < 65 && board[(king + 9)] == 1 + pieceOffset) {
                if ((king % 8) != 0) {
                    return 1;
                }
            }
        }
        // dir 2
        if (((king + 15) < 65) && ((king) % 8 != 1)) {
            if (board[(king + 15)] == 2 + pieceOffset) {
                return 1;
            }
        }
        // dir 2
        if (((king + 17) < 65) && ((king) % 8 != 0)) {
            if (board[(king + 17)] == 2 + pieceOffset) {
                return 1;
            }
        }
        // dir 4
        if (((king + 6) < 65) && ((king) % 8 != 1) && ((king) % 8 != 2)) {
            if (board[(king + 6)] == 2 + pieceOffset) {
                return 1;
            }
        }
        // dir 4
        if (((king + 10) < 65) && ((king) % 8 != 7) && ((king) % 8 != 0)) {
            if (board[(king + 10)] == 2 + pieceOffset) {
                return 1;
            }
        }
        //dir 6
        if (((king - 17) > 0) && ((king) % 8 != 1)) {
            if (board[(king - 17)] == 2 + pieceOffset) {
                return 1;
            }
        }
        //dir 7
        if (((king - 15) > 0) && ((king) % 8 != 0)) {
            if (board[(king - 15)] == 2 + pieceOffset) {
                return 1;
            }
        }
        //dir 8
        if (((king - 6) > 0) && ((king) % 8 != 0) && ((king) % 8 != 7)) {
            if (board[(king - 6)] == 2 + pieceOffset) {
                return 1;
            }
        }
        //dir 9
        if (((king - 10) > 0) && ((king) % 8 != 1) && ((king) % 8 != 2)) {
            if (board[(king - 10)] == 2 + pieceOffset) {
                return 1;
            }
        }

        //dir +9
        z = 1;
        while (z < possbish[1][king] + 1) {
            j = possbish[1][0] * z + king;
            if (j <= 64 && j > 0) {
                if (board[j] > 0) {
                    if (board[j] == pieceOffset + 3 || board[j] == pieceOffset + 5 || ((board[j] == pieceOffset + 6) && (z == 1))) {
                        return 1;

                    }
                    else {
                        z = 8;

                    }
                }
            }
            z++;

        }
        //dir +7
        z = 1;
        while (z < possbish[4][king] + 1) {
            j = possbish[4][0] * z + king;
            if (j <= 64 && j > 0) {
                if (board[j] > 0) {
                    if (board[j] == pieceOffset + 3 || board[j] == pieceOffset + 5 || ((board[j] == pieceOffset + 6) && (z == 1))) {

                        return 1;

                    }
                    else {
                        z = 8;
                    }
                }
            }
            z++;

        }
        //dir -7
        z = 1;
        while (z < possbish[2][king] + 1) {
            j = possbish[2][0] * z + king;
            if (j <= 64 && j > 0) {
                if (board[j] > 0) {
                    if (board[j] == pieceOffset + 3 || board[j] == pieceOffset + 5 || ((board[j] == pieceOffset + 6) && (z == 1))) {
                        return 1;

                    }
                    else {
                        z = 8;

                    }
                }
            }
            z++;

        }
        //dir -9
        z = 1;
        while (z < possbish[3][king] + 1) {
            j = possbish[3][0] * z + king;
            if (j <= 64 && j > 0) {
                if (board[j] > 0) {
                    if (board[j] == pieceOffset + 3 || board[j] == pieceOffset + 5 || ((board[j] == pieceOffset + 6) && (z == 1))) {
                        return 1;

                    }
                    else {
                        z = 8;

                    }

                }
            }
            z++;

        }

        //dir +8
        z = 1;
        while (z < possrook[1][king] + 1) {
            j = possrook[1][0] * z + king;
            if (j <= 64 && j > 0) {
                if (board[j] > 0) {
                    if (board[j] == pieceOffset + 4 || board[j] == pieceOffset + 5 || ((board[j] == pieceOffset + 6) && (z == 1))) {
                        return 1;

                    }
                    else {
                        z = 8;

                    }
                }
            }
            z++;

        }
        //dir -8
        z = 1;
        while (z < possrook[3][king] + 1) {
            j = possrook[3][0] * z + king;
            if (j <= 64 && j > 0) {
                if (board[j] > 0) {
                    if (board[j] == pieceOffset + 4 || board[j] == pieceOffset + 5 || ((board[j] == pieceOffset + 6) && (z == 1))) {
                        return 1;

                    }
                    else {
                        z = 8;

                    }


                }
            }
            z++;

        }
        //dir +1
        z = 1;
        while (z < possrook[2][king] + 1) {
            j = possrook[2][0] * z + king;
            if (j <= 64 && j > 0) {
                if (board[j] > 0) {
                    if (board[j] == pieceOffset + 4 || board[j] == pieceOffset + 5 || ((board[j] == pieceOffset + 6) && (z == 1))) {
                        return 1;

                    }
                    else {
                        z = 8;

                    }
                }
            }
            z++;

        }
        //dir -1
        z = 1;
        while (z < possrook[4][king] + 1) {
            j = possrook[4][0] * z + king;
            if (j <= 64 && j > 0) {
                if (board[j] > 0) {
                    if (board[j] == pieceOffset + 4 || board[j] == pieceOffset + 5 || ((board[j] == pieceOffset + 6) && (z == 1))) {
                        return 1;

                    }
                    else {
                        z = 8;

                    }

                }
            }
            z++;

        }
        return 0;

    }

    /**
     * Castling flags wk, wq, bk and bq (1 kept, 0 lost), and enpas, which is 1 when the last move
     * was a double step that a pawn beside it could take. getKey folds all five into the key.
     */
    class hashRights{
        int wk;
        int wq;
        int bk;
        int bq;
        int enpas;

    }

    /**
     * 0-based squares of each king (k1) and its two rooks (r1 at the lower index, r2 at the
     * higher), set to -1 once the piece has moved. fetchMoves builds a 1-based copy of them.
     */
    class CastleStruct{

        int k1w;
        int r1w;
        int r2w;
        int k1b;
        int r1b;
        int r2b;

    }

    /**
     * From and to squares per ply, for up to 2999 plies, as written by addToLine.
     */
    class bookLine {
        int[] from, to;
        bookLine() {
            from = new int[3000];
            to = new int[3000];
        }
    }

    long[][] hashboard;
    long hashwq;
    long hashtoggle;
    long hashwk;
    long hashbq;
    long hashbk;
    long hashenpass;

    long pulsarcomputestarthash(int color) {
        return 0;
    }
    /**
     * When true, flipBoard turns the view in displayBoard by 180 degrees, and initializeBoard sets
     * flipType to "0".
     */
    boolean userFlip;
    boolean toolbarShowing;
    String myLines;
    String myOpeningCode;
    String myOpeningCodeFull;
    long globalinitialhash;
    /**
     * Three Checks counts: whiteChecks counts checks on the code-12 king found after White's
     * plies, and blackChecks counts checks on the code-6 king found after Black's.
     */
    int blackChecks;
    int whiteChecks;
    /**
     * Number of pairs written by the last generator run, counting the ones fetchMoves later marks
     * -1.
     */
    int genMovesTop;

}
