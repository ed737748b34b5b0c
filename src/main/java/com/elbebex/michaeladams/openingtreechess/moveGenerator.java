/*
 * Generates pseudo-moves on a 64-square int board where 0 is empty, 1–6 are one side and 7–12 the
 * other. Each generator scans every square for pieceType, walks that piece's offsets, and appends
 * each reachable empty or opposing square through addMove into the parallel fromMove/toMove
 * arrays. mnum enters as the next free slot and the new count is returned, so calls can be chained
 * into one list. Columns are index % 8, and every step tests them so that no move wraps from one
 * edge to the other. Whether a move leaves its own king in check is not tested.
 */
package com.elbebex.michaeladams.openingtreechess;

class moveGenerator {

    int generatePawnMoves(int[] fromMove, int[] toMove, int[] theBoard, int mnum, int pieceColor, int pieceType, int isFlipped){

        int y;
        boolean enPassant;


        for(y=0;y<64;y++) {
            if (theBoard[y] == pieceType) {
                // Side 1 with isFlipped 0, or side 0 with isFlipped 1, advances toward higher
                // indices; every other case takes the else branch and advances toward lower ones.
                if(pieceColor==1&&isFlipped==0||pieceColor==0&&isFlipped==1) {

                    // The double step is allowed only from the second row (8–15) with both squares
                    // ahead empty; e.g. y=12 adds 12→28 when 20 and 28 are 0.
                    if (y > 7 && y < 16 && theBoard[y + 8] == 0) {
                        if (theBoard[y + 16] == 0) mnum = addMove(y, y + 16, fromMove, toMove, mnum);
                    }

                    if (theBoard[y + 8] == 0) mnum = addMove(y, y + 8, fromMove, toMove, mnum);
                    // +9 heads toward the next column and is barred from column 7; +7 heads toward
                    // the previous column and is barred from column 0. An empty target is skipped
                    // because theBoard > 0 is required.
                    if (y % 8 != 7 && y + 9 < 64 && theBoard[y + 9] > 0 && !compare(theBoard[y + 9], pieceColor))
                        mnum = addMove(y, y + 9, fromMove, toMove, mnum);
                    if (y % 8 != 0 && theBoard[y + 7] > 0 && !compare(theBoard[y + 7], pieceColor))

                        mnum = addMove(y, y + 7, fromMove, toMove, mnum);


                    // A diagonal onto an empty square is accepted from indices 32 to 39 when an
                    // opposing pawn (1 or 7) stands beside it on that side: +9 pairs with y+1, +7
                    // with y-1. Diagonals never cross the board's edge (column 7 for +9, column 0
                    // for +7).
                    if (y % 8 != 7 && y + 9 < 64 && theBoard[y + 9] == 0 && (y > 31 && y < 40)) {
                        enPassant = !compare(theBoard[y + 1], pieceColor) && (theBoard[y + 1] == 1 || theBoard[y + 1] == 7);

                        if (enPassant) mnum = addMove(y, y + 9, fromMove, toMove, mnum);

                    }
                    if (y % 8 != 0 && theBoard[y + 7] == 0 && (y > 31 && y < 40)) {
                        enPassant = !compare(theBoard[y - 1], pieceColor) && (theBoard[y - 1] == 1 || theBoard[y - 1] == 7);

                        if (enPassant) mnum = addMove(y, y + 7, fromMove, toMove, mnum);

                    }


                }

                else{

                    // Mirror of the upward branch: the double step is allowed only from 48–55, and
                    // captures go to -9 (barred from column 0) and -7 (barred from column 7).
                    if(y>47&&y<56&&theBoard[y-8]==0){
                        if(theBoard[y-16]==0)mnum = addMove(y,y-16,fromMove,toMove,mnum);
                    }

                    if(theBoard[y-8]==0)mnum = addMove(y,y-8,fromMove,toMove,mnum);
                    if(y%8!=0&&y-9>=0&&theBoard[y-9]>0&&!compare(theBoard[y-9],pieceColor))mnum = addMove(y,y-9,fromMove,toMove,mnum);
                    if(y%8!=7&&theBoard[y-7]>0&&!compare(theBoard[y-7],pieceColor))mnum = addMove(y,y-7,fromMove,toMove,mnum);

                    // Same diagonal-onto-empty rule for indices 24–31: -9 pairs with the neighbour
                    // at y-1 and -7 with y+1, and no record of the previous move is consulted.
                    // Example: y=27 adds 27→18 when 18 is empty and an opposing pawn stands on 26.
                    if(y%8!=0&&y-9>=0&&theBoard[y-9]==0&&(y>23&&y<32)){
                        enPassant = !compare(theBoard[y-1],pieceColor)&&(theBoard[y-1]==1||theBoard[y-1]==7);

                        if(enPassant)mnum = addMove(y,y-9,fromMove,toMove,mnum);

                    }

                    if(y%8!=7&&theBoard[y-7]==0&&(y>23&&y<32)){
                        enPassant = !compare(theBoard[y+1],pieceColor)&&(theBoard[y+1]==1||theBoard[y+1]==7);

                        if(enPassant)mnum = addMove(y,y-7,fromMove,toMove,mnum);

                    }


                }
            }



        }

        return mnum;
    }

