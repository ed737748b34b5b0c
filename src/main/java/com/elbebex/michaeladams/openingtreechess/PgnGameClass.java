/*
 * Replays one game on a 64-square board and reads values back from its header tags. Squares run
 * from a8 at 0 to h1 at 63; white pieces are coded 1 to 6 (pawn, knight, bishop, rook, queen,
 * king) and black 7 to 12 in the same order. initializeBoard sets the start position, then
 * makeCoordinateMove handles each ply: it records the squares through addToLine, updates the
 * fifty-move counter and castling fields from the pre-move board, and only then calls
 * makeAPhysicalMove. The getters read the recorded plies and the tags list.
 */
package com.elbebex.michaeladams.openingtreechess;

import java.util.ArrayList;

public class PgnGameClass {
    PgnGameClass game = this;
    /**
     * Leaves board all zeros; initializeBoard must run before any move is replayed.
     */
    PgnGameClass() {
        moveTop = 0;
        moves = "";
        moveTop = 0;
        parsed = false;
    }

    /**
     * Square indices of the kings and castling rooks; makeCoordinateMove sets a field to -1 once
     * that piece moves.
     */
    class pgnCastleStruct {
        int k1b, k1w, r1b, r2b, r1w, r2w;
    }

    /**
     * Flags for en passant (1 when possible) and the four castling rights, each set to 0 once
     * lost.
     */
    class pgnHashRights {
        int enpas, wk, wq, bk, bq;
    }
    /**
     * Capacity of the per-ply arrays; addToLine stores at most maxmoves - 1 = 799 plies.
     */
    int maxmoves = 800;
    int[] board = new int[64];
    pgnCastleStruct  castleRights = new pgnCastleStruct();
    pgnHashRights rights;
    int fiftyMoveCounter;

    /**
     * Per-ply origin, destination and promotion piece, indexed by ply number; moveTop is the count
     * of plies stored.
     */
    int []from = new int[maxmoves];
    int []to = new int[maxmoves];
    int []promotion = new int[maxmoves];
    int moveTop;
    boolean parsed;

    ArrayList<String> tags = new ArrayList<String>();
    ArrayList<String> movesList = new ArrayList<String>();
    String moves;

    /**
     * Black back rank fills 0 to 7 (rook 10 on a8, king 12 on e8 at index 4), black pawns 8 to 15,
     * white pawns 48 to 55 and the white back rank 56 to 63 (king 6 on e1 at index 60).
     */
    void initializeBoard() {
        for (int i = 0; i < 64; i++) {
            if (i == 0) { game.board[i] = 10; }
            else if (i == 1) { game.board[i] = 8; }
            else if (i == 2) { game.board[i] = 9; }
            else if (i == 3) { game.board[i] = 11; }
            else if (i == 4) { game.board[i] = 12; }
            else if (i == 5) { game.board[i] = 9; }
            else if (i == 6) { game.board[i] = 8; }
            else if (i == 7) { game.board[i] = 10; }

            else if (i == 56) { game.board[i] = 4; }
            else if (i == 57) { game.board[i] = 2; }
            else if (i == 58) { game.board[i] = 3; }
            else if (i == 59) { game.board[i] = 5; }
            else if (i == 60) { game.board[i] = 6; }
            else if (i == 61) { game.board[i] = 3; }
            else if (i == 62) { game.board[i] = 2; }
            else if (i == 63) { game.board[i] = 4; }

            else if (i > 7 && i < 16) { game.board[i] = 7; }
            else if (i > 47 && i < 56) { game.board[i] = 1; }
            else { game.board[i] = 0; }
        }
        game.fiftyMoveCounter = 0;
    }

    /**
     * Once moveTop reaches 799, further plies are dropped without notice and moveTop stops
     * growing.
     */
    void addToLine(int from, int to) {

        if (game.moveTop < game.maxmoves - 1) {
            game.from[game.moveTop] = from;
            game.to[game.moveTop++] = to;
        }
    }

