/*
 * Builds both databases in two passes over replays of the bundled games. The first pass replays
 * every game and keeps every position key it meets. For each of a game's first 20 plies it counts
 * the game's result under the position and the from and to squares, skipping sample lines. Book
 * rows are split into tables by the key's first two characters. The second pass replays each named
 * line, requires that a bundled game reached its final position, and stores the names in a table
 * named after that key. Both files are deleted before they are written, so each run starts from
 * scratch.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Not a test and not run by CI: builds the app's two asset databases from the bundled PGN files,
 * the opening book (iosopeningbook21.db) and the opening names (testecodatabase10.db.sqlite).
 * Positions are keyed by the app's own OpeningsGameState.getKey, taken as
 * reloadMovesFromMoveList takes it. Run it with mvn test -Dtest=BuildDatabases
 */
@RunWith(RobolectricTestRunner.class)
public class BuildDatabases {

    /**
     * The path is relative, so it resolves against the working directory, which must be the module
     * root holding src/main/assets.
     */
    static final String ASSETS = "src/main/assets/";
    /**
     * Only the first 20 plies of a game add book rows; later plies still add their keys to the
     * reached set.
     */
    static final int BOOK_PLIES = 20;

    /**
     * ECO code, opening, variation and the moves that reach the named position (4 plies or more).
     */
    static final String[][] OPENINGS = {
            {"C33", "King's Gambit Accepted", "Bishop's Gambit", "e4 e5 f4 exf4 Bc4"},
            {"C50", "Italian Game", "Giuoco Piano", "e4 e5 Nf3 Nc6 Bc4 Bc5"},
            {"C51", "Evans Gambit", "", "e4 e5 Nf3 Nc6 Bc4 Bc5 b4"},
            {"C52", "Evans Gambit", "Accepted, 5...Ba5", "e4 e5 Nf3 Nc6 Bc4 Bc5 b4 Bxb4 c3 Ba5"},
            {"C60", "Ruy Lopez", "", "e4 e5 Nf3 Nc6 Bb5"},
            {"C65", "Ruy Lopez", "Berlin Defence", "e4 e5 Nf3 Nc6 Bb5 Nf6"},
            {"C68", "Ruy Lopez", "Exchange Variation", "e4 e5 Nf3 Nc6 Bb5 a6 Bxc6"},
            {"C89", "Ruy Lopez", "Marshall Attack", "e4 e5 Nf3 Nc6 Bb5 a6 Ba4 Nf6 O-O Be7 Re1 b5 Bb3 O-O c3 d5"},
            {"C42", "Petroff Defence", "", "e4 e5 Nf3 Nf6"},
            {"C00", "French Defence", "King's Indian Attack", "e4 e6 d3 d5"},
            {"B12", "Caro-Kann Defence", "", "e4 c6 d4 d5"},
            {"B04", "Alekhine's Defence", "Modern Variation", "e4 Nf6 e5 Nd5 d4 d6 Nf3"},
            {"B07", "Pirc Defence", "", "e4 d6 d4 Nf6 Nc3 g6"},
            {"B09", "Pirc Defence", "Austrian Attack", "e4 g6 d4 Bg7 Nc3 d6 f4 Nf6"},
            {"B44", "Sicilian Defence", "Taimanov Variation", "e4 c5 Nf3 e6 d4 cxd4 Nxd4 Nc6"},
            {"B90", "Sicilian Defence", "Najdorf Variation", "e4 c5 Nf3 d6 d4 cxd4 Nxd4 Nf6 Nc3 a6"},
            {"D30", "Queen's Gambit Declined", "", "d4 d5 c4 e6"},
            {"D92", "Gruenfeld Defence", "5.Bf4", "d4 Nf6 c4 g6 Nc3 d5 Nf3 Bg7 Bf4 O-O"},
            {"E05", "Catalan Opening", "Open, Classical Line", "d4 Nf6 c4 e6 Nf3 d5 g3 Be7 Bg2 O-O O-O dxc4"},
            {"E12", "Queen's Indian Defence", "", "d4 Nf6 c4 e6 Nf3 b6"},
            {"E20", "Nimzo-Indian Defence", "", "d4 Nf6 c4 e6 Nc3 Bb4"},
            {"E32", "Nimzo-Indian Defence", "Classical Variation", "d4 Nf6 c4 e6 Nc3 Bb4 Qc2 O-O"},
            {"E90", "King's Indian Defence", "Main Line, 5.Nf3", "d4 Nf6 c4 g6 Nc3 Bg7 e4 d6 Nf3"},
    };