    /**
     * Slides along the four diagonals (+9, +7, -7, -9) for up to seven steps, stopping at the edge
     * or at the first occupied square, which is added only if it holds an opposing piece.
     */
    int generateBishopMoves(int[] fromMove, int[] toMove, int[] theBoard, int mnum, int pieceColor, int pieceType){

        int currentIndex;
        int m, y;


        for(y=0;y<64;y++) {

            if (theBoard[y] == pieceType) {

                for(m=1;m<8;m++){
                    currentIndex = y+m*9;
                    if(currentIndex>63) break;
                    // If the previous square on the ray was in column 7, this step has wrapped.
                    // Example: y=7 gives 16 at m=1, and (16-9)%8=7, so the ray ends with nothing
                    // added.
                    if(((currentIndex-9)%8)==7) break;
                    if(theBoard[currentIndex]==0) mnum = addMove(y,currentIndex,fromMove,toMove,mnum);
                    else {
                        if (!compare(theBoard[currentIndex], pieceColor))
                            mnum = addMove(y, currentIndex, fromMove, toMove, mnum);
                        break;
                    }
                }


                for(m=1;m<8;m++){
                    currentIndex = y+m*7;
                    if(currentIndex>63) break;
                    // Same wrap test for +7 against column 0: y=8 gives 15, and (15-7)%8=0, so it
                    // stops.
                    if(((currentIndex-7)%8)==0) break;
                    if(theBoard[currentIndex]==0) mnum = addMove(y,currentIndex,fromMove,toMove,mnum);
                    else {
                        if (!compare(theBoard[currentIndex], pieceColor))
                            mnum = addMove(y, currentIndex, fromMove, toMove, mnum);
                        break;
                    }
                }


                for(m=1;m<8;m++){
                    currentIndex = y+m*-7;
                    if(currentIndex<0) break;
                    // A step of -7 moves toward the next column, so the previous square must not
                    // be in column 7: y=15 gives 8, and (8+7)%8=7, so it stops.
                    if(((currentIndex+7)%8)==7) break;
                    if(theBoard[currentIndex]==0) mnum = addMove(y,currentIndex,fromMove,toMove,mnum);
                    else {
                        if (!compare(theBoard[currentIndex], pieceColor))
                            mnum = addMove(y, currentIndex, fromMove, toMove, mnum);
                        break;
                    }
                }


                for(m=1;m<8;m++){
                    currentIndex = y+m*-9;
                    if(currentIndex<0) break;
                    // -9 wraps when the previous square was in column 0: y=16 gives 7, and
                    // (7+9)%8=0.
                    if(((currentIndex+9)%8)==0) break;
                    if(theBoard[currentIndex]==0) mnum = addMove(y,currentIndex,fromMove,toMove,mnum);
                    else {
                        if (!compare(theBoard[currentIndex], pieceColor))
                            mnum = addMove(y, currentIndex, fromMove, toMove, mnum);
                        break;
                    }
                }




            }

        }

        return mnum;
    }

