/*
 * Turns squares written in coordinate notation into board column and row numbers: getxmove reads
 * the file letter at pos and getymove reads the rank digit after it.
 */
package com.elbebex.michaeladams.openingtreechess;

class moveToCordinates {

    int getxmove(String move, int pos, int flipped, int whiteon) {

        int num=0;


        // 'X@' at the start marks a drop: P, N, B, R and Q give -1 to -5, shifted by -6 more when
        // whiteon is odd, and any other letter leaves 0.
        if (pos == 0 && move.charAt(1) == '@') {
            if (move.charAt(pos + 0) == 'P') num = -1;
            if (move.charAt(pos + 0) == 'N') num = -2;
            if (move.charAt(pos + 0) == 'B') num = -3;
            if (move.charAt(pos + 0) == 'R') num = -4;
            if (move.charAt(pos + 0) == 'Q') num = -5;
            if (whiteon % 2 == 1) num = num - 6;

        } else {

            // Files run reversed, from a=7 down to h=0, and flipped==1 turns them into a=0 to h=7;
            // e.g. 'e' is 3, or 4 when flipped.
            if (move.charAt(pos + 0) == 'a') num = 7;
            if (move.charAt(pos + 0) == 'b')num = 6;
            if (move.charAt(pos + 0) == 'c')num = 5;
            if (move.charAt(pos + 0) == 'd')num = 4;
            if (move.charAt(pos + 0) == 'e')num = 3;
            if (move.charAt(pos + 0) == 'f')num = 2;
            if (move.charAt(pos + 0) == 'g')num = 1;
            if (move.charAt(pos + 0) == 'h')num = 0;

            if (flipped == 1) num = 7 - num;
        }

        return num;
    }

    int getymove(String move, int pos) {


        // Ranks '1'–'8' map to 0–7, and anything else yields 0.
        if (move.charAt(pos + 1) == '1') return 0;
        if (move.charAt(pos + 1) == '2') return 1;
        if (move.charAt(pos + 1) == '3') return 2;
        if (move.charAt(pos + 1) == '4') return 3;
        if (move.charAt(pos + 1) == '5') return 4;
        if (move.charAt(pos + 1) == '6') return 5;
        if (move.charAt(pos + 1) == '7') return 6;
        if (move.charAt(pos + 1) == '8') return 7;

        else return 0;
    }

}
