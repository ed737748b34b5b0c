package com.elbebex.michaeladams.openingtreechess;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a new process would and works its views as a user does. MainActivity keeps
 * its state in statics that outlive one activity and one test, so they are set back first.
 */
class TestApp {

    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static MainActivity start(Intent intent) {
        if (MainActivity.engineQueue != null) {
            MainActivity.engineQueue.add("quit\n");
        }
        MainActivity.myDbHelper = null;
        MainActivity.myEcoDbHelper = null;
        MainActivity.engineQueue = null;
        MainActivity.mygame = null;
        MainActivity.mysquares = null;
        MainActivity.listAdapter = null;
        MainActivity.runner = null;
        MainActivity.lastDirectoryOpened = null;
        MainActivity.analysisShowing = false;
        MainActivity.stopShowing = true;
        MainActivity.analysisLinesShowing = 1;
        MainActivity.hashUsed = 16;
        MainActivity.coresUsed = 1;
        runningengine.lastEngineTextSet = "";
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        drawBoard();
        return controller.get();
    }

    /**
     * Taps Actions, then the menu item with this title.
     */
    static void action(String title) {
        controller.get().findViewById(R.id.actionsButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                ((ShadowPopupMenu) Shadow.extract(menu)).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        idle();
    }

    /**
     * The content of the popup window shown last.
     */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(milliseconds));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The board view works out its geometry while it draws.
     */
    static void drawBoard() {
        View board = MainActivity.mysquares;
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long realEnd = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < realEnd) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static void tap(float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        MainActivity.mysquares.dispatchTouchEvent(event);
        drawBoard();
    }

    /**
     * Taps the square named as "e2", on the board as it is shown.
     */
    static void tapSquare(String square) {
        OpeningsBoardSquareView board = MainActivity.mysquares;
        int column = square.charAt(0) - 'a';
        int row = '8' - square.charAt(1);
        if (board.mygame.userFlip) {
            column = 7 - column;
            row = 7 - row;
        }
        tap(board.boardX + board.squareX * (column + 0.5f), board.boardY + board.squareY * (row + 0.5f));
    }

    /**
     * Taps one of the four arrows under the board: 1 to the start, 2 back, 3 forward, 4 to the end.
     */
    static void arrow(int which) {
        OpeningsBoardSquareView board = MainActivity.mysquares;
        tap(board.getArrowWidth("" + which) + board.squareX / 2f, board.getArrowHeight());
    }

    static void play(String... moves) {
        for (String move : moves) {
            tapSquare(move.substring(0, 2));
            tapSquare(move.substring(2, 4));
        }
    }
}
