package com.elbebex.michaeladams.openingtreechess;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs the UCI engine file as a process on its own thread. Commands are taken from engineQueue
 * and written to the engine; its info lines become one text line per analysis line (depth, score
 * in pawns and the line in SAN), shown in analysisTextView on the main thread. A "quit" from the
 * queue ends the engine and this runner.
 */
class runningengine implements Runnable {

    /**
     * Last text shown, kept so a recreated activity can show it again.
     */
    static String lastEngineTextSet = "";
    /**
     * First move of the first line, in coordinates such as "e2e4", and the same move in SAN.
     */
    static String bestMove = "";
    static String bestMovePgn = "";

    TextView analysisTextView;
    ConcurrentLinkedQueue<String> engineQueue;
    int[] board;
    int lines;
    OpeningsSharedSettings settings;
    Channels channels = new Channels();
    String[] lineText;
    /**
     * Each "stop" sent while a search runs is answered by one "bestmove"; info lines before it
     * belong to the old position and are skipped.
     */
    int staleSearches = 0;
    boolean searching = false;
    /**
     * The text is shown at most every SHOW_EVERY_MS, and not sooner after a new position, so a
     * move just made on the board is not followed at once by the next search's best move.
     */
    static final long SHOW_EVERY_MS = 250;
    long nextShow = 0;
    boolean changed = false;
    String firstMove = "";
    String firstMovePgn = "";

    runningengine(File engineFile, ConcurrentLinkedQueue<String> engineQueue, TextView analysisTextView, int[] board, int lines, OpeningsSharedSettings settings) {
        channels.engineFile = engineFile;
        channels.engineDirectory = engineFile.getParentFile();
        this.engineQueue = engineQueue;
        this.analysisTextView = analysisTextView;
        this.board = board;
        this.lines = lines;
        this.settings = settings;
        lineText = new String[lines];
        bestMove = "";
        bestMovePgn = "";
    }

    @Override
    public void run() {
        Process process = null;
        try {
            process = new ProcessBuilder(channels.engineFile.getAbsolutePath())
                    .directory(channels.engineDirectory).redirectErrorStream(true).start();
            channels.engineOut = process.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            send("uci\n");
            send("setoption name Threads value " + MainActivity.coresUsed + "\n");
            send("setoption name Hash value " + MainActivity.hashUsed + "\n");
            send("setoption name MultiPV value " + lines + "\n");
            while (channels.engineOn) {
                String command = engineQueue.poll();
                if (command != null) {
                    if (command.startsWith("quit")) {
                        send("quit\n");
                        channels.engineOn = false;
                        break;
                    }
                    if (command.contains("stop") && searching) {
                        staleSearches++;
                        searching = false;
                    }
                    if (command.contains("go")) {
                        searching = true;
                        lineText = new String[lines];
                        changed = false;
                        nextShow = System.currentTimeMillis() + SHOW_EVERY_MS;
                    }
                    send(command);
                }
                boolean read = false;
                while (reader.ready()) {
                    readLine(reader.readLine());
                    read = true;
                }
                if (changed && System.currentTimeMillis() >= nextShow) {
                    show();
                }
                if (!read && command == null) {
                    Thread.sleep(20);
                }
            }
        } catch (Exception e) {
            channels.engineOn = false;
        }
        if (process != null) {
            process.destroy();
        }
    }

    void send(String command) throws Exception {
        channels.engineOut.write(command.getBytes());
        channels.engineOut.flush();
    }

    void readLine(String line) {
        if (line == null) {
            return;
        }
        if (line.startsWith("bestmove")) {
            if (staleSearches > 0) {
                staleSearches--;
            }
            return;
        }
        if (staleSearches > 0 || !line.startsWith("info") || !line.contains(" pv ")) {
            return;
        }
        String[] words = line.split(" ");
        int depth = 0;
        int multipv = 1;
        String score = "";
        int ply = OpeningsGameState.getEngineTop();
        int sign = (settings.scoreAsWhite && ply % 2 == 1) ? -1 : 1;
        String pv = line.substring(line.indexOf(" pv ") + 4).trim();
        for (int i = 0; i < words.length - 1; i++) {
            if (words[i].equals("depth")) {
                depth = Integer.parseInt(words[i + 1]);
            } else if (words[i].equals("multipv")) {
                multipv = Integer.parseInt(words[i + 1]);
            } else if (words[i].equals("score") && i + 2 < words.length) {
                int value = sign * Integer.parseInt(words[i + 2]);
                if (words[i + 1].equals("mate")) {
                    score = (value < 0 ? "-M" : "M") + Math.abs(value);
                } else {
                    score = String.format(Locale.US, "%+.2f", value / 100.0f);
                }
            }
        }
        if (multipv < 1 || multipv > lines) {
            return;
        }
        String[] sanMoves = new pgnWriter().getPgn(pv, 1, board.clone()).trim().split(" +");
        String san = "";
        for (int i = 0; i < sanMoves.length; i++) {
            int movePly = ply + i;
            if (movePly % 2 == 0) {
                san += (movePly / 2 + 1) + ". ";
            } else if (i == 0) {
                san += (movePly / 2 + 1) + "... ";
            }
            san += sanMoves[i] + " ";
            if (i == 0 && multipv == 1) {
                firstMove = pv.split(" ")[0];
                firstMovePgn = san.trim();
            }
        }
        lineText[multipv - 1] = "depth " + depth + "  " + score + "  " + san.trim();
        changed = true;
    }

    /**
     * Shows the lines on the main thread and keeps the first line's move as the best move.
     */
    void show() {
        changed = false;
        nextShow = System.currentTimeMillis() + SHOW_EVERY_MS;
        bestMove = firstMove;
        bestMovePgn = firstMovePgn;
        String text = "";
        for (int i = 0; i < lines; i++) {
            if (lineText[i] != null) {
                text += lineText[i] + "\n";
            }
        }
        final String shown = text;
        lastEngineTextSet = shown;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                analysisTextView.setText(shown);
            }
        });
    }
}