    /**
     * Same stop rule as bishops; ±8 need only the 0–63 bound, while ±1 also need an edge test.
     */
    int generateRookMoves(int[] fromMove, int[] toMove, int[] theBoard, int mnum, int pieceColor, int pieceType){

        int currentIndex;
        int m, y;


        for(y=0;y<64;y++) {

            if (theBoard[y] == pieceType) {

                for(m=1;m<8;m++){
                    currentIndex = y+m*8;
                    if(currentIndex>63) break;
                    if(theBoard[currentIndex]==0) mnum = addMove(y,currentIndex,fromMove,toMove,mnum);
                    else {
                        if (!compare(theBoard[currentIndex], pieceColor))
                            mnum = addMove(y, currentIndex, fromMove, toMove, mnum);
                        break;
                    }
                }


                for(m=1;m<8;m++){
                    currentIndex = y+m;
                    if(currentIndex>63) break;
                    // A step of +1 from column 7 would land on the next row, so the ray ends once
                    // the previous square was in column 7.
                    if(((currentIndex-1)%8)==7) break;
                    if(theBoard[currentIndex]==0) mnum = addMove(y,currentIndex,fromMove,toMove,mnum);
                    else {
                        if (!compare(theBoard[currentIndex], pieceColor))
                            mnum = addMove(y, currentIndex, fromMove, toMove, mnum);
                        break;
                    }
                }


                for(m=1;m<8;m++){
                    currentIndex = y+m*-8;
                    if(currentIndex<0) break;
                    if(theBoard[currentIndex]==0) mnum = addMove(y,currentIndex,fromMove,toMove,mnum);
                    else {
                        if (!compare(theBoard[currentIndex], pieceColor))
                            mnum = addMove(y, currentIndex, fromMove, toMove, mnum);
                        break;
                    }
                }


                for(m=1;m<8;m++){
                    currentIndex = y-m;
                    if(currentIndex<0) break;
                    // y-(m-1) is the previous square; if it lies in column 0, the step to y-m has
                    // wrapped. Example: y=8 stops at m=1 without adding 7.
                    if((y-(m-1))%8==0) break;
                    if(theBoard[currentIndex]==0) mnum = addMove(y,currentIndex,fromMove,toMove,mnum);
                    else {
                        if (!compare(theBoard[currentIndex], pieceColor))
                            mnum = addMove(y, currentIndex, fromMove, toMove, mnum);
                        break;
                    }
                }




            }

        }

        return mnum;
    }

