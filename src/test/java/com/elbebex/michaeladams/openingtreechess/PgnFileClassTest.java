/*
 * Plain JUnit tests of PGN parsing, with no Android runtime. Text is split into games, a game's
 * moves are listed, and then they are played out to coordinates; moveTop counts the plies that
 * were played.
 */
package com.elbebex.michaeladams.openingtreechess;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class PgnFileClassTest {

    /**
     * Wraps the movetext in four header tags so it parses as one game, then splits, lists and
     * plays it in that order.
     */
    static PgnGameClass load(String movetext) {
        PgnFileClass pgn = new PgnFileClass();
        pgn.spliceIntoGames("[Event \"Test\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"*\"]\n\n" + movetext + "\n");
        pgn.getMoveListForGameAt(0);
        pgn.generateCoordinateMovesForGameAt(0, 500);
        return pgn.gameList.get(0);
    }

    @Test
    public void aVariationIsLeftOutWithItsBrackets() {
        PgnGameClass game = load("1. e4 (1. d4 d5) e5 2. Nf3 Nc6 *");
        assertEquals(Arrays.asList("e4", "e5", "Nf3", "Nc6"), game.movesList);
        assertEquals(4, game.moveTop);
    }

    @Test
    public void aPawnCaptureWrittenAsTwoFilesIsPlayed() {
        PgnGameClass game = load("1. e4 d5 2. exd Qxd5 3. d4 e5 4. dxe *");
        // Seven plies; the result marker is not counted.
        assertEquals(7, game.moveTop);
        assertEquals(11, game.board[27]);
        assertEquals(0, game.board[36]);
        assertEquals(1, game.board[28]);
        assertEquals(0, game.board[35]);
    }

    @Test
    public void everyBundledGameLoadsToItsLastMove() throws Exception {
        // The path is relative to the working directory, so the run must start in the module
        // folder; the count pins the seven bundled files.
        String[] files = new File("src/main/assets").list((dir, name) -> name.endsWith(".pgn"));
        assertEquals(7, files.length);
        for (String name : files) {
            PgnFileClass pgn = new PgnFileClass();
            pgn.spliceIntoGames(new String(Files.readAllBytes(new File("src/main/assets", name).toPath()), "UTF-8"));
            for (int n = 0; n < pgn.gameList.size(); n++) {
                ArrayList<String> moves = pgn.getMoveListForGameAt(n);
                pgn.generateCoordinateMovesForGameAt(n, 500);
                // Result tokens are dropped so that only plies are counted.
                long plies = moves.stream().filter(m -> !m.matches("1-0|0-1|1/2-1/2|\\*")).count();
                assertEquals(name + " game " + (n + 1), plies, pgn.gameList.get(n).moveTop);
            }
        }
    }
}
