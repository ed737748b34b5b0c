/*
 * Draws an interactive chess board on an Android View and turns taps into moves for an
 * OpeningsGameState. Each onDraw sizes the board from the canvas through setOffsets and draws the
 * bottom bar, labels and navigation arrows through setControls. It then paints squares or tile
 * bitmaps, pieces from the chosen bitmap set, outlines for the last move and legal targets, a hand
 * column when ratingType is "Crazyhouse", and the promotion chooser. handleMoveTap keeps a two-tap
 * selection in from and to, checks it against the game's generated move arrays, and passes
 * finished moves to sendMove, which records them, refetches moves, checks for a finished game and
 * plays a sound. The arrows move the static OpeningsGameState.scrollMoveTop through the history,
 * and a move made while scrolled back first trims the later moves.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.constraint.solver.widgets.Rectangle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

public class OpeningsBoardSquareView extends View {


    /**
     * Pixel position of the board's top-left corner, recomputed by setOffsets on every draw and on
     * setConsoleBounds, and used for both drawing and hit-testing.
     */
    int boardX;
    int boardY;
    /**
     * Set by setOffsets to 30 when IDIOM equals IPAD and to 20 otherwise.
     */
    int coordinateDim;

    /**
     * Copied from the settings at the start of each onDraw. drawArrow and setControls compare it
     * with pure black to switch to the white arrow bitmaps, white text and a darker bottom bar.
     */
    int backgroundColor;
    int lightSquareColor;
    int darkSquareColor;

    /**
     * Selection values above this number encode a hand slot as crazySquareOffset + slot + 1, so
     * with 100 the ten slots are 101 to 110. Values 0 to 63 are board squares, and values from 64
     * up to this number stand for nothing.
     */
    int crazySquareOffset = 100;

    Point dragPoint;

    /**
     * Side of one square in pixels. setOffsets always sets both fields to the same value, which is
     * why several rectangles below mix them.
     */
    int squareX;
    int squareY;

    /**
     * Inset of the hand column from the board's right edge and the height of one hand slot, both
     * set in setOffsets.
     */
    int crazyXOffset;
    int crazyY;
    Timer myTimer;

    boolean embedded = false;
    boolean landscape;

    boolean vertical = false;
    boolean promotionShowing = false;

    /**
     * The same object as this; members are reached through either name with identical effect.
     */
    OpeningsBoardSquareView self=this;

    /**
     * Both start at 1, so the IDIOM == IPAD tests in setOffsets and getExamineOffset take their
     * first branch as long as neither field is changed.
     */
    int IDIOM = 1;
    int IPAD = 1;

    int maxColors = 3;
    /**
     * Number of piece bitmap sets; mySettings.pieceType picks set pieceType - 1.
     */
    int maxPieces;
    int MAX_TILES=5;

    /**
     * Indexed [set][piece code - 1]: within each set, slots 0 to 5 hold the white pieces for codes
     * 1 to 6 and slots 6 to 11 the black pieces for codes 7 to 12. The sized copy holds the
     * bitmaps actually drawn.
     */
    Bitmap mypieces[][];
    Bitmap mysizedpieces[][];
    /**
     * Indices 0 to 3 are the arrows drawn on a non-black background and 4 to 7 the matching ones
     * drawn on black; drawArrow adds 4 for the second group.
     */
    Bitmap myarrows[];
    Bitmap mysizedarrows[];
    /**
     * Tile bitmaps for light and dark squares, indexed by mySettings.boardTile, which must stay
     * below MAX_TILES.
     */
    Bitmap lightbitmap[];
    Bitmap darkbitmap[];
    Bitmap lightsizedbitmap[];
    Bitmap darksizedbitmap[];
    /**
     * Arrow width as a fraction of squareX, used both to scale the arrow bitmaps and to hit-test
     * them in detectArrowClicked.
     */
    float arrowStretch;

    /**
     * Console rectangle, filled only by setConsoleBounds in landscape.
     */
    float consoleX;
    float consoleY;

    int consoleHeight;
    int consoleWidth;

    /**
     * Shared game and settings objects; this view reads and writes their fields directly instead
     * of keeping its own copy of the position.
     */
    OpeningsGameState mygame;
    OpeningsSharedSettings mySettings;

    int appearance = 0;
    /**
     * Current tap selection; -1 means nothing is chosen. from and to hold board indices in game
     * orientation or hand-slot values above crazySquareOffset.
     */
    int from = -1;
    int to = -1;

    //Used for on screen drawing

    private Paint mPaint;
    /**
     * Non-null while a sound is playing; playSound releases it and sets it back to null when the
     * sound's duration has passed.
     */
    private MediaPlayer mp = null;

    //End drawing vars

    OpeningsBoardSquareView(Context c, OpeningsGameState _game, OpeningsSharedSettings _settings) {

        super(c);

        arrowStretch = 1;

        // Ten piece sets of twelve pieces each, eight arrows and MAX_TILES tile pairs; these sizes
        // must match the decode calls below.
        maxPieces = 10;
        mypieces = new Bitmap[maxPieces][12];
        mysizedpieces = new Bitmap[maxPieces][12];
        myarrows = new Bitmap[8];
        mysizedarrows = new Bitmap[8];
        lightbitmap = new Bitmap[MAX_TILES];
        darkbitmap = new Bitmap[MAX_TILES];

        mPaint = new Paint();

        mygame = _game;
        mySettings = _settings;

        // Resets selection and layout flags so a new view starts with no piece chosen; "39-39" is
        // the material text of a full set of pieces on each side, as counted by
        // setMaterialCountLabelText.
        self.maxColors = 3;
        self.appearance = 0;
        self.from = -1;
        self.to = -1;

        self.crazySquareOffset = 100;

        self.embedded = true;
        self.portrait = false;
        self.vertical = false;
        self.dontReloadMoves = false;
        self.materialCountText = "39-39";

        // Arrow order is back-two, back, forward, forward-two, first for normal backgrounds and
        // then again for black ones; the index is the which argument of drawArrow.
        myarrows[0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_back_x2);

        myarrows[1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_back);

        myarrows[2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_forward);

        myarrows[3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_forward_x2);

        myarrows[4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_back_x2_white);

        myarrows[5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_back_white);

        myarrows[6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_forward_white);

        myarrows[7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.btn_forward_x2_white);

        // Tile pair n is used when mySettings.boardTile is n; pairs 3 and 4 share the same light
        // tile and differ only in the dark one.
        lightbitmap[0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mlight);

        darkbitmap[0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mdark);

        lightbitmap[1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.olight);

        darkbitmap[1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.odark);

        lightbitmap[2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.clight);

        darkbitmap[2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.cdark);

        lightbitmap[3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.wdlight);

        darkbitmap[3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.wddark2);

        lightbitmap[4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.wdlight);

        darkbitmap[4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.wddark);

        woodGrain = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.grain_pattern_2);



        // After the two assignments below, the sized tile arrays are the same array objects as
        // lightbitmap and darkbitmap.
        lightsizedbitmap = new Bitmap[MAX_TILES];
        darksizedbitmap = new Bitmap[MAX_TILES];
        lightsizedbitmap = lightbitmap;
        darksizedbitmap = darkbitmap;



        // Each set is decoded in the order white pawn, knight, bishop, rook, queen, king, then the
        // same for black, which matches piece codes 1 to 12 minus one.
        mypieces[0][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_wp);

        mypieces[0][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_wn);

        mypieces[0][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_wb);

        mypieces[0][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_wr);

        mypieces[0][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_wq);

        mypieces[0][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_wk);

        mypieces[0][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_bp);

        mypieces[0][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_bn);

        mypieces[0][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_bb);

        mypieces[0][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_br);

        mypieces[0][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_bq);

        mypieces[0][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.fantasy_bk);

        mypieces[1][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_wp);

        mypieces[1][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_wn);

        mypieces[1][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_wb);

        mypieces[1][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_wr);

        mypieces[1][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_wq);

        mypieces[1][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_wk);

        mypieces[1][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_bp);

        mypieces[1][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_bn);

        mypieces[1][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_bb);

        mypieces[1][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_br);

        mypieces[1][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_bq);

        mypieces[1][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.spatial_bk);

        mypieces[2][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_wp);

        mypieces[2][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_wn);

        mypieces[2][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_wb);

        mypieces[2][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_wr);

        mypieces[2][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_wq);

        mypieces[2][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_wk);

        mypieces[2][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_bp);

        mypieces[2][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_bn);

        mypieces[2][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_bb);

        mypieces[2][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_br);

        mypieces[2][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_bq);

        mypieces[2][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.eyes_bk);

        mypieces[3][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_wp);

        mypieces[3][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_wn);

        mypieces[3][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_wb);

        mypieces[3][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_wr);

        mypieces[3][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_wq);

        mypieces[3][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_wk);

        mypieces[3][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_bp);

        mypieces[3][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_bn);

        mypieces[3][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_bb);

        mypieces[3][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_br);

        mypieces[3][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_bq);

        mypieces[3][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida_bk);

        mypieces[4][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_wp);

        mypieces[4][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_wn);

        mypieces[4][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_wb);

        mypieces[4][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_wr);

        mypieces[4][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_wq);

        mypieces[4][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_wk);

        mypieces[4][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_bp);

        mypieces[4][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_bn);

        mypieces[4][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_bb);

        mypieces[4][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_br);

        mypieces[4][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_bq);

        mypieces[4][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha_bk);

        mypieces[5][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_wp);

        mypieces[5][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_wn);

        mypieces[5][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_wb);

        mypieces[5][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_wr);

        mypieces[5][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_wq);

        mypieces[5][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_wk);

        mypieces[5][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_bp);

        mypieces[5][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_bn);

        mypieces[5][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_bb);

        mypieces[5][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_br);

        mypieces[5][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_bq);

        mypieces[5][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.mongemix_bk);

        mypieces[6][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_wp);

        mypieces[6][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_wn);

        mypieces[6][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_wb);

        mypieces[6][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_wr);

        mypieces[6][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_wq);

        mypieces[6][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_wk);

        mypieces[6][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_bp);

        mypieces[6][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_bn);

        mypieces[6][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_bb);

        mypieces[6][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_br);

        mypieces[6][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_bq);

        mypieces[6][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf_bk);

        mypieces[7][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_wp);

        mypieces[7][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_wn);

        mypieces[7][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_wb);

        mypieces[7][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_wr);

        mypieces[7][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_wq);

        mypieces[7][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_wk);

        mypieces[7][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_bp);

        mypieces[7][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_bn);

        mypieces[7][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_bb);

        mypieces[7][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_br);

        mypieces[7][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_bq);

        mypieces[7][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.merida2_bk);

        mypieces[8][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_wp);

        mypieces[8][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_wn);

        mypieces[8][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_wb);

        mypieces[8][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_wr);

        mypieces[8][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_wq);

        mypieces[8][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_wk);

        mypieces[8][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_bp);

        mypieces[8][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_bn);

        mypieces[8][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_bb);

        mypieces[8][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_br);

        mypieces[8][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_bq);

        mypieces[8][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.alpha2_bk);

        mypieces[9][0] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_wp);

        mypieces[9][1] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_wn);

        mypieces[9][2] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_wb);

        mypieces[9][3] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_wr);

        mypieces[9][4] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_wq);

        mypieces[9][5] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_wk);

        mypieces[9][6] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_bp);

        mypieces[9][7] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_bn);

        mypieces[9][8] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_bb);

        mypieces[9][9] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_br);

        mypieces[9][10] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_bq);

        mypieces[9][11] = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.uscf2_bk);


        // The sized array starts out holding the unscaled bitmaps; onDraw replaces only the row
        // for the active pieceType with square-sized copies.
        for (int i = 0; i < maxPieces; i++)
            for (int j = 0; j < 12; j++) {
                mysizedpieces[i][j] = mypieces[i][j];
            }

        // Every touch is routed to handleMoveTap, whose result is ignored here.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                handleMoveTap(v, event);
                // Returning false leaves the event unconsumed, so the View's own touch handling
                // still runs after handleMoveTap.
                return false;

            }

        });

    }

    /**
     * Outlines every square that a generated move from the selected square or hand slot reaches.
     * It reads the 1-based arrays genMovesFrom and genMovesTo up to genMovesTop inclusive.
     */
    void drawLegalToSquares(Canvas c, Paint p)
    {

        // Nothing is drawn when the setting is off or nothing is selected.
        if(self.mySettings.showLegalMoves==false)
            return;

        if(self.from<0)
            return;

        if((self.from>63)&&(self.from<self.crazySquareOffset)) // neither a board square nor a piece in hand
            return;

        // Index 0 of the generated move arrays is skipped; entries run from 1 to genMovesTop.
        for(int i=1;i<=self.mygame.genMovesTop;i++)
        {
            //draw the game moves

            if(
                    ((self.mygame.playerColor.equals("White"))&&(self.mygame.genMovesFrom[i]==self.from)) ||
                            ((self.mygame.playerColor.equals("Black"))&&(self.mygame.genMovesFrom[i]==self.from)))
            {

                // Target index to screen row and column: for example square 52 gives row 6, column
                // 4, and with userFlip it becomes row 1, column 3.
                int row = self.mygame.genMovesTo[i]/8;

                int column = self.mygame.genMovesTo[i]%8;

                if(self.mygame.userFlip==true) {
                    column = 7-column;

                    row = 7 - row;
                }

                // Board colour type 2 gets a blue outline instead of green.
                if(self.mySettings.boardColorType!=2)
                    p.setColor(Color.parseColor("#14D714"));
                else
                    p.setColor(Color.parseColor("#1450C8"));

                drawColoredLineAroundSquare(c, p, column, row);
            }
        }
    }

    /**
     * Draws a four-pixel frame just inside one screen square. Each pass draws the top, left, right
     * and bottom edges, moved one more pixel inward, so inset 0 to 3 fill a band from the edge
     * into the square.
     */
    void drawColoredLineAroundSquare(Canvas c,Paint p, int column,int row)
    {
        for (int inset = 0; inset < 4; inset++)
        {
            c.drawLine((column * self.squareX + self.boardX),
                    (row * self.squareY + self.boardY + inset), (self.boardX
                            + self.squareX * (column+1)), (self.boardY
                            + self.squareY * (row)+ inset), p);

            c.drawLine((column * self.squareX + self.boardX + inset),
                    (row * self.squareY + self.boardY),
                    (self.boardX + self.squareX * (column) + inset),
                    (self.boardY + self.squareY * (row+1)), p);

            c.drawLine(((column+1) * self.squareX + self.boardX - inset),
                    (row * self.squareY + self.boardY),
                    (self.boardX + self.squareX * (column+1) - inset),
                    (self.boardY + self.squareY * (row+1)), p);

            c.drawLine((column* self.squareX + self.boardX),
                    ((row+1) * self.squareY + self.boardY - inset), (self.boardX
                            + self.squareX * (column+1)), (self.boardY
                            + self.squareY * (row+1)- inset), p);

        }
    }

    /**
     * Sums material over the 64 squares with pawn 1, knight 3, bishop 3, rook 5 and queen 9, codes
     * 1 to 5 for White and 7 to 11 for Black; kings (6 and 12) add nothing.
     */
    void setMaterialCountLabelText()
    {
        int wM = 0;
        int bM = 0;


        for (int i = 0; i < 64; i++)//count the material of both sides
        {

            if (self.mygame.board[i] == 1)
                wM++;
            if (self.mygame.board[i] == 2)
                wM = wM + 3;
            if (self.mygame.board[i] == 3)
                wM = wM + 3;
            if (self.mygame.board[i] == 4)
                wM = wM + 5;
            if (self.mygame.board[i] == 5)
                wM = wM + 9;

            if (self.mygame.board[i] == 7)
                bM++;
            if (self.mygame.board[i] == 8)
                bM = bM + 3;
            if (self.mygame.board[i] == 9)
                bM = bM + 3;
            if (self.mygame.board[i] == 10)
                bM = bM + 5;
            if (self.mygame.board[i] == 11)
                bM = bM + 9;
        }

        // The result is the text "white-black", for example "39-39" at the start or "36-39" after
        // White loses a bishop.
        materialCountText = wM +"-"+bM;

    }

    /**
     * Redraws everything from current state on each call; layout is recomputed from the canvas
     * size every time, so rotation or resizing needs no separate step.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        //Start board
        backgroundColor = mySettings.boardBackgroundColor;

        // The background is either one of two drawables chosen by backgroundImageType or the plain
        // boardBackgroundColor.
        if(self.mySettings.useImageBackground==true)
        {
            if(self.mySettings.backgroundImageType==0)
            {
                this.setBackground(getResources().getDrawable(R.drawable.grain_pattern_2));}
            else
            {
                this.setBackground(getResources().getDrawable(R.drawable.wood_grain_2));}

        } else	this.setBackgroundColor(backgroundColor);

        // One shared Paint is reused for squares, outlines and the hand column; its colour is
        // reset before each fill.
        Paint p = mPaint;

        int width = c.getWidth();
        int height = c.getHeight();

        Rectangle r = new Rectangle();

        // setOffsets must run before setControls and all square drawing, because they read
        // squareX, squareY, boardX and boardY.
        this.setOffsets(width, height);

        if(self.mySettings != null) {
            self.lightSquareColor = mySettings.lightSquareColor;
            self.darkSquareColor = mySettings.darkSquareColor;
        }

        // The bottom bar, labels and arrows are drawn before the squares.
        setControls(c,width,height);

        // Arrow bitmaps are rescaled to 0.9 square wide and three fifths of a square high on every
        // draw.
        for(int i =0;i<8;i++)
        {
            arrowStretch = (float) .9;
            mysizedarrows[i] = Bitmap.createScaledBitmap(myarrows[i],(int)(squareX*arrowStretch),squareY*3/5,false);
        }



        // Only the active piece set is rescaled, to two pixels under the square size; drawPiece
        // then offsets each piece by two pixels.
        for(int j =0;j<12;j++)
        {
            //depending on type use this index instead of 0
            mysizedpieces[this.mySettings.pieceType-1][j] = Bitmap.createScaledBitmap(mypieces[this.mySettings.pieceType-1][j],squareX-2,squareY-2,false);
        }

        // Tiles are rescaled to exactly one square so they tile the board without gaps.
        for(int j =0;j<MAX_TILES;j++)
        {
            lightsizedbitmap[j] = Bitmap.createScaledBitmap(lightbitmap[j],squareX,squareY,false);
            darksizedbitmap[j] = Bitmap.createScaledBitmap(darkbitmap[j],squareX,squareY,false);
        }


        // i is the screen row from the top and j the screen column, so i * 8 + j is the screen
        // index.
        for (int i = 0; i < 8; i++) {

            for (int j = 0; j < 8; j++) {

                r = new Rectangle();
                r.x = self.boardX + j * self.squareX;
                r.y = self.boardY + i * self.squareX;

                r.width = self.squareX;
                r.height = self.squareX;

                // q is even on dark squares: row 0 column 0 gives q = 1 (light) and row 7 column 0
                // gives q = 0 (dark).
                int q = (j + (i + 1) % 2);

                // The selected square is stored in game orientation, so with userFlip it is
                // mirrored to 63 - from before it is compared with the screen index.
                int checkIfFrom2 = self.from;

                if(self.mygame.userFlip==true) {
                    checkIfFrom2 = 63-checkIfFrom2;
                }

                Rect r2 = new Rect(r.x, r.y, r.x
                        + r.width, r.y + r.height);

                // The selected square is filled red and is always drawn as a plain rectangle, even
                // when tiles are on, so it stays visible.
                if ((i * 8 + j) == checkIfFrom2)
                    p.setColor(Color.parseColor("#C81D10"));
                else {

                    if (q % 2 == 0)
                        p.setColor(self.darkSquareColor);
                    else
                        p.setColor(self.lightSquareColor);

                }

                p.setStyle(Paint.Style.FILL);

                if (((i * 8 + j) != checkIfFrom2)&&(this.mySettings.useBoardTile==true)) {
                    if (q % 2 == 0)
                        c.drawBitmap(darksizedbitmap[this.mySettings.boardTile],r.x,r.y,null);
                    else
                        c.drawBitmap(lightsizedbitmap[this.mySettings.boardTile],r.x,r.y,null);
                }
                else c.drawRect(r2, p);

                // Pieces come from displayBoard, read at the screen index with no flip applied
                // here, unlike the selection highlight.
                if (self.mygame.displayBoard[i * 8 + j] > 0) {
                    drawPiece(c, p, r, self.mygame.displayBoard[i * 8 + j]);
                }

                //Draw last variation/game moves

                int fromKey = self.mygame.lastFrom;
                // The last move is mirrored when flipType is "1" or userFlip is set; for example
                // lastFrom 12 becomes screen index 51.
                int toKey = self.mygame.lastTo;

                if ((self.mygame.flipType.equals("1"))||(self.mygame.userFlip==true)) {
                    fromKey = 63 - fromKey;
                    toKey = 63 - toKey;
                }

                // Red marks the last move at the live position; magenta marks it when scrolled
                // back, i.e. when scrollMoveTop differs from moveTop.
                int color = Color.parseColor("#D71414");

                if (OpeningsGameState.scrollMoveTop != self.mygame.moveTop)
                    color = Color.parseColor("#d714C8");

                if (i * 8 + j == fromKey) {

                    p.setColor(color);

                    drawColoredLineAroundSquare(c, p, j, i);

                } else if (i * 8 + j == toKey) {

                    p.setColor(color);
                    drawColoredLineAroundSquare(c, p, j, i);

                }

            }

        }

        // Legal-target outlines are drawn after all squares so no later square fill covers them.
        drawLegalToSquares(c,p);


        // Ten hand slots are stacked in a column right of the board, slot i at boardY + (9 - i) *
        // crazyY, so slot 0 is lowest. When flipType is "1", slots 0 to 4 show holdings 0 to 4
        // (White, codes 1 to 5) and slots 5 to 9 show holdings 5 to 9 (Black, codes 7 to 11).
        if(self.mygame.ratingType.equals("Crazyhouse"))
            for(int i =0;i<10;i++)
            {
                int offset = -1;
                // Convert a selected hand slot back to its screen slot so it can be filled in the
                // highlight colour. The two halves trade places when flipType is not "1".
                if(self.from>self.crazySquareOffset)
                {
                    // Example: from 109 gives hand index 8; when flipType is not "1" that becomes
                    // screen slot 3.
                    offset = self.from-self.crazySquareOffset-1;
                    if(!self.mygame.flipType.equals("1"))
                        offset = (offset < 5) ? offset+5 : offset-5;

                }

                if(i==offset)
                {
                    p.setColor(Color.parseColor("#C81D10"));
                }
                else
                {

                    // Slots alternate dark and light starting with dark at slot 0.
                    if((i)%2==0)
                        p.setColor(self.darkSquareColor);
                    else
                        p.setColor(self.lightSquareColor);

                }
                // Background rectangle of the slot, one square wide minus the inset and crazyY
                // high.
                Rect r3 = new Rect(self.boardX+squareX*(8)+crazyXOffset, self.boardY+(9-i)*crazyY, self.boardX + squareX*(9)+crazyXOffset, self.boardY + (9-i)*crazyY+crazyY);



                // Piece position inside the slot, lifted by a fifth of a slot height; drawPiece
                // uses only x and y.
                r =new Rectangle();
                r.x = boardX+squareX*8+crazyXOffset;
                r.y = boardY+(9-i)*crazyY-(int)(crazyY*.2F);
                r.width = squareX-crazyXOffset;
                r.height = crazyY-(int)(crazyY*2.0F/3.0F);

                if((this.mySettings.useBoardTile==true) && (i != offset)) {
                    if (i % 2 == 0)
                        c.drawBitmap(darksizedbitmap[this.mySettings.boardTile], r.x, r.y, null);
                    else
                        c.drawBitmap(lightsizedbitmap[this.mySettings.boardTile], r.x, r.y, null);
                }
                else c.drawRect(r3, p);

                // When flipType is "1", slot i shows holding i; the piece code is i + 1 for White
                // and i + 2 for Black, skipping the king code 6. For example slot 7 draws code 9.
                if(self.mygame.flipType.equals("1"))
                {

                    if(self.mygame.holdings[i]>0)
                    {
                        int pieceOffset = 1;
                        if(i>4)pieceOffset = 2;
                        drawPiece(c,p,r,i+pieceOffset);
                        // A count is written only when more than one piece of that kind is held.
                        if(self.mygame.holdings[i]>1)
                        {
                            drawPlunkCount(c,""+self.mygame.holdings[i],r.x,(int)(r.y+self.crazyY*.2));
                        }

                    }

                }
                else
                {
                    // flip type is 0 white on top so draw first 5 and black bottom so draw last 5


                    int holding = i-5;
                    // Otherwise the halves swap: slot 2 shows holding 7 and slot 7 shows holding
                    // 2, so Black's holdings sit in the lower slots.
                    if(i<5) holding = i+5;

                    if(self.mygame.holdings[holding]>0)
                    {
                        int pieceOffset = 1;
                        if(holding>4)pieceOffset = 2;
                        drawPiece(c,p,r,holding+pieceOffset);
                        if(self.mygame.holdings[holding]>1)
                        {
                            drawPlunkCount(c,""+self.mygame.holdings[holding],r.x,(int)(r.y+self.crazyY*.2));
                        }

                    }

                }


            }

        // The promotion chooser is drawn last, on top of the board.
        if(promotionShowing==true)
        {
            drawPromotionView(c);

        }

    }

    /**
     * Draws one navigation arrow with an opacity that shows whether it can act. On a black
     * background it uses the second bitmap group at which + 4 and stronger opacities.
     */
    void drawArrow(int which, float arrowX, float arrowY, Canvas c) {
        try {

            int extra = 0;

            if (this.backgroundColor == Color.parseColor("#000000")) {

                extra = 4;

            }

            // Normal opacity is 80, or 250 on black.
            Paint p = new Paint();
            p.setAlpha(80);
            if (extra == 4)
                p.setAlpha(250);

            // dim the arrows that cannot move any further

            if ((which == 0) || (which == 1)) {
                // The back arrows fade to 30 (140 on black) at scrollMoveTop 0, and the forward
                // arrows fade when scrollMoveTop has reached moveTop.
                if (mygame.scrollMoveTop < 1) {

                    if (extra == 4)
                        p.setAlpha(140);
                    else
                        p.setAlpha(30);

                }
            }
            if ((which == 2) || (which == 3))
                if (mygame.scrollMoveTop == mygame.moveTop) {

                    if (extra == 4)
                        p.setAlpha(140);
                    else
                        p.setAlpha(30);

                }

            // The bitmap is raised by a third of a square so it centres on the arrow row that
            // detectArrowClicked tests.
            c.drawBitmap(this.mysizedarrows[which + extra], arrowX, arrowY - squareY / 3, p);


        } catch (Exception e) {

            // Any drawing failure prints a short marker text at a fixed spot instead of
            // propagating.
            c.drawText("exception ", 250, 40, mPaint);
        }
    }

    /**
     * Draws a piece code 1 to 12 from the active set at two pixels right of and below r's corner;
     * r.width and r.height are ignored. An invalid code or pieceType ends in the catch, which
     * writes a marker text.
     */
    void drawPiece(Canvas c, Paint p, Rectangle r, int piece) {
        try {

            c.drawBitmap(this.mysizedpieces[self.mySettings.pieceType-1][piece-1], r.x + 2, r.y + 2, null);


        } catch (Exception e) {

            c.drawText("exception ", 250, 40, p);
        }
    }

    /**
     * Draws the promotion chooser as a white band two squares high, starting one square below the
     * board top, with the candidate pieces across it. The piece positions must stay identical to
     * those tested in getPromotionPieceClicked.
     */
    void drawPromotionView(Canvas c)
    {
        Paint p = new Paint();

        p.setStyle(Paint.Style.FILL);

        p.setColor(Color.parseColor("#FFFFFF"));
        Rect r = new Rect();
        r.top = this.boardY + 1 * this.squareX;
        r.bottom = this.boardY + 1 * this.squareX + 2 * this.squareX;
        r.right = this.boardX + 8 * this.squareX;
        r.left = this.boardX;
        c.drawRect(r, p);
        // Giveaway adds the king as a fifth choice.
        int loopTo  = 4;  //KNIGHT, BISHOP, ROOK, QUEEN
        if(self.mygame.ratingType.equals("Giveaway"))
            loopTo=  5; //KING IN THERE TOO

        int whichRow = 0;

        // whichRow is the parity of the shown position: scrollMoveTop when scrolled back, else
        // moveTop. 1 picks the black pieces by adding 6 to the code.
        if(self.mygame.moveTop > self.mygame.scrollMoveTop)
            whichRow= self.mygame.scrollMoveTop%2;
        else
            whichRow= self.mygame.moveTop%2;

        if(whichRow==1) whichRow= 1; else whichRow= 0;

        // Pieces are laid out from the highest code down: with loopTo 4 and squareX 100, queen (5)
        // sits at x = 200, rook at 300, bishop at 400 and knight at 500, all at boardY + 150.
        for(int i=loopTo+1;i>1;i--)
        {
            Rectangle r2 = new Rectangle();
            r2.x = 2*squareX+squareX*(loopTo-i+1);
            r2.y = boardY+(int)(squareX*1.5);
            r2.width = (int)(squareX*0.9);
            r2.height = (int)(squareX*0.9);




            // Example: whichRow 1 and i 5 draws code 11, the black queen.
            drawPiece(c,p,r2,i+6*whichRow);

        }
    }

    /**
     * Returns the code 2 to 6 of the chooser piece under the point, or -1. Example with squareX
     * 100 and boardY 64: a tap at (250, 250) lies inside x 200 to 290 and y 214 to 304, so it
     * returns 5.
     */
    int getPromotionPieceClicked(int x, int y)
    {
        int loopTo  = 4;  //KNIGHT, BISHOP, ROOK, QUEEN
        if(self.mygame.ratingType.equals("Giveaway"))
            loopTo=  5; //KING TOO

        int whichRow = self.mygame.moveList.size()%2;
        for(int i=loopTo+1;i>1;i--)
        {
            Rectangle r2 = new Rectangle();
            r2.x = 2*squareX+squareX*(loopTo-i+1);
            r2.y = boardY+(int)(squareX*1.5);
            r2.width = (int)(squareX*0.9);
            r2.height = (int)(squareX*0.9);

            // Bounds are strict, so a tap exactly on a piece's edge misses it.
            if((x>r2.x)&&(x<r2.x+r2.width))
                if((y>r2.y)&&(y<r2.y+r2.height))
                    return i;
        }

        return -1;
    }

    /**
     * Returns a vertical offset: 0 unless the game is in examine mode, then 40 when IDIOM equals
     * IPAD, otherwise 25.
     */
    int getExamineOffset()
    {
        if (self.mygame.iamexamining)
        {
            if (IDIOM == IPAD)
                return 40;
            else
                return 25;
        } else
            return 0;
    }

    boolean portrait;
    boolean dontReloadMoves;
    String materialCountText;
    Bitmap woodGrain;

    /**
     * Fits eight squares into the view. The height is split into ten grid rows, the board gets at
     * most eight of them, and it is narrowed to the width if needed. Landscape example 1920 x
     * 1080: grid row 108, squares 108, boardX (1920 - 864) / 2 = 528, boardY 64, crazyY (7776 /
     * 10) / 10 = 77.
     */
    void setOffsets(int width, int height)
    {

        self.coordinateDim = 20;

        if (IDIOM == IPAD) {
            self.coordinateDim = 30;

        }

        // Ten rows leave room above the board and for the arrows and bar below it.
        int gridHeight = height/10;

        int minSquare = gridHeight*8;

        if(minSquare > width)
            minSquare = width;

        this.squareX = minSquare/8;
        this.squareY = this.squareX;


        // The board is centred horizontally when it fits.
        this.boardX = (width-squareX*8)/2;

        // When the side margin would be under half a square, the board shrinks by half a square
        // and is pushed right with a four-pixel margin. Portrait example 1080 x 1920: minSquare
        // drops from 1080 to 1013, squares become 126 and boardX 68.
        if(boardX<squareX/2)
        {
            minSquare = minSquare- squareX/2;


            this.squareX = minSquare/8;
            this.squareY = this.squareX;

            boardX=width-8*squareX-4;

        }

        // The top margin is three fifths of one grid row.
        this.boardY = 3*gridHeight/5;

        // Each hand slot is nine tenths of the board size divided by ten, so the ten slots stack
        // within the board's height.
        self.crazyY = ((9*minSquare)/10)/10;

        self.crazyXOffset = 5;

    }
    /**
     * Has an empty body, so calling it has no effect.
     */
    void setTopLabelRectsOnIpad()
    {

    }

    /**
     * Fills the console rectangle to the right of the board. It does nothing when the view is
     * taller than wide.
     */
    void setConsoleBounds(int width, int height)
    {
        if(width<height)//no console in portrait
            return;

        // Layout fields must be current, since the console position is derived from boardX and
        // squareX.
        this.setOffsets(width, height);
        this.getExamineOffset();

        // The console starts 5 pixels right of the board, or right of the hand column for
        // Crazyhouse, at a fixed y of 200, fills the width to 10 pixels from the edge, and is
        // three squares high.
        if(!MainActivity.portorait)
        {
            consoleY = 200F;
            consoleX = this.boardX+squareX*8+5;
            if(self.mygame.ratingType.equals("Crazyhouse") )
                consoleX = this.boardX+squareX*9+5;
            consoleWidth = (int)(width-consoleX-10F);
            consoleHeight = this.squareY*3;
        }
    }


    /**
     * Writes a holding count in black at 0.4 square text size, 5% of a square right of the board's
     * right edge and 0.8 square below the given y.
     */
    void drawPlunkCount(Canvas c, String Plunks, int x, int y)
    {
        Paint p = new Paint();

        p.setTextSize(this.squareX*.4F);
        p.setColor(Color.parseColor("#000000"));
        c.drawText(Plunks,boardX+squareX*8+(int)(squareX*0.05) ,y+(int)(squareX*0.8),p);

    }

    /**
     * Draws the strip below the board: a bar across the bottom, the result or opening text, the
     * navigation arrows in examine mode, the last-move text and the optional coordinates. It also
     * sets vertical and the material label's text size as side effects.
     */
    void setControls(Canvas c,int width ,int height) {

        if(height>width)
            self.vertical = true;

        // The material label's size is given in pixels, a third of a square, so it follows the
        // board size.
        self.mygame.materialLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.squareY / 3);

        Paint p = new Paint();
        // Text is white on a black background, black otherwise.
        if(self.backgroundColor == Color.parseColor("#000000"))
            p.setColor(Color.parseColor("#FFFFFF"));
        else
            p.setColor(Color.parseColor("#000000"));

        p.setTextSize(this.squareX*.3F);

        // The bottom bar is light grey, or dark grey on a black background, three fifths of a
        // square high at the view's bottom edge.
        Paint bar = new Paint();
        bar.setColor(Color.parseColor("#AAAAAA"));
        if(self.backgroundColor == Color.parseColor("#000000"))
            bar.setColor(Color.parseColor("#303030"));



        Rect r = new Rect(0, height -this.squareY*3/5, width, height );

        Rectangle r2 = new Rectangle();
        r2.x = 0;
        r2.y = height-this.squareY/2;
        r2.width = width;
        r2.height = this.squareY*3/5;

        c.drawRect(r, bar);


        // The status text is drawn only when portrait is false; this branch also clears vertical
        // again after it may have been set above.
        if(self.portrait==false)
        {
            vertical = false;

            // The status text starts at the board's left edge, 0.2 square above the view bottom.
            float labelStartX = this.boardX;
            float labelStartY2 = height - (float)(this.squareY*0.2);

            // A non-empty resultText wins over the opening code or PGN listing.
            if(self.mygame.pgnEntry == -1) {
                if ((!self.mygame.resultText.equals(""))) {

                    c.drawText(self.mygame.resultText, labelStartX, labelStartY2, p);

                } else
                    c.drawText(self.mygame.myOpeningCode, labelStartX, labelStartY2, p);

            }
            else
            {
                // With a PGN entry loaded, the status shows the listing text followed by the
                // opening code.
                String info = ""+self.mygame.pgnListing+"  "+self.mygame.myOpeningCode;

                if ((!self.mygame.resultText.equals(""))) {

                    c.drawText(self.mygame.resultText, labelStartX, labelStartY2, p);

                } else
                    c.drawText(info, labelStartX, labelStartY2, p);


            }

        }

        p.setTextSize(this.squareX*.4F);
        // The four arrows appear only in examine mode, which is also the only time
        // detectArrowClicked is consulted in handleMoveTap.
        if(self.mygame.iamexamining== true)
        {

            float arrowHeight = getArrowHeight();



            drawArrow(0,getArrowWidth("1"),arrowHeight,c);
            drawArrow(1,getArrowWidth("2"),arrowHeight,c);
            drawArrow(2,getArrowWidth("3"),arrowHeight,c);
            drawArrow(3,getArrowWidth("4"),arrowHeight,c);

        }


        p.setTextSize(this.squareX*.35F);

        String moveLabel = "";

        // The literal "none" means no last move to show; otherwise a leading space and the move
        // text are drawn just under the arrow row.
        if(!self.mygame.lastMove.equals("none"))
        {
            moveLabel = moveLabel + "" + " " + self.mygame.lastMove;
        }

        c.drawText(moveLabel,this.boardX,getArrowHeight()+this.squareY/6,p);

        // Rank numbers go left of each row, top row "8" unless userFlip; file letters go under
        // each column, left column "a" unless userFlip, placed at 8.2 squares below the top.
        if(self.mySettings.showCoordinates == true) {
            p.setTextSize(this.squareX * .25F);
            for (int i = 0; i < 8; i++) {
                String label = "" + (i + 1);

                if (!self.mygame.userFlip)
                    label = "" + (8 - i);

                c.drawText(label, this.boardX - (int) (this.squareX * .3), this.boardY + i * this.squareY + this.squareX / 6, p);

            }

            for (int i = 0; i < 8; i++) {
                String label = "" + ((i + 1));

                if (self.mygame.userFlip)
                    label = "" + (8 - i);

                // getRowLetter turns the column number into its letter, for example "3" into "c".
                label = getRowLetter(label);

                c.drawText(label, this.boardX + i * this.squareX + this.squareX / 4, this.boardY + (int) (this.squareY * 8.2), p);

            }
        }


    }

    /**
     * Maps "1" to "7" to "a" to "g"; any other string, including "8", gives "h".
     */
    String getRowLetter(String row)
    {
        if(row.equals("1"))
            return "a";
        if(row.equals("2"))
            return "b";
        if(row.equals("3"))
            return "c";
        if(row.equals("4"))
            return "d";
        if(row.equals("5"))
            return "e";
        if(row.equals("6"))
            return "f";
        if(row.equals("7"))
            return "g";
        return "h";
    }

    /**
     * The arrow row sits 8.5 squares below the board top when coordinates are shown, leaving room
     * for the file letters at 8.2, and 8.3 squares otherwise.
     */
    float getArrowHeight() {

        if(self.mySettings.showCoordinates)
            return (float)(self.squareY*8.5)+this.boardY;

        return (float)(self.squareY*8.3)+this.boardY;
    }

    /**
     * Returns the left x of arrow "1" to "4", spaced at 1.9, 3.1, 4.0 and 5.2 squares from boardX.
     * For example with boardX 528 and squareX 108, arrow "2" starts at 862.8. Any other string
     * gives 0.
     */
    float getArrowWidth(String side) {

        if(side.equals("1"))
            return (float)(this.boardX+this.squareX*1.9);
        if(side.equals("2"))
            return (float)(this.boardX+this.squareX*3.1);
        if(side.equals("3"))
            return (float)(this.boardX+this.squareX*4.0);
        if(side.equals("4"))
            return (float)(this.boardX+this.squareX*5.2);

        if(side.equals("1"))
            return this.consoleX+50F;
        if(side.equals("2"))
            return this.consoleX+this.consoleWidth/2-50F;
        if(side.equals("3"))
            return this.consoleX+this.consoleWidth/2+10F;
        if(side.equals("4"))
            return this.consoleX+this.consoleWidth-100F;

        return 0.0F;


    }

    /**
     * Handles one touch; only ACTION_DOWN does anything. The order of checks is: promotion
     * chooser, navigation arrows, finished game, then first or second tap of a move. Every handled
     * ACTION_DOWN returns true and other actions return false.
     */
    boolean handleMoveTap(View v1, MotionEvent me)
    {


        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // This local point shadows the dragPoint field, which is left unchanged.
                Point dragPoint = new Point();

                dragPoint.x = (int) me.getX();
                dragPoint.y = (int)me.getY();

                // While the chooser is showing, a tap outside it is ignored and keeps the chooser
                // open, and a tap on a piece completes the stored from and to move with that piece
                // letter.
                if(this.promotionShowing==true)
                {
                    int whichOne = this.getPromotionPieceClicked(dragPoint.x,dragPoint.y);

                    if(whichOne==-1)
                        return true;
                    else {

                        // Chooser codes map to letters 6 K, 5 Q, 4 R, 3 B, 2 N; "Q" is kept if
                        // none matches.
                        String promo = "Q";//5

                        if(whichOne==6)
                            promo = "K";
                        if(whichOne==5)
                            promo = "Q";
                        if(whichOne==4)
                            promo = "R";
                        if(whichOne==3)
                            promo = "B";
                        if(whichOne==2)
                            promo = "N";


                        // from and to still hold the move chosen before the chooser opened; they
                        // are cleared only after it is sent.
                        this.sendMove(self.from, self.to,promo);

                        self.to = -1;
                        self.from = -1;

                        this.promotionShowing= false;

                        invalidate();

                        return true;

                    }

                }

                if(this.mygame.iamexamining == true)
                {

                    // detectArrowClicked returns 1 to 4 for the arrows or 0 for none; a tap beside
                    // the arrows falls through to square selection.
                    int arrow=this.detectArrowClicked(dragPoint.x, dragPoint.y);

                    if(arrow>0)
                    {

                        // Arrow 1 jumps to the start. It clears the selection, result, opening
                        // code and last-move marks, rebuilds the position from the move list,
                        // loads the opening for key 0 and regenerates moves.
                        if(arrow==1)
                        {
                            self.to = -1;
                            self.from = -1;

                            // scrollMoveTop is a static field of OpeningsGameState, so every game
                            // state object sees the same value.
                            OpeningsGameState.scrollMoveTop = 0;
                            self.mygame.resultText = "";
                            self.mygame.myOpeningCode = "";

                            self.mygame.lastTo = -1;
                            self.mygame.lastFrom = -1;

                            self.mygame.reloadMovesFromMoveList();

                            self.mygame.populateOpening(self.mygame.getKey(0));
                            self.mygame.fetchMoves();

                            invalidate();
                        }
                        // Arrow 2 steps back one move and never goes below 0. The last-move marks
                        // are cleared only when the start is reached.
                        if(arrow==2)
                        {
                            self.to = -1;
                            self.from = -1;

                            if(OpeningsGameState.scrollMoveTop>0)OpeningsGameState.scrollMoveTop--;
                            else
                                OpeningsGameState.scrollMoveTop =0;

                            self.mygame.resultText = "";

                            if(OpeningsGameState.scrollMoveTop==0)
                            {
                                self.mygame.lastTo = -1;
                                self.mygame.lastFrom = -1;

                            }

                            self.mygame.reloadMovesFromMoveList();

                            // The opening text is refreshed for the new scroll position before
                            // moves are regenerated.
                            self.mygame.populateOpening(self.mygame.getKey(OpeningsGameState.scrollMoveTop));
                            self.mygame.fetchMoves();

                            invalidate();

                        }

                        // Arrow 3 steps forward one move and stops at moveTop; the opening text is
                        // not refreshed on this path.
                        if(arrow==3)
                        {
                            self.to = -1;
                            self.from = -1;

                            if(OpeningsGameState.scrollMoveTop<self.mygame.moveTop) OpeningsGameState.scrollMoveTop++;

                            self.mygame.reloadMovesFromMoveList();

                            self.mygame.fetchMoves();

                            invalidate();

                        }
                        // Arrow 4 jumps to the latest move by setting scrollMoveTop to moveTop.
                        if(arrow==4)
                        {
                            self.to = -1;
                            self.from = -1;

                            OpeningsGameState.scrollMoveTop = self.mygame.moveTop;

                            self.mygame.reloadMovesFromMoveList();

                            self.mygame.fetchMoves();

                            invalidate();

                        }

                        return true;
                    }
                }
                // A non-empty resultText blocks any further selection or move.
                if(!self.mygame.resultText.equals(""))  //game is over
                    return true;

                // First tap: the hit square or slot becomes from, and several checks below may
                // reset it to -1 so the tap selects nothing.
                if(this.from<0)
                {
                    this.from = this.detectSquareClicked(dragPoint.x,dragPoint.y);

                    // A board square is kept only if it holds a piece of the side to move;
                    // IMovedMyPiece also rejects -1, so a miss stays -1.
                    if(this.from<self.crazySquareOffset)
                    {
                        if((this.from>-1)&&(this.from<64))
                            if(self.mygame.board[self.from ]==0) // empty square
                                self.from = -1;
                        if(!this.IMovedMyPiece(this.from))
                            this.from = -1;

                    }
                    // A hand slot is kept only if at least one piece of that kind is held; the
                    // hand index is from - 101.
                    if(this.from>self.crazySquareOffset)
                    {
                        //-1 for plunks
                        int plunkPiece = this.from-self.crazySquareOffset-1;

                        if(plunkPiece>-1)
                        {
                            if(self.mygame.holdings[this.from-self.crazySquareOffset-1]<1)
                                this.from = -1;
                        }
                    }


                    // Finally, the square or slot must be the start of at least one generated
                    // move.
                    if(!this.checkIfPsuedoLegalFrom())
                    {
                        this.from = -1;

                    }

                }
                else
                {
                    // Second tap. If it misses both board and hand (-1), the selection is kept and
                    // the view is redrawn.
                    this.to = this.detectSquareClicked(dragPoint.x,dragPoint.y);

                    if(this.to>-1)
                    {
                        // Tapping the selected square or slot again clears the selection.
                        if(this.to == this.from)
                        {
                            self.to = -1;
                            self.from = -1;
                            this.invalidate();
                            return true;

                        }
                        // Board moves need a matching generated move and must not land on a piece
                        // of the mover's own colour.
                        if(this.from<self.crazySquareOffset)//normal move not drop move or no move
                        {
                            if(this.checkIfPsuedoLegal()) {
                                boolean promotion = false;

                                // A pawn (code 1 or 7) reaching index 0 to 7 or 56 to 63 opens the
                                // chooser instead of moving; from and to stay set for it.
                                if (((this.to >= 56) || (this.to <= 7)) && (this.from >= 0))
                                    if((self.mygame.board[this.from]==7)||(self.mygame.board[this.from]==1))
                                        promotion = true;

                                if(!promotion)
                                {

                                    this.sendMove(self.from, self.to, "");

                                    self.to = -1;
                                    self.from = -1;

                                    return true;
                                }
                                else
                                {
                                    // The chooser is drawn on the next onDraw and answered by the
                                    // next ACTION_DOWN at the top of this method.
                                    promotionShowing = true;
                                    this.invalidate();
                                    return true;
                                }
                            }
                        }
                        // A drop needs an empty target square and a generated move from the
                        // hand slot to it. Otherwise the selection is cancelled without sending
                        // anything.
                        if(this.from>=self.crazySquareOffset)//drop move whether has TO square or not
                        {
                            boolean generated = false;
                            for(int i = 1;i<=self.mygame.genMovesTop;i++)
                                if((self.mygame.genMovesFrom[i] == self.from)&&(self.mygame.genMovesTo[i] == self.to))
                                    generated = true;
                            // to is at least 0 here, so this test always runs; a drop onto any
                            // occupied square, or one not in the generated list, clears the
                            // selection.
                            if(this.to>-1)
                                if((self.mygame.board[this.to]>0)||(!generated))
                                // cannot drop on another piece
                                {
                                    self.to = -1;
                                    self.from = -1;

                                    this.invalidate();
                                    return true;
                                }

                            this.sendMove(self.from, self.to,"");
                            self.to = -1;
                            self.from = -1;

                            return true;
                        }
                        //Not a legal move
                        self.to = -1;
                        // A board move that failed the checks ends here with the selection
                        // cleared.
                        self.from = -1;

                    }

                }

                invalidate();
                return true;


            }
        }
        return false;
    }

    /**
     * Reports whether the piece on a board index belongs to the side to move at the shown
     * position. An even counter requires a code of 6 or below (White) and an odd counter a code of
     * 7 or more (Black); indices outside 0 to 63 always return false.
     */
    boolean IMovedMyPiece(int which)
    {

        // The counter is scrollMoveTop when scrolled back, so the side to move is judged at the
        // position on screen rather than at the end of the game.
        int counter = self.mygame.moveTop;
        if(self.mygame.scrollMoveTop<self.mygame.moveTop)
            counter = self.mygame.scrollMoveTop;

        if((counter%2==0)&&((which<0)||(which>63)||((self.mygame.board[which]>6))))
            return false;

        if((counter%2==1)&&((which<0)||(which>63)||((self.mygame.board[which]<7))))
            return false;

        return true;
    }

    /**
     * True when any generated move starts at from; used to reject first taps that cannot lead
     * anywhere.
     */
    boolean checkIfPsuedoLegalFrom()
    {
        for(int i = 1;i<=self.mygame.genMovesTop;i++)
        {
            if(self.mygame.genMovesFrom[i] == self.from
                    )
            {

                return true;
            }
        }
        return false;
    }


    /**
     * True when the from and to pair is a generated move and the target is not a piece of the
     * mover's colour. Both indices must be 0 to 63, because they index board directly.
     */
    boolean checkIfPsuedoLegal()
    {

        int movingPiece = self.mygame.board[self.from];
        int targetPiece = self.mygame.board[self.to];

        // Codes 1 to 6 are White and 7 to 12 Black; for example a white rook (4) onto a white
        // knight (2) is refused before the move list is searched.
        if(movingPiece > 0)
            if((movingPiece < 7)&&(targetPiece > 0)&&(targetPiece < 7))
                return false;

        if(movingPiece > 6)
            if((movingPiece < 13) && (targetPiece > 6) && (targetPiece < 13) )
                return false;

        for(int i = 1;i<=self.mygame.genMovesTop;i++)
        {
            if(self.mygame.genMovesFrom[i] == self.from
                    && self.mygame.genMovesTo[i] == self.to)
            {

                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 to 4 for the arrow under the point, or 0. The vertical band is half a square above
     * and below getArrowHeight, and each arrow is squareX * arrowStretch wide from its
     * getArrowWidth.
     */
    int detectArrowClicked (float x, float y)
    {
        float topHeightY = (float)(squareY*.5);

        float height = getArrowHeight();
        if((y>height-topHeightY)&&(y<height+topHeightY))
        {

            // With squareX 108 and arrowStretch 0.9, each arrow covers 97.2 pixels; edges are
            // strict.
            float width = this.squareX*arrowStretch;

            float extraWidth = this.getArrowWidth("1");

            if((x>extraWidth )&&(x <extraWidth + width))
                return 1;

            extraWidth = this.getArrowWidth("2");

            if((x>extraWidth )&&(x <extraWidth + width))
                return 2;

            extraWidth = this.getArrowWidth("3");

            if((x>extraWidth )&&(x <extraWidth + width))
                return 3;

            extraWidth = this.getArrowWidth("4");

            if((x>extraWidth )&&(x <extraWidth + width))
                return 4;

        }





        return 0;
    }

    /**
     * Returns the board index under the point in game orientation, a hand-slot value above
     * crazySquareOffset, or -1. Example with boardX 528, boardY 64 and squareX 108: point (600,
     * 200) is row 1, column 0, so index 8, or 55 with userFlip.
     */
    int detectSquareClicked (float x, float y)
    {

        for(int i = 0; i<8;i++)
        {
            for(int k = 0; k<8;k++)
            {
                if(
                        (x >= (this.boardX+(squareX*k)))
                                &&
                                (x < (this.boardX+(squareX*(k+1))))
                                &&
                                (y >= (this.boardY+(squareY*i)))
                                &&
                                (y < (this.boardY+(squareY*(i+1))))
                        )
                {
                    // With userFlip both row and column are mirrored, which equals 63 minus the
                    // unflipped index.
                    if(!self.mygame.userFlip)
                        return (i*8+k);
                    else
                        return ((7-i)*8+(7-k));
                }
            }
        }

        // pieces in hand column beside the board
        if(self.mygame.ratingType.equals("Crazyhouse") )
        {
            // The hand column spans x from the board's right edge plus crazyXOffset to one square
            // further, and y over the board's height.
            if(
                    (x>=boardX+squareX*(8)+crazyXOffset)
                            &&
                            (x<=boardX+squareX*(9))
                            )

            {

                if(
                        (y>=boardY)
                                &&
                                (y<=boardY+squareY*8)
                        ) {

                    // The cast applies to the offset before the integer division, so the slot is
                    // floor(offset / crazyY), counted from the bottom. Example: crazyY 72 and y at
                    // boardY + 100 give 9 - 1 = 8.
                    int row = 9-(int)(y-boardY)/crazyY;
                    // Points lower than the ten slots give a negative row and miss.
                    if(row<0)
                        return -1;
                    if(row>9)
                        return -1;

                    // With flipType "0" the halves swap as in onDraw, so screen slot 8 becomes
                    // hand index 3 and the return value is 104.
                    if(self.mygame.flipType.equals("0")) {
                        if(row< 5)
                            row+=5;
                        else
                            row-=5;

                        row++;


                        // After something is selected, only the same slot is accepted, which lets
                        // handleMoveTap see to == from and deselect; any other slot returns -1.
                        if((this.from>=0)&&(this.from-self.crazySquareOffset!=row))
                            return -1;

                        // Otherwise, with flipType "1", screen slot 8 returns 109, hand index 8.
                        return row+this.crazySquareOffset;
                    }
                    else
                    {
                        row++;

                        if((this.from>=0)&&(this.from-self.crazySquareOffset!=row))
                            return -1;

                        return row+this.crazySquareOffset;
                    }

                }

            }

        }

        return -1;
    }

    /**
     * Drops every recorded move after scrollMoveTop from both move lists, then sets moveTop to
     * match. Example: moveTop 10 and scrollMoveTop 6 run i from 9 down to 6, removing four moves
     * from each list.
     */
    void resetMoveLists()
    {
        for(int i = self.mygame.moveTop-1; i>=OpeningsGameState.scrollMoveTop;i--)
        {
            self.mygame.moveList.remove(self.mygame.moveList.size()-1);
            self.mygame.reverseMoveList.remove(self.mygame.reverseMoveList.size()-1);
        }
        self.mygame.moveTop = OpeningsGameState.scrollMoveTop;
    }

    /**
     * Records a move and updates the game. It makes the shown position the latest by trimming
     * later moves, appends the move, rebuilds the position unless suppressed, regenerates moves,
     * checks for a finished game and plays a sound.
     */
    void sendMove(int thisFrom, int thisTo, String promo)
    {

        if(self.mygame.moveTop != OpeningsGameState.scrollMoveTop)
            this.resetMoveLists();

        String coordinateMove = "";

        // The move text is the two square names from getMoveFromSquare joined, followed by any
        // promotion letter.
        coordinateMove = coordinateMove + self.mygame.getMoveFromSquare(thisFrom);
        coordinateMove = coordinateMove + self.mygame.getMoveFromSquare(thisTo) + promo;

        self.mygame.addMoveToMoveList(coordinateMove);

        coordinateMove = "";

        // The reverse list receives the same move with both indices mirrored to 63 - index.
        coordinateMove = coordinateMove + self.mygame.getMoveFromSquare(63-thisFrom);
        coordinateMove = coordinateMove + self.mygame.getMoveFromSquare(63-thisTo) + promo;

        self.mygame.addMoveToReverseMoveList(coordinateMove);

        // loadPgnGame sets dontReloadMoves while it replays a game; the same flag also silences
        // playSound.
        if(!this.dontReloadMoves)
            self.mygame.reloadMovesFromMoveList();
        this.invalidate();

        // Moves must be regenerated before checkResult, which reads the generated move arrays.
        self.mygame.fetchMoves();

        boolean resultCheck = false;

        // With enginePlay the result is always judged from the player's side. Otherwise the
        // moveTop parity picks the side: for White an odd moveTop checks from the player's side
        // and an even one from the opponent's, and Black is the reverse.
        if(self.mySettings.enginePlay == true)
        {
            resultCheck = this.checkResult(false);

        }
        else {
            if ((self.mygame.playerColor.equals("White")) && (self.mygame.moveTop % 2 == 1))
                resultCheck = this.checkResult(false);
            if ((self.mygame.playerColor.equals("White")) && (self.mygame.moveTop % 2 == 0))
                resultCheck = this.checkResult(true);
            if ((self.mygame.playerColor.equals("Black")) && (self.mygame.moveTop % 2 == 0))
                resultCheck = this.checkResult(false);
            if ((self.mygame.playerColor.equals("Black")) && (self.mygame.moveTop % 2 == 1))
                resultCheck = this.checkResult(true);
        }

        // setResultCode runs only for a finished game, after checkResult has set resultText.
        if(resultCheck)
            this.setResultCode();

        // With sounds on, a finished game plays the end sound and any other move the move sound.
        if((self.mySettings.pulsarSounds == true)&&(resultCheck))
            playSound("gameend");
        else
        if((self.mySettings.pulsarSounds == true)&&(resultCheck==false))
            playSound("move");

    }

    /**
     * Always returns true.
     */
    boolean isTall(){
        return true;
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    void setupNameLabels()
    {

    }

    /**
     * Turns resultText into resultCode: a text ending in "Wins" gives "0" for an odd moveTop and
     * "1" for an even one. A text starting with "Stalemate" or "Draw" gives "2". Any other text
     * leaves resultCode unchanged.
     */
    void setResultCode()
    {
        //white moved and won
        if((self.mygame.moveTop%2==1)&&(self.mygame.resultText.endsWith("Wins")))
            self.mygame.resultCode = "0";

        //black moved and won
        if((self.mygame.moveTop%2==0)&&(self.mygame.resultText.endsWith("Wins")))
            self.mygame.resultCode = "1";


        if((self.mygame.resultText.startsWith("Stalemate"))||(self.mygame.resultText.startsWith("Draw")))
            self.mygame.resultCode = "2";//DRAW


    }

    /**
     * Returns true and sets resultText to the result text once a finished position is found. With
     * checkOpponent false, the player's wins and losses are read from the player's side; with
     * true, the roles swap. Repetition and the fifty counter are checked after the variant rules,
     * for every variant.
     */
    boolean checkResult(boolean checkOpponent)
    {
        // In the Atomic checks, flag records that one king is on the board and flag2 the other; a
        // flag still at 0 after the scan means that king is gone.
        int flag = 0;
        int flag2 = 0;

        if(checkOpponent==false)
        {

            // From the player's side, flag is the opponent's king (12 when the player is White, 6
            // when Black) and flag2 the player's own king.
            if(self.mygame.ratingType.equals("Atomic"))
            {
                for(int i = 0;i<64;i++)
                {
                    if((self.mygame.board[i]==6)&&(self.mygame.playerColor.equals("Black")))
                        flag = 1;
                    else if((self.mygame.board[i]==12)&&(self.mygame.playerColor.equals("White")))
                        flag = 1;
                    else if((self.mygame.board[i]==12)&&(self.mygame.playerColor.equals("Black")))
                        flag2 = 1;
                    else if((self.mygame.board[i]==6)&&(self.mygame.playerColor.equals("White")))
                        flag2 = 1;



                }
                // Losing the opponent's king wins for the player; losing the player's own king
                // gives the opponent-wins text, which depends on enginePlay.
                if(flag==0)
                {
                    self.mygame.resultText= "Player Wins";

                    return true;
                }
                if(flag2==0)
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText= "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";

                    return true;

                }

            }
            else
            if(self.mygame.ratingType.equals("Three Checks"))
            {
                // Three Checks also ends on mate or stalemate, as returned by
                // checkLegalMovesResult.
                int legal=this.checkLegalMovesResult();

                if(legal==1)//check mate
                {
                    self.mygame.resultText= "Player Wins";

                    return true;
                }
                if(legal==2) //stalemate
                {
                    self.mygame.resultText= "Stalemate";

                    return true;
                }

                // Three checks by the player's colour win for the player; the counts are read from
                // whiteChecks and blackChecks.
                if((self.mygame.whiteChecks==3)&&(self.mygame.playerColor.equals("White")))
                {
                    self.mygame.resultText= "Player Wins";

                    return true;
                }
                if((self.mygame.blackChecks==3)&&(self.mygame.playerColor.equals("Black")))
                {
                    self.mygame.resultText= "Player Wins";

                    return true;
                }

            }else
            if(self.mygame.ratingType.equals("Loser's"))
            {
                // loop selects the colour's code range: pieces with codes above loop and below
                // loop + 6 are counted, so kings (6 and 12) are left out.
                int loop = 0;
                if(self.mygame.playerColor.equals("Black"))
                    loop = 6;

                // For example, White with only a king left gives totalPlayer 0, which wins for the
                // player in this variant.
                int totalPlayer = 0;

                for(int i = 0;i<64;i++)
                    if((self.mygame.board[i]>0) && (self.mygame.board[i]>loop) && (self.mygame.board[i]<loop+6))
                        totalPlayer++;
                if(totalPlayer==0)
                {
                    self.mygame.resultText = "Player Wins";

                    return true;
                }

                // The second count is the opponent's pieces; none left gives the opponent-wins
                // text.
                loop = 0;
                if(self.mygame.playerColor.equals("White"))
                    loop = 6;

                int totalOpponent = 0;
                for(int i = 0;i<64;i++)
                    if((self.mygame.board[i]>0) && (self.mygame.board[i]>loop) && (self.mygame.board[i]<loop+6))
                        totalOpponent++;


                if(totalOpponent==0)
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText = "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";

                    return true;
                }

                // With no legal moves, mate or stalemate, the result here is a win for the
                // opponent.
                int legal=this.checkLegalMovesResult();
                if((legal==1)||(legal==2))
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText = "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";

                    return true;
                }

            }
            else
            if(self.mygame.ratingType.equals("Giveaway"))
            {
                // Giveaway counts with loop + 7, so kings are included: codes 1 to 6 for White or
                // 7 to 12 for Black.
                int loop = 0;
                if(self.mygame.playerColor.equals("Black"))
                    loop = 6;

                int totalPlayer = 0;

                // No pieces of the player's colour means the player wins.
                for(int i = 0;i<64;i++)
                    if((self.mygame.board[i]>0) && (self.mygame.board[i]>loop) && (self.mygame.board[i]<loop+7))
                        totalPlayer++;
                if(totalPlayer==0)
                {
                    self.mygame.resultText = "Player Wins";

                    return true;

                }

                // No pieces of the opponent's colour gives the opponent-wins text.
                loop = 0;
                if(self.mygame.playerColor.equals("White"))
                    loop = 6;

                int totalOpponent = 0;
                for(int i = 0;i<64;i++)
                    if((self.mygame.board[i]>0) && (self.mygame.board[i]>loop) && (self.mygame.board[i]<loop+7))
                        totalOpponent++;


                if(totalOpponent==0)
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText = "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";


                    return true;
                }



                // Insufficient material is checked only after both counts are non-zero.
                if(this.mygame.checkForInsufficientDraw())
                {
                    self.mygame.resultText= "Draw/Material";

                    return true;
                }

                // A generated entry with both ends set counts as an available move; with none, the
                // opponent-wins text is set.
                boolean playerHasMove = false;
                for(int j = 1;j<=self.mygame.genMovesTop;j++)
                    if((self.mygame.genMovesFrom[j]!=-1) && (self.mygame.genMovesTo[j]!=-1) )
                        playerHasMove=true;

                if(playerHasMove == false)
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText = "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";

                    return true;
                }

            }
            else
            if(self.mygame.ratingType.equals("Crazyhouse"))
            {
                // Crazyhouse is judged only on mate and stalemate before the shared draw checks.
                int legal=this.checkLegalMovesResult();

                if(legal==1)//check mate
                {
                    self.mygame.resultText= "Player Wins";

                    return true;
                }
                if(legal==2) //stalemate
                {
                    self.mygame.resultText= "Stalemate";

                    return true;
                }


            }
            else
            if(self.mygame.ratingType.equals("Chess"))
            {
                // Plain chess adds the insufficient-material draw to mate and stalemate.
                int legal=this.checkLegalMovesResult();

                if(legal==1)//check mate
                {
                    self.mygame.resultText= "Player Wins";

                    return true;
                }
                if(legal==2) //stalemate
                {
                    self.mygame.resultText= "Stalemate";

                    return true;
                }


                // Material is checked only after checkLegalMovesResult found the side still has
                // moves.
                if(this.mygame.checkForInsufficientDraw())
                {
                    self.mygame.resultText= "Draw/Material";

                    return true;
                }

            }

            // These draw checks run for every ratingType, including unrecognised ones, once no
            // variant rule has ended the game.
            if(self.mygame.checkForRepDrawResult())
            {
                self.mygame.resultText= "Draw/Rep";

                return true;
            }

            // Only a counter of exactly 100 ends the game here.
            if(self.mygame.fiftyMoveCounter == 100)
            {
                self.mygame.resultText= "Draw/50";

                return true;
            }
        }
        else
        {
            // From the opponent's side, flag is the player's king (6 when the player is White, 12
            // when Black) and flag2 the opponent's.
            if(self.mygame.ratingType.equals("Atomic"))
            {
                // Each square matches at most one branch of the else-if chain, so both flags can
                // still be set in one pass.
                for(int i = 0;i<64;i++)
                {
                    if((self.mygame.board[i]==6)&&(self.mygame.playerColor.equals("White")))
                        flag = 1;
                    else if((self.mygame.board[i]==12)&&(self.mygame.playerColor.equals("Black")))
                        flag = 1;
                    else if((self.mygame.board[i]==12)&&(self.mygame.playerColor.equals("White")))
                        flag2 = 1;
                    else if((self.mygame.board[i]==6)&&(self.mygame.playerColor.equals("Black")))
                        flag2 = 1;



                }
                // Losing the player's king gives the opponent-wins text; losing the opponent's
                // king gives "Player Wins".
                if(flag==0)
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText= "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";

                    return true;
                }
                if(flag2==0)
                {



                    self.mygame.resultText= "Player Wins";


                    return true;
                }

            }
            else
            if(self.mygame.ratingType.equals("Three Checks"))
            {
                // From the opponent's side, mate is a win for the opponent.
                int legal=this.checkLegalMovesResult();

                if(legal==1)//check mate
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText= "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";

                    return true;
                }
                if(legal==2) //stalemate
                {
                    self.mygame.resultText= "Stalemate";

                    return true;
                }

                // Three checks by the opponent's colour give the opponent-wins text.
                if((self.mygame.whiteChecks==3)&&(self.mygame.playerColor.equals("Black")))
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText= "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";


                    return true;
                }
                if((self.mygame.blackChecks==3)&&(self.mygame.playerColor.equals("White")))
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText= "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";


                    return true;
                }

            }else
            if(self.mygame.ratingType.equals("Loser's"))
            {
                // The colour ranges swap: loop starts at the opponent's colour, so the first count
                // is the opponent's non-king pieces.
                int loop = 0;
                if(self.mygame.playerColor.equals("White"))
                    loop = 6;

                int totalPlayer = 0;

                // The counting rule matches the first branch: codes above loop and below loop + 6.
                for(int i = 0;i<64;i++)
                    if((self.mygame.board[i]>0) && (self.mygame.board[i]>loop) && (self.mygame.board[i]<loop+6))
                        totalPlayer++;
                if(totalPlayer==0)
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText = "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";

                    return true;
                }

                // The second count is the player's non-king pieces; none left means the player
                // wins.
                loop = 0;
                if(self.mygame.playerColor.equals("Black"))
                    loop = 6;

                int totalOpponent = 0;
                for(int i = 0;i<64;i++)
                    if((self.mygame.board[i]>0) && (self.mygame.board[i]>loop) && (self.mygame.board[i]<loop+6))
                        totalOpponent++;


                if(totalOpponent==0)
                {
                    self.mygame.resultText = "Player Wins";

                    return true;
                }

                // Here a side with no legal moves, mate or stalemate, means the player wins.
                int legal=this.checkLegalMovesResult();
                if((legal==1)||(legal==2))
                {
                    self.mygame.resultText = "Player Wins";

                    return true;
                }

            }
            else
            if(self.mygame.ratingType.equals("Giveaway"))
            {
                // As in the first branch, loop + 7 includes the kings, and the opponent's colour
                // is counted first.
                int loop = 0;
                if(self.mygame.playerColor.equals("White"))
                    loop = 6;

                int totalPlayer = 0;

                for(int i = 0;i<64;i++)
                    if((self.mygame.board[i]>0) && (self.mygame.board[i]>loop) && (self.mygame.board[i]<loop+7))
                        totalPlayer++;
                if(totalPlayer==0)
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText = "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";

                    return true;

                }

                // Then the player's colour; none left gives "Player Wins".
                loop = 0;
                if(self.mygame.playerColor.equals("Black"))
                    loop = 6;

                int totalOpponent = 0;
                for(int i = 0;i<64;i++)
                    if((self.mygame.board[i]>0) && (self.mygame.board[i]>loop) && (self.mygame.board[i]<loop+7))
                        totalOpponent++;


                if(totalOpponent==0)
                {
                    self.mygame.resultText = "Player Wins";

                    return true;
                }



                // Insufficient material yields "Draw/Material" from either side.
                if(this.mygame.checkForInsufficientDraw())
                {
                    self.mygame.resultText= "Draw/Material";

                    return true;
                }

                // With no generated moves left, the player wins.
                boolean playerHasMove = false;
                for(int j = 1;j<=self.mygame.genMovesTop;j++)
                    if((self.mygame.genMovesFrom[j]!=-1) && (self.mygame.genMovesTo[j]!=-1) )
                        playerHasMove=true;

                if(playerHasMove == false)
                {
                    self.mygame.resultText = "Player Wins";

                    return true;
                }

            }
            else
            if(self.mygame.ratingType.equals("Crazyhouse"))
            {
                // From the opponent's side, Crazyhouse mate goes to the opponent.
                int legal=this.checkLegalMovesResult();

                if(legal==1)//check mate
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText= "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";


                    return true;
                }
                if(legal==2) //stalemate
                {
                    self.mygame.resultText= "Stalemate";

                    return true;
                }


            }
            else
            if(self.mygame.ratingType.equals("Chess"))
            {
                // From the opponent's side, chess mate goes to the opponent; stalemate and
                // material draws read the same as in the first branch.
                int legal=this.checkLegalMovesResult();

                if(legal==1)//check mate
                {

                    if(self.mySettings.enginePlay == true)
                        self.mygame.resultText= "Pulsar Wins";
                    else
                        self.mygame.resultText= "Player2 Wins";


                    return true;
                }
                if(legal==2) //stalemate
                {
                    self.mygame.resultText= "Stalemate";

                    return true;
                }


                if(this.mygame.checkForInsufficientDraw())
                {
                    self.mygame.resultText= "Draw/Material";

                    return true;
                }

            }

            // The shared draw checks repeat for the opponent's side.
            if(self.mygame.checkForRepDrawResult())
            {
                self.mygame.resultText= "Draw/Rep";

                return true;
            }

            // The fifty-move check needs the counter at exactly 100, as in the first branch.
            if(self.mygame.fiftyMoveCounter == 100)
            {
                self.mygame.resultText= "Draw/50";

                return true;
            }
        }



        // Reached only when no rule above finished the game; resultText is left untouched.
        return false;
    }

    /**
     * Any generated move with both ends set means the game goes on (0). Otherwise the side's king
     * is located and passed to incheck: 1 from incheck gives mate, any other value gives
     * stalemate.
     */
    int checkLegalMovesResult()
    {// 0 = normal 1 = check mate 2 = stalemate

        // Entries with -1 at either end are not counted as moves.
        for(int i = 1;i<=self.mygame.genMovesTop;i++)
            if(	self.mygame.genMovesFrom[i] != -1 && self.mygame.genMovesTo[i] != -1 )
                return 0;


        // An even moveTop looks for code 6 and an odd one for code 12.
        int checkKing = 6;
        if(self.mygame.moveTop%2==1)
            checkKing = 12;

        int kingSquare = -1;
        for(int i =0;i<64;i++)
        {
            if(self.mygame.board[i]==checkKing)
            {
                // The king's square is passed to incheck one-based: board index 4 is sent as 5.
                kingSquare = i+1;
                break;
            }
        }

        // Without that king on the board the result is 0, so the game is not ended here.
        if(kingSquare==-1)//no king found
            return 0;

        // incheck receives a copy of the board rather than mygame.board itself.
        int[] copyBoard2 = new int[64];

        for(int co= 0; co<64;co++)
            copyBoard2[co] = self.mygame.board[co];


        // incheck is called with the player's colour and the copied board.
        if(self.mygame.incheck(kingSquare,copyBoard2,self.mygame.playerColor)==1)
            return 1;
        else return 2;

    }

    /**
     * Loads the game at pgnEntry from myFile by replaying each of its moves through sendMove. It
     * then stores a copy of the resulting move lists in pgnMoveList and pgnReverseMoveList.
     */
    void loadPgnGame()
    {
        // The stored copies are cleared first, so a game with no moves leaves them empty.
        self.mygame.pgnMoveList.clear();
        self.mygame.pgnReverseMoveList.clear();

        // p and the repeated gameList lookups below refer to the same game entry.
        PgnGameClass p = self.mygame.myFile.gameList.get(self.mygame.pgnEntry);

        // getFrom and getTo supply board indices that go straight to sendMove, so they must use
        // the same 0 to 63 numbering as detectSquareClicked.
        for(int i=0;i<p.moveTop;i++){
            int f = self.mygame.myFile.gameList.get(self.mygame.pgnEntry).getFrom(i);
            int t = self.mygame.myFile.gameList.get(self.mygame.pgnEntry).getTo(i);
            // A promotion value not listed below leaves the move without a suffix.
            int prom = p.promotion[i];

            String promotionLetter = "";
            // Promotion codes of either colour map to one letter, as the promotion chooser sends
            // it: 5/11 Q, 4/10 R, 3/9 B, 2/8 N. Any other value means no suffix.
            if((prom==5)||(prom==11))
                promotionLetter = "Q";
            if((prom==4)||(prom==10))
                promotionLetter = "R";
            if((prom==3)||(prom==9))
                promotionLetter = "B";
            if((prom==2)||(prom==8))
                promotionLetter = "N";

            // The flag skips the position rebuild in sendMove and silences playSound for each
            // replayed move.
            self.dontReloadMoves = true;

            // Each replayed move still regenerates moves and runs the result checks, so a finished
            // game can set resultText while loading.
            this.sendMove(f,t,promotionLetter);

            // The flag is cleared after each move, so a move sent later from a tap rebuilds and
            // plays sounds normally.
            self.dontReloadMoves = false;
        }

        // The copy is taken from moveList after replay, so it holds exactly what sendMove
        // recorded.
        if(p.moveTop>0) //keep a copy of the loaded game's moves
        {
            self.mygame.pgnMoveList.clear();
            self.mygame.pgnReverseMoveList.clear();

            for(int i=0;i<self.mygame.moveList.size();i++) {
                self.mygame.pgnMoveList.add(self.mygame.moveList.get(i));
                // The reverse list is copied only up to its own length, so a shorter reverse list
                // cannot raise an index error here.
                if(i<self.mygame.reverseMoveList.size())
                    self.mygame.pgnReverseMoveList.add(self.mygame.reverseMoveList.get(i));
            }

        }

    }


    /**
     * Plays the "move", "gamestart" or "gameend" sound, one at a time. A request made while
     * another sound plays is retried every 100 ms until mp is free. Any other type string plays
     * nothing.
     */
    void playSound(final String type)
    {
        // Nothing plays while a PGN game is being replayed.
        if(this.dontReloadMoves == true)
            return;

        if(mp!=null) {

            // a sound is still playing, try again shortly
            Handler handler = new Handler();
            // The no-argument Handler posts to the calling thread's looper, so the retry runs on
            // that same thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Errors from the retried call are swallowed.
                        playSound(type);
                    } catch (Exception e)
                    {

                    }
                }
            }, 100);

            // Returning here keeps a second MediaPlayer from being created while one is held in
            // mp.
            return;
        }

        // Any failure while creating or starting the player is swallowed, so a missing sound never
        // stops a move.
        try {

            // Each sound starts and then schedules its release 100 ms after its duration; the
            // release clears mp, which lets queued requests play.
            if(type.equals("move")) {
                mp = MediaPlayer.create(MainActivity.getAppActivity(), R.raw.move_hit_hurt);

                // The duration is read before start so the release delay covers the whole sound.
                int delay = mp.getDuration()+100;

                // Playback begins only after mp is set, so a request arriving now waits for the
                // release below.
                mp.start();

                // The release runs on the same looper as the retries, so mp is cleared before any
                // queued retry sees it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            // Errors during release are swallowed; mp is set to null only if
                            // release returns normally.
                            mp.release();
                            mp = null;
                        } catch (Exception e)
                        {

                        }
                    }
                }, delay);


            }else if(type.equals("gamestart")) {
                // The game-start sound follows the same create, start and delayed-release pattern.
                mp = MediaPlayer.create(MainActivity.getAppActivity(), R.raw.ios_game_start);

                int delay = mp.getDuration()+100;

                mp.start();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            mp.release();
                            mp = null;
                        } catch (Exception e)
                        {

                        }
                    }
                }, delay);


            }else if(type.equals("gameend")) {
                // The game-end sound, used by sendMove when a result was found, follows the same
                // pattern.
                mp = MediaPlayer.create(MainActivity.getAppActivity(), R.raw.ios_game_end);

                int delay = mp.getDuration()+100;

                mp.start();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            mp.release();
                            mp = null;
                        } catch (Exception e)
                        {

                        }
                    }
                }, delay);


            }
        }catch (Exception e)
        {

        }
    }


}