    /**
     * Tries the offsets ±6, ±10, ±15 and ±17 and drops any whose target column shows a wrap: ±6
     * and ±10 shift two columns, so two edge columns are excluded, while ±15 and ±17 shift one
     * column, so one is excluded.
     */
    int generateKnightMoves(int[] fromMove, int[] toMove, int[] theBoard, int mnum, int pieceColor, int pieceType){

        int currentIndex;

        for(currentIndex=0;currentIndex<64;currentIndex++) {

            if (theBoard[currentIndex] == pieceType) {

                // Example: a knight on 7 (column 7) gives 17, which is in column 1 and is rejected
                // as a wrap.
                if(currentIndex+10<=63&&(currentIndex+10)%8!=0&&(currentIndex+10)%8!=1){
                    if(theBoard[currentIndex+10]!=0){
                        if(!compare(theBoard[currentIndex+10], pieceColor)) mnum = addMove(currentIndex, currentIndex+10, fromMove, toMove, mnum);
                    }
                    else mnum = addMove(currentIndex, currentIndex+10, fromMove, toMove, mnum);
                }


                if(currentIndex+17<=63&&(currentIndex+17)%8!=0){
                    if(theBoard[currentIndex+17]!=0){
                        if(!compare(theBoard[currentIndex+17], pieceColor)) mnum = addMove(currentIndex, currentIndex+17, fromMove, toMove, mnum);
                    }
                    else mnum = addMove(currentIndex, currentIndex+17, fromMove, toMove, mnum);
                }


                if(currentIndex+6<=63&&(currentIndex+6)%8!=7&&(currentIndex+6)%8!=6){
                    if(theBoard[currentIndex+6]!=0){
                        if(!compare(theBoard[currentIndex+6], pieceColor))mnum = addMove(currentIndex, currentIndex+6, fromMove, toMove, mnum) ;
                    }
                    else mnum = addMove(currentIndex, currentIndex+6, fromMove, toMove, mnum);
                }


                if(currentIndex+15<=63&&(currentIndex+15)%8!=7){
                    if(theBoard[currentIndex+15]!=0){
                        if(!compare(theBoard[currentIndex+15], pieceColor))mnum = addMove(currentIndex, currentIndex+15, fromMove, toMove, mnum) ;
                    }
                    else mnum = addMove(currentIndex, currentIndex+15, fromMove, toMove, mnum);
                }


                if(currentIndex-10>=0&&(currentIndex-10)%8!=6&&(currentIndex-10)%8!=7){
                    if(theBoard[currentIndex-10]!=0){
                        if(!compare(theBoard[currentIndex-10], pieceColor)) mnum = addMove(currentIndex, currentIndex-10, fromMove, toMove, mnum);
                    }
                    else mnum = addMove(currentIndex, currentIndex-10, fromMove, toMove, mnum);
                }


                if(currentIndex-17>=0&&(currentIndex-17)%8!=7){
                    if(theBoard[currentIndex-17]!=0){
                        if(!compare(theBoard[currentIndex-17], pieceColor))mnum = addMove(currentIndex, currentIndex-17, fromMove, toMove, mnum) ;
                    }
                    else mnum = addMove(currentIndex, currentIndex-17, fromMove, toMove, mnum);
                }


                if(currentIndex-6>=0&&(currentIndex-6)%8!=0&&(currentIndex-6)%8!=1){
                    if(theBoard[currentIndex-6]!=0){
                        if(!compare(theBoard[currentIndex-6], pieceColor))mnum = addMove(currentIndex, currentIndex-6, fromMove, toMove, mnum) ;
                    }
                    else mnum = addMove(currentIndex, currentIndex-6, fromMove, toMove, mnum);
                }


                if(currentIndex-15>=0&&(currentIndex-15)%8!=0){
                    if(theBoard[currentIndex-15]!=0){
                        if(!compare(theBoard[currentIndex-15], pieceColor))mnum = addMove(currentIndex, currentIndex-15, fromMove, toMove, mnum) ;
                    }
                    else mnum = addMove(currentIndex, currentIndex-15, fromMove, toMove, mnum);
                }

            }

        }

        return mnum;
    }

    /**
     * Writes the pair at slot mnum and returns mnum+1; the arrays need room for every move in a
     * chain of calls.
     */
    int addMove(int from, int to, int[] fromMoves, int[] toMoves, int mnum){

        fromMoves[mnum] = from;
        toMoves[mnum] = to;
        mnum+=1;

        return mnum;
    }

    /**
     * True when piece belongs to side isWhite: 1 means codes below 7, and any other value means
     * codes above 6. An empty square (0) counts as side 1's, so callers test for emptiness
     * separately.
     */
    boolean compare(int piece, int isWhite){
        boolean result=false;
        if(isWhite==1)result = piece<7;
        else result = piece>6;
        return result;
    }


}