    @Test
    public void build() throws Exception {
        String[] files = {"64_great_games.pgn", "aeroflotopa19.pgn", "Capablanca.pgn",
                "fischer_60_mem.pgn", "Kasparov.pgn", "norway17.pgn", "WijkaanZee2017.pgn"};
        // key + from + to -> SAN, white wins, black wins, draws
        Map<String, Object[]> book = new LinkedHashMap<>();
        // Holds every key any game reaches at any ply, including games skipped for their result;
        // the name pass checks against it.
        Set<String> reached = new HashSet<>();
        for (String name : files) {
            PgnFileClass pgn = new PgnFileClass();
            pgn.spliceIntoGames(new String(Files.readAllBytes(new File(ASSETS + name).toPath()), "UTF-8"));
            for (int n = 0; n < pgn.gameList.size(); n++) {
                ArrayList<String> keys = replay(pgn, n);
                reached.addAll(keys);
                PgnGameClass game = pgn.gameList.get(n);
                int result = game.getResult();
                if (result == 100) {
                    continue; // a sample line, not a played game, has no result to count
                }
                for (int ply = 0; ply < game.moveTop && ply < BOOK_PLIES; ply++) {
                    // keys.get(ply) is the position before that ply is played, so each row is
                    // keyed by the position the move is made from.
                    String id = keys.get(ply) + " " + game.getFrom(ply) + " " + game.getTo(ply);
                    Object[] row = book.get(id);
                    if (row == null) {
                        row = new Object[]{keys.get(ply), game.getFrom(ply), game.getTo(ply),
                                game.movesList.get(ply), 0, 0, 0};
                        book.put(id, row);
                    }
                    // Result 1 counts in column 4, -1 in column 5 and anything else in column 6,
                    // in the order of the WIN, LOSS and DRAW columns below.
                    int column = result == 1 ? 4 : result == -1 ? 5 : 6;
                    row[column] = (Integer) row[column] + 1;
                }
            }
        }
        File bookFile = new File(ASSETS + "iosopeningbook21.db");
        bookFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(bookFile, null);
        // Creates one table per two-digit prefix from 10 to 99, 90 in all. An insert whose key
        // starts with other characters finds no table and throws, which fails the build.
        for (int prefix = 10; prefix < 100; prefix++) {
            db.execSQL("CREATE TABLE bookmovesMOVE" + prefix + " (hash TEXT, FROMSQUARE INTEGER,"
                    + " TOSQUARE INTEGER, MOVE TEXT, WIN INTEGER, LOSS INTEGER, DRAW INTEGER)");
        }
        for (Object[] row : book.values()) {
            String key = (String) row[0];
            // The stored hash is MOVE followed by the key, in the table named by the key's first
            // two characters.
            db.execSQL("INSERT INTO bookmovesMOVE" + key.substring(0, 2) + " VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{"MOVE" + key, row[1], row[2], row[3], row[4], row[5], row[6]});
        }
        db.close();

        File ecoFile = new File(ASSETS + "testecodatabase10.db.sqlite");
        ecoFile.delete();
        db = SQLiteDatabase.openOrCreateDatabase(ecoFile, null);
        for (String[] opening : OPENINGS) {
            String[] moves = opening[3].split(" ");
            String movetext = "";
            for (int i = 0; i < moves.length; i++) {
                // Even indexes get a move number, so e4 e5 f4 becomes 1. e4 e5 2. f4, and * is
                // appended as the result.
                movetext += (i % 2 == 0 ? (i / 2 + 1) + ". " : "") + moves[i] + " ";
            }
            PgnFileClass pgn = new PgnFileClass();
            pgn.spliceIntoGames("[Event \"eco\"]\n\n" + movetext + "*\n");
            ArrayList<String> keys = replay(pgn, 0);
            String key = keys.get(keys.size() - 1);
            // The build stops in three cases. A key count under 5 means fewer than four plies. A
            // count that is not one above the move count means a move failed to replay. The third
            // is a final position that no bundled game reached.
            if (keys.size() < 5 || keys.size() - 1 != moves.length || !reached.contains(key)) {
                throw new AssertionError("not reached by a bundled game: " + opening[1] + " " + opening[2]);
            }
            // Each name gets its own table, named ECO plus the position key, holding one row.
            db.execSQL("CREATE TABLE ECO" + key + " (ECO TEXT, OPENING TEXT, VARIATION TEXT)");
            db.execSQL("INSERT INTO ECO" + key + " VALUES (?, ?, ?)", new Object[]{opening[0], opening[1], opening[2]});
        }
        db.close();
        System.out.println(book.size() + " book moves, " + OPENINGS.length + " opening names");
    }

    /**
     * Replays game n as the app does (makeMove, moveTop + 1, getKey(moveTop)) and returns the key
     * of the start position and of the position after each ply.
     */
    static ArrayList<String> replay(PgnFileClass pgn, int n) {
        // The move list must be parsed and coordinate moves generated before moveTop, getFrom,
        // getTo and promotion are read.
        pgn.getMoveListForGameAt(n);
        pgn.generateCoordinateMovesForGameAt(n, 500);
        PgnGameClass game = pgn.gameList.get(n);
        // A state with no views or settings is enough to make moves and compute keys.
        OpeningsGameState state = new OpeningsGameState(null, null, new ConcurrentLinkedQueue<String>(), null);
        ArrayList<String> keys = new ArrayList<>();
        keys.add(state.getKey(0));
        for (int ply = 0; ply < game.moveTop; ply++) {
            String promotion = "";
            // Taken modulo 6, the values 2, 3 and 4 become N, B and R through substring(piece - 2,
            // piece - 1), so 3 gives B; other values add no letter.
            int piece = game.promotion[ply] % 6;
            if (piece == 2 || piece == 3 || piece == 4) {
                promotion = "NBR".substring(piece - 2, piece - 1);
            }
            state.makeMove(state.getMoveFromSquare(game.getFrom(ply)) + state.getMoveFromSquare(game.getTo(ply)) + promotion);
            // moveTop is raised after makeMove and the key is read at the new top. The list
            // therefore ends with moveTop + 1 keys, index 0 being the start position.
            state.moveTop++;
            keys.add(state.getKey(state.moveTop));
        }
        return keys;
    }
}
