/*
 * Rewrites space-separated coordinate moves such as "e2e4" or "e7e8q" into algebraic notation by
 * replaying them on a private copy of the board. For each move, getPgn finds the from and to
 * indices, builds the text by piece code, updates the board for en passant, castling, promotion or
 * an ordinary move, and adds "+" when OpeningsGameState.incheck reports 1. isPinned briefly plays
 * a rival's move on the same array and then undoes it.
 */
package com.elbebex.michaeladams.openingtreechess;

class pgnWriter {


    String getPgn(String pgnMoveOnly, int flip, int[] boardInit){


        int[] board = new int[64];
        int i,k;

        // Only this copy is moved on; boardInit keeps its contents.
        for(i=0;i<64;i++)board[i]=boardInit[i];

        moveToCordinates m2cord = new moveToCordinates();

        moveGenerator mGen = new moveGenerator();

        String[] moves = pgnMoveOnly.split(" ");

        String pgnOut = "", sub = "";

        String disamb = "";

        int mnum =0,x,y,x2,y2,index,from,to,pieceColor;
        String startMove, endMove;
        int jj,ff,enPassant,castle,prom;


        for(i=0;i<moves.length;i++) {

            try {

                String tm = moves[i];
                // Only the four square characters set the coordinates; a promotion letter is read
                // later from the untruncated moves[i].
                if (tm.length() > 4) tm = tm.substring(0, 4);

                x = m2cord.getxmove(tm, 0, flip, 0);
                y = m2cord.getymove(tm, 0);

                // getxmove has already reversed the column, and the row is reversed here. Example:
                // "e2e4" unflipped gives x=3, y=1, index 11 and to 27.
                if (flip == 1) y = 7 - y;
                index = y * 8 + x;


                x2 = m2cord.getxmove(tm, 2, flip, 0);
                y2 = m2cord.getymove(tm, 2);

                if (flip == 1) y2 = 7 - y2;
                to = y2 * 8 + x2;

                startMove = tm.substring(0,2);
                endMove = tm.substring(2,4);

                sub = "";
                int sub2 = 0;

                enPassant = 0;
                castle = 0;
                prom = 0;

                // Codes 1 and 7 are pawns: a move along the same file is written as its target
                // alone ("e4"), and a change of file as a capture ("exd5").
                if(board[index]==1||board[index]==7) {
                    //pawns
                    if (startMove.charAt(0) == endMove.charAt(0)) {
                        sub = sub + endMove;
                    } else {

                        // A diagonal pawn move onto an empty square is taken as en passant, and
                        // enPassant marks it for the board update below.
                        if (board[to] == 0) {
                            sub = sub + startMove.charAt(0) + "x" + endMove;
                            enPassant = 1;
                        } else sub = sub + startMove.charAt(0) + "x" + endMove;

                    }

                    // Example: "e7e8q" becomes "e8=Q"; a four-character move gets no suffix.
                    if(moves[i].length()==5&&(endMove.charAt(1)=='1'||endMove.charAt(1)=='8')){

                        sub = sub + "=" + moves[i].substring(4,5).toUpperCase();
                        prom=1;

                    }


                } else if(board[index]==6||board[index]==12) {
                    //KINGS

                    if(Math.abs(index-to)==2||Math.abs(to-index)==2){
                        castle=1;
                        // The c-file is column 5 unflipped and 2 flipped, so either value means
                        // queenside.
                        if(x2==2||x2==5){
                            sub = sub + "O-O-O";
                        }
                        else{
                            sub = sub + "O-O";
                        }
                    }
                    else{
                        sub = sub + "K";
                        if(board[to]==0) sub = sub + "";
                        else sub = sub + "x";
                        sub = sub + endMove;
                    }

                } else {

                    // mnum restarts at 0, so the list holds only rivals of this move's piece code.
                    int[] fromMove = new int[150];
                    int[] toMove = new int[150];

                    String letter="";

                    mnum = 0;

                    pieceColor = 0;
                    if (board[index] == 2 || board[index] == 8) {
                        letter = "N";
                        if (board[index] == 2) pieceColor = 1;
                        mnum = mGen.generateKnightMoves(fromMove, toMove, board, mnum, pieceColor, board[index]);
                    }

                    if (board[index] == 3 || board[index] == 9) {
                        letter = "B";
                        if (board[index] == 3) pieceColor = 1;
                        mnum = mGen.generateBishopMoves(fromMove, toMove, board, mnum, pieceColor, board[index]);
                    }

                    if (board[index] == 4 || board[index] == 10) {
                        letter = "R";
                        if (board[index] == 4) pieceColor = 1;
                        mnum = mGen.generateRookMoves(fromMove, toMove, board, mnum, pieceColor, board[index]);
                    }

                    if (board[index] == 5 || board[index] == 11) {
                        if (board[index] == 5) pieceColor = 1;
                        mnum = mGen.generateRookMoves(fromMove, toMove, board, mnum, pieceColor, board[index]);
                        mnum = mGen.generateBishopMoves(fromMove, toMove, board, mnum, pieceColor, board[index]);
                        letter = "Q";
                    }


                    if(board[to]>0) sub2=1;

                    sub = letter;

                    // another piece of the same kind that can legally reach the target needs disambiguation
                    disamb = "";
                    // Each other square that reaches the target without a pin sets disamb: the
                    // rank digit if it shares the moving piece's column, otherwise the file
                    // letter; the last such square decides.
                    for (k = 0; k < mnum; k++) {
                        from = fromMove[k];
                        if (toMove[k] == to&&from!=index) {
                            if (!isPinned(from, to, flip, board)) {
                                if (from % 8 == x) disamb = startMove.substring(1, 2);
                                else disamb = startMove.substring(0, 1);
                            }

                        }
                    }

                    sub = sub + disamb;
                    if (sub2 == 1) sub = sub + "x";
                    sub = sub + endMove;

                }

                if(enPassant==1){
                    // en passant: remove the captured pawn behind the target square
                    board[to] = board[index];
                    board[index] = 0;
                    // The captured pawn sits one row back from the target toward the mover: at
                    // to-8 above index 32, otherwise at to+8.
                    if(to>32)board[to-8]=0;
                    else board[to+8]=0;
                }
                else if(castle>0){
                    board[to] = board[index];
                    board[index] = 0;
                    // The rook comes from column 7 when x2>4, else from column 0, and lands beside
                    // the king on the side it started from. Example: unflipped "e1g1" gives index
                    // 3 and to 1, so the rook moves from 0 to 2.
                    if(x2>4) {
                        ff = board[y2*8+7];
                        board[y2*8+7] = 0;
                        if(index>to)board[to+1]=ff;
                        else board[to-1]=ff;
                    }
                    else{
                        ff = board[y2*8];
                        board[y2*8] = 0;
                        if(index>to)board[to+1]=ff;
                        else board[to-1]=ff;
                    }
                }
                else{
                    // Code 7 adds 6, so q, r, b, n and k give 5, 4, 3, 2 and 6, or 11, 10, 9, 8
                    // and 12.
                    if(prom==1&&(board[index]==1||board[index]==7)) {

                        jj = 0;
                        if (board[index] == 7) {
                            jj = 6;
                        }


                        String pp = moves[i].substring(4,5).toLowerCase();
                        if (pp.equals("q")) board[to] = jj + 5;
                        if (pp.equals("r")) board[to] = jj + 4;
                        if (pp.equals("b")) board[to] = jj + 3;
                        if (pp.equals("n")) board[to] = jj + 2;
                        if (pp.equals("k")) board[to] = jj + 6;
                        board[index] = 0;
                    }
                    else{


                        board[to] = board[index];
                        board[index] = 0;


                    }

                }


                String ty = "Black";
                if(flip==1)ty="White";

                // findKing returns the opposing king's index plus one, or -1, and that value goes
                // to incheck unchanged.
                index = findKing(board[to],board,false);

                if(OpeningsGameState.incheck(index,board,ty)==1) sub = sub + "+";

                sub = sub + " ";
                pgnOut = pgnOut + sub;
                sub = "";

            } catch (Exception e) {
                // One failing token, such as one shorter than four characters, discards all output
                // and returns the input as given.
                return pgnMoveOnly;
            }



        }

        if(pgnOut.equals("")) pgnOut=pgnMoveOnly;
        return pgnOut;
    }

    /**
     * Makes the move on the shared board, asks incheck about the mover's own king, then undoes it.
     * from must be restored before to gets captured back.
     */
    boolean isPinned(int from, int to, int flip, int[] board){
        int captured = board[to];
        boolean pinned=false;
        // The mover's own king is found before the trial move, as an index plus one.
        int kingSquare = findKing(board[from],board,true);


        board[to] = board[from];
        board[from] = 0;
        String ty = "Black";
        if(flip==1)ty="White";
        if(OpeningsGameState.incheck(kingSquare,board,ty)==1) pinned = true;


        board[from]=board[to];
        board[to]=captured;

        return pinned;
    }

    int findKing(int piece, int[] board, boolean switchSides){
        int kingPiece = 6;
        int square=0;

        // by default the opposing king is searched; switchSides searches the piece's own king
        if(piece<=6) kingPiece = 12;
        if(switchSides) {
            if (kingPiece == 6) kingPiece = 12;
            else kingPiece = 6;
        }


        // Returns the first match as index plus one, so square 0 yields 1; -1 means no such king
        // is on the board.
        for(square=0;square<64;square++) if(board[square]==kingPiece) return square+1;

        return -1;
    }






}