    /**
     * An even moveTop is a white ply, so the default promotion piece is the white queen 5; an odd
     * one gives the black queen 11. A stored promotion replaces it only if it is the mover's own
     * knight, bishop or rook (2 to 4 for white, 8 to 10 for black). This lookup must come before
     * addToLine, which advances moveTop.
     */
    boolean makeCoordinateMove(int from, int to) {
        int pieceType = 11;
        if (game.moveTop % 2 == 0) {
            pieceType = 5;
        }
        if (game.promotion[game.moveTop] > 0) {
            if (pieceType == 5 && game.promotion[game.moveTop] > 1 && game.promotion[game.moveTop] < 5) {
                pieceType = game.promotion[game.moveTop];
            }
            if (pieceType == 11 && game.promotion[game.moveTop] > 7 && game.promotion[game.moveTop] < 11) {
                pieceType = game.promotion[game.moveTop];
            }
        }

        addToLine(from, to);

        // Origins -1 and -7 reset the counter and are skipped by every board check below and by
        // makeAPhysicalMove. Otherwise a pawn move or a capture resets it and any other move adds
        // one, judged on the board before the move.
        if (from == -7 || from == -1) {
            game.fiftyMoveCounter = 0;
        } else if (from >= 0 &&
                (game.board[from] == 1 ||
                        game.board[from] == 7)) {
            game.fiftyMoveCounter = 0;
        } else if (game.board[to] <= 0) {
            game.fiftyMoveCounter++;
        } else {
            game.fiftyMoveCounter = 0;
        }

        // A white king move clears both white rook fields and the king field; the black block
        // below does the same for codes 12 and 10.
        if (from >= 0) {
            if (game.board[from] == 6) {
                game.castleRights.r2w = -1;
                game.castleRights.r1w = -1;
                game.castleRights.k1w = -1;
            }
        }

        if (from >= 0) {
            // A rook leaving r1w clears r1w, and one leaving r2w clears r2w.
            if (game.board[from] == 4 && from == game.castleRights.r1w) {
                game.castleRights.r1w = -1;
            } else if (game.board[from] == 4 && from == game.castleRights.r2w) {
                game.castleRights.r2w = -1;
            }
        }

        if (from >= 0) {
            if (game.board[from] == 12) {
                game.castleRights.r2b = -1;
                game.castleRights.r1b = -1;
                game.castleRights.k1b = -1;
            }
        }

        if (from >= 0) {
            if (game.board[from] == 10 && from == game.castleRights.r1b) {
                game.castleRights.r1b = -1;
            } else if (game.board[from] == 10 && from == game.castleRights.r2b) {
                game.castleRights.r2b = -1;
            }
        }

        // Runs last so every check above saw the pre-move board; the method always returns true.
        makeAPhysicalMove(game.board, from, to,
                pieceType);
        return true;
    }

    // returns 1 if opponent pawn can en passant
    int checkReachability(int[] board, int from, int to) {
        // Reads board[from], so it must run before the pawn is moved. The destination's file
        // limits the neighbours checked: on file h (to % 8 == 7) only the left square, on file a
        // only the right. Example: white e2-e4 lands on 36, file 4, so squares 35 and 37 are
        // checked for a black pawn 7.
        int pawn;
        if (board[from] == 1) {
            pawn = 7;
        } else {
            pawn = 1;
        }
        int mod = to % 8;
        if (mod == 7) {
            if (board[to - 1] == pawn) {
                return 1;
            }
        } else if (mod == 0) {
            if (board[to + 1] == pawn) {
                return 1;
            }
        } else {
            if (board[to - 1] == pawn) {
                return 1;
            }
            if (board[to + 1] == pawn) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Reads the moving piece from board[from], so it must run before makeAPhysicalMove, and rights
     * must already hold an object. A double step from the pawn's start rank (8 to 15 for black, 48
     * to 55 for white) marks en passant, which checkReachability then keeps only if an enemy pawn
     * stands beside the destination.
     */
    void setRights(int[] board, int from, int to) {
        game.rights.enpas = 0;

        if (board[from] == 7) {
            if (from < 16 && from > 7 && to - from == 16) {
                game.rights.enpas = 1;
            }
        }

        if (board[from] == 1) {
            if (from < 56 && from > 47 && from - to == 16) {
                game.rights.enpas = 1;
            }
        }

        if (game.rights.enpas == 1) {
            // see if opponent pawn is on correct rank for ep.
            game.rights.enpas = checkReachability(board, from, to);
        }

        // A king move drops both of its side's rights; a rook leaving h1 (63) or a1 (56) drops
        // only that side's right, and h8 (7) and a8 (0) do the same for black below.
        if (board[from] == 6 || board[from] == 4) {
            if (board[from] == 6) {
                game.rights.wq = 0;
                game.rights.wk = 0;
            } else if (from == 63 && board[from] == 4) {
                game.rights.wk = 0;
            } else if (from == 56 && board[from] == 4) {
                game.rights.wq = 0;
            }
        }

        if (board[from] == 12 || board[from] == 10) {
            if (board[from] == 12) {
                game.rights.bq = 0;
                game.rights.bk = 0;
            } else if (from == 7 && board[from] == 10) {
                game.rights.bk = 0;
            } else if (from == 0 && board[from] == 10) {
                game.rights.bq = 0;
            }
        }
    }

    /**
     * Negative origins leave the board untouched. victim keeps what stood on the destination, so
     * the en passant checks below can tell an empty square from a capture.
     */
    void makeAPhysicalMove(int[] board, int from, int to, int piece) {
        if (from < 0) {
            return;
        }

        int victim = board[to];
        board[to] = board[from];
        board[from] = 0;

        // A king moving two files is castling: the corner square (63 or 56) is emptied and a rook
        // placed beside the king's new square, so e1 (60) to g1 (62) puts it on 61.
        if (board[to] == 6) { // king move
            if (to - from == 2) { // castle
                board[63] = 0; // empty rook square
                board[to - 1] = 4; // put rook in f1
            } else if (from - to == 2) { // castle
                board[56] = 0; // empty rook square
                board[to + 1] = 4; // put rook in d1
            }
        }

        if (board[to] == 12) { // king move
            if (to - from == 2) { // castle
                board[7] = 0; // empty rook square
                board[to - 1] = 10; // put rook in f8
            } else if (from - to == 2) { // castle
                board[0] = 0; // empty rook square
                board[to + 1] = 10; // put rook in d8
            }
        }

        // A pawn reaching the far rank becomes the given piece if it is that side's knight to
        // queen, otherwise a queen. The square then holds no pawn code, so the en passant blocks
        // below skip it.
        if (board[to] == 1) {
            if (to < 8) {
                if (piece != 0 && piece <= 5 && piece >= 2) {
                    board[to] = piece;
                } else {
                    board[to] = 5;
                }
            }
        }

        if (board[to] == 7) {
            if (to >= 56) {
                if (piece != 0 && piece <= 11 && piece >= 8) {
                    board[to] = piece;
                } else {
                    board[to] = 11;
                }
            }
        }

        // A pawn that moved diagonally (distance 7 or 9) onto an empty square captured en passant,
        // so the pawn one rank behind its landing square is removed. Example: white e5 (28) takes
        // d6 (19); from - to is 9 and victim is 0, so 27 (d5) is cleared.
        if (to - from == 7 && board[to] == 1) {
            if (victim == 0) {
                board[to - 8] = 0;
            }
        }
        if (to - from == 9 && board[to] == 1) {
            if (victim == 0) {
                board[to - 8] = 0;
            }
        }
        if (from - to == 7 && board[to] == 1) {
            if (victim == 0) {
                board[to + 8] = 0;
            }
        }
        if (from - to == 9 && board[to] == 1) {
            if (victim == 0) {
                board[to + 8] = 0;
            }
        }

        if (to - from == 7 && board[to] == 7) {
            if (victim == 0) {
                board[to - 8] = 0;
            }
        }
        if (to - from == 9 && board[to] == 7) {
            if (victim == 0) {
                board[to - 8] = 0;
            }
        }
        if (from - to == 7 && board[to] == 7) {
            if (victim == 0) {
                board[to + 8] = 0;
            }
        }
        if (from - to == 9 && board[to] == 7) {
            if (victim == 0) {
                board[to + 8] = 0;
            }
        }
    }

    /**
     * Returns the text between the first two double quotes, excluding both: the opening quote
     * changes state after the append check and the closing one before it. Result "1-0" gives 1-0;
     * no quote gives an empty string and an unclosed quote gives the rest of the tag.
     */
    String stripTag(String tag) {
        String temp = "";
        int state = 0;
        for (int i = 0; i < tag.length(); i++) {
            if (state == 1 && tag.charAt(i) == '"') {
                state = 2;
            }
            if (state == 1) {
                temp += tag.charAt(i);
            }
            if (state == 0 && tag.charAt(i) == '"') {
                state = 1;
            }
        }
        return temp;
    }

    /**
     * Plies at or past moveTop return -1 instead of reading unused array entries; getTo below does
     * the same.
     */
    int getFrom(int ply) {
        if (ply < game.moveTop) {
            return game.from[ply];
        }
        return -1;
    }

    int getTo(int ply) {
        if (ply < game.moveTop) {
            return game.to[ply];
        }
        return -1;
    }

    /**
     * Bounded by moveTop, not by movesList's size, so movesList must hold at least moveTop
     * entries.
     */
    String getMove(int ply) {
        if (ply < game.moveTop) {
            return game.movesList.get(ply);
        }
        return "";
    }

    /**
     * Joins the values of every Result tag, so two such tags give a string that matches no case.
     * 1-0 gives 1, 1/2-1/2 gives 0, 0-1 gives -1, and anything else, such as * or no tag at all,
     * gives 100. The space in the prefix keeps longer tag names from matching.
     */
    int getResult() {
        String res = "";
        for (int i = 0; i < game.tags.size(); i++) {
            String temp = game.tags.get(i);
            if (temp.startsWith("[Result ")) {
                res += stripTag(temp);
            }
        }
        if (res.equals("1-0")) {
            return 1;
        }
        if (res.equals("1/2-1/2")) {
            return 0;
        }
        if (res.equals("0-1")) {
            return -1;
        }
        return 100;
    }

    /**
     * Concatenates the values of all matching tags and is empty when there are none; getOpening
     * and getVariation below follow the same rule.
     */
    String getEco() {
        String res = "";
        for (int i = 0; i < game.tags.size(); i++) {
            String temp = game.tags.get(i);
            if (temp.startsWith("[ECO ")) {
                res += stripTag(temp);
            }
        }
        return res;
    }

    String getOpening() {
        String res = "";
        for (int i = 0; i < game.tags.size(); i++) {
            String temp = game.tags.get(i);
            if (temp.startsWith("[Opening ")) {
                res += stripTag(temp);
            }
        }
        return res;
    }

    String getVariation() {
        String res = "";
        for (int i = 0; i < game.tags.size(); i++) {
            String temp = game.tags.get(i);
            if (temp.startsWith("[Variation ")) {
                res += stripTag(temp);
            }
        }
        return res;
    }
}
