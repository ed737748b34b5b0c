/*
 * Splits PGN text into games, breaks each game's movetext into a list of SAN moves, and replays
 * those moves on the game's 64-square board. For each move it works out the origin square and
 * hands a from/to pair to PgnGameClass.makeCoordinateMove. Calls run in order: spliceIntoGames
 * fills gameList, getMoveListForGameAt fills a game's movesList, and
 * generateCoordinateMovesForGameAt replays that list once, after which the list comes back from
 * cache. The board uses index 0 for a8 through 63 for h1, codes 1 to 6 for white pawn, knight,
 * bishop, rook, queen and king, 7 to 12 for the black pieces and 0 for empty; an even moveTop
 * means white is to move. The label methods read the stored tag lines and switch format on
 * startTag, and getGameEntryForGameAt also leaves the player names in whiteName and blackName.
 */
package com.elbebex.michaeladams.openingtreechess;

import java.io.File;
import java.util.ArrayList;

//---------------------------------------------------------------------------
public class PgnFileClass
{
   /**
    * Prefix that marks the first tag of each game in spliceIntoGames; when it equals "[ECO " the
    * label methods build opening names instead of player and event text.
    */
   String startTag = "";
   /**
    * Games in file order; every index-taking method reads from here, and spliceIntoGames appends
    * without clearing it first.
    */
   ArrayList<PgnGameClass> gameList = new ArrayList<>();
   /**
    * Player names, cut to the label length limit, left by the last getGameEntryForGameAt call;
    * empty when that game had no such tag.
    */
   String whiteName = "";
   String blackName = "";
   /**
    * Same object as this; the methods reach fields and helpers through it.
    */
   PgnFileClass self = this;
   File theFile = null;

   //-----------------------------------------------------------------------
   PgnFileClass()
   {
      // Games are recognised by their Event tag unless startTag is changed before splitting.
      startTag = "[Event ";
   }

   //-----------------------------------------------------------------------
   void spliceIntoGames(String allTheFileData)
   {
      // Walks the text once, character by character, with gameState 0 while hunting for the start
      // tag, 1 while collecting header tags and 2 while collecting movetext. Each character
      // outside a variation is added to buildGame before the state checks run, so every check sees
      // the text read so far, current character included.
      PgnGameClass game = new PgnGameClass();
      String buildGame = "";
      int gameState = 0;
      boolean inComment = false;
      boolean inVariation = false;

      for (int index = 0; index < allTheFileData.length(); index++)
      {
         // Movetext ends at the next '[' outside a comment or variation, which opens the next
         // game's headers, or at the last character of the data. The '[' then falls through and
         // becomes the first character of the fresh buffer, so the next start tag is still
         // recognised; the final character of the data is not part of the stored moves.
         if (gameState == 2 &&
            ((allTheFileData.charAt(index) == '[' && !inComment && !inVariation) || index == allTheFileData.length() - 1))
         {
            game.moves = buildGame;
            self.gameList.add(game);
            buildGame = "";
            gameState = 0;
            // Once the list passes 2500 entries the loop stops, so at most 2501 games are kept and
            // the rest of the text is ignored.
            if (self.gameList.size() > 2500) break;
         }

         char nextChar = allTheFileData.charAt(index);

         // A variation, with its brackets, is left out of the stored movetext.
         if (!inVariation && (nextChar != '(' || inComment)) buildGame = buildGame + nextChar;

         // Braces stay in the stored movetext; getMoveListForGameAt removes comments later. Inside
         // a comment the bracket checks below are skipped, so a '(' or '[' there has no effect.
         if (allTheFileData.charAt(index) == '{') inComment = true;
         if (allTheFileData.charAt(index) == '}') inComment = false;
         if (inComment) continue;

         // A single flag is kept, so the first ')' clears it.
         if (allTheFileData.charAt(index) == '(') inVariation = true;
         if (allTheFileData.charAt(index) == ')') inVariation = false;
         if (inVariation) continue;

         // Between tags, text that does not start with '[' is discarded unless it starts with '1',
         // which is taken as the first move number and switches to movetext. Example: the newline
         // after a closing ']' makes the buffer "\n", which is cleared before the next '['
         // arrives.
         if ((gameState == 0 || gameState == 1) && !buildGame.startsWith("["))
         {
            if (buildGame.startsWith("1"))
            {
               gameState = 2;
            }
            else
            {
               buildGame = "";
            }
         }

         // A new game object is created only when the buffered text begins with startTag, e.g.
         // once "[Event " has been read.
         if (gameState == 0 && buildGame.startsWith(self.startTag))
         {
            game = new PgnGameClass();
            gameState = 1;
         }

         // Each complete tag, from '[' through ']', becomes one entry in game.tags, and the buffer
         // restarts for the next line.
         if (gameState == 1 && allTheFileData.charAt(index) == ']')
         {
            game.tags.add(buildGame);
            buildGame = "";
         }
      }

      // Adds the current game if the loop finished while still in movetext state.
      if (gameState == 2)
      {
         self.gameList.add(game);
      }
   }

   //-----------------------------------------------------------------------
   ArrayList<String> getMoveListForGameAt(int gameIndex)
   {
      // An index outside gameList throws here, as ArrayList.get does.
      PgnGameClass game = self.gameList.get(gameIndex);
      // Once generateCoordinateMovesForGameAt has marked the game parsed, the stored list is
      // returned as is and the text is not scanned again.
      if (game.parsed && game.movesList != null) return game.movesList;

      String buildString = game.moves;
      // Line breaks become spaces and runs of spaces are collapsed, longest pattern first, so a
      // single space separates tokens; the state machine below treats a space as the end of a
      // token. Example: six spaces become two after the five-space pass and one after the
      // two-space pass.
      String clean = buildString.replace("\n\r", " ").replace("\r\n", " ").replace("\n", " ").
         replace("     ", " ").replace("    ", " ").replace("   ", " ").replace("  ", " ");
      buildString = "";

      // commentDepth counts nested braces; moveState is 0 while a move number is expected, 1 while
      // white's move is read and 2 while black's is read; moveNumber is the number expected next.
      int commentDepth = 0;
      int moveState = 0;
      int moveNumber = 1;
      boolean skipRest = false;

      for (int index = 0; index < clean.length(); index++)
      {
         // A '$' annotation outside a comment ends the scan, so moves after it are not listed.
         if (clean.charAt(index) == '$' && commentDepth == 0) break;

         // An opening brace drops any partial token and enters the comment.
         if (clean.charAt(index) == '{')
         {
            buildString = "";
            commentDepth++;
            continue;
         }
         // At the matching closing brace the index steps past it so the '}' is not kept; the
         // character after it is handled in this same pass, and the buffer restarts empty.
         if (clean.charAt(index) == '}')
         {
            commentDepth--;
            if (commentDepth != 0) continue;
            index++;
            buildString = "";
            if (index >= clean.length()) continue;
         }
         if (commentDepth > 0) continue;

         // A space ends black's move: the trimmed token is stored and the next move number is
         // expected. The trim is needed because the space that ended white's move stays at the
         // front of the buffer, e.g. " e5".
         if (clean.charAt(index) == ' ' && moveState == 2)
         {
            if (buildString.length() != 0)
            {
               buildString = buildString.trim();
               game.movesList.add(buildString);
               buildString = "";
               moveState = 0;
            }
            else
            {
               skipRest = true;
            }
         }

         // A space ends white's move. A space with nothing buffered sets skipRest so it is not
         // added, e.g. the space right after "1.".
         if (clean.charAt(index) == ' ' && moveState == 1)
         {
            if (buildString.length() != 0)
            {
               buildString = buildString.trim();
               game.movesList.add(buildString);
               buildString = "";
               moveState = 2;
            }
            else
            {
               skipRest = true;
            }
         }

         // skipRest suppresses only the current character and is cleared for the next one.
         if (!skipRest)
         {
            buildString = buildString + clean.charAt(index);
         }
         else
         {
            skipRest = false;
         }

         // Example: with moveNumber 1, the buffer "1." matches, is dropped, moveNumber becomes 2
         // and white's move is read next.
         if (buildString.equals(moveNumber + ".") && moveState == 0)
         {
            buildString = "";
            moveNumber++;
            moveState = 1;
         }
         // While a number is expected, text that cannot begin it is thrown away: for numbers below
         // 10 any buffer not starting with its digit, for two- and three-digit numbers only once
         // the buffer reaches that length, and any buffer that starts with a space. Example: with
         // moveNumber 12, "1" and "12" are kept and "12." is matched on the next character; "13"
         // would be cleared.
         if (!buildString.startsWith(moveNumber + "") && moveNumber < 10 && moveState == 0)
         {
            buildString = "";
         }
         else if (buildString.startsWith(" ") && moveState == 0)
         {
            buildString = "";
         }
         else if (!buildString.startsWith(moveNumber + "") && moveNumber > 9 && moveNumber < 100 && buildString.length() == 2 && moveState == 0)
         {
            buildString = "";
         }
         else if (!buildString.startsWith(moveNumber + "") && moveNumber > 99 && buildString.length() == 3 && moveState == 0)
         {
            buildString = "";
         }
      }
      return game.movesList;
   }

   //-----------------------------------------------------------------------
   String getPgnData(int gameIndex)
   {
      String outData = "";
      // An index outside the list gives an empty string rather than an exception.
      if (gameIndex < 0 || gameIndex > self.gameList.size() - 1) return outData;

      PgnGameClass game = self.gameList.get(gameIndex);
      // Each tag goes on its own line with any CR or LF removed; a blank line then separates the
      // headers from the movetext, whose line breaks become spaces.
      for (int loop = 0; loop < game.tags.size(); loop++)
      {
         outData += game.tags.get(loop).replace("\n", "").replace("\r", "");
         outData += "\n";
      }
      outData += "\n";
      outData += game.moves.replace("\n\r", " ").replace("\r\n", " ").replace("\n", " ");
      return outData;
   }

   //-----------------------------------------------------------------------
   String getGameEntryForGameAt(int gameIndex, boolean isLong)
   {
      // The names are cleared first so a game without White or Black tags does not keep the
      // previous game's names.
      whiteName = "";
      blackName = "";
      PgnGameClass game = self.gameList.get(gameIndex);
      String label = "";

      // The label is built in tag order, so the output depends on that order: an ECO, White or
      // Result tag replaces the text collected before it.
      for (int loop = 0; loop < game.tags.size(); loop++)
      {
         String theTag = game.tags.get(loop);

         // In ECO mode the label reads code, opening, variation, e.g. ECO, Opening and Variation
         // tags in that order give "C65 Ruy Lopez Berlin".
         if (self.startTag.equals("[ECO "))
         {
            if (theTag.startsWith("[ECO "))
            {
               label = game.stripTag(theTag);
            }
            if (theTag.startsWith("[Opening "))
            {
               label += " ";
               label += game.stripTag(theTag);
            }
            if (theTag.startsWith("[Variation "))
            {
               label += " ";
               label += game.stripTag(theTag);
            }
         }

         else
         {
            // Names are cut to 12 characters for the long entry and 20 for the short one.
            int limit = 12;
            if (!isLong) limit = 20;

            if (theTag.startsWith("[White "))
            {
               label = game.stripTag(theTag);
               if (label.length() > limit) label = label.substring(0, limit);
               whiteName = label;
            }

            if (theTag.startsWith("[Black "))
            {
               String data = game.stripTag(theTag);
               if (data.length() > limit) data = data.substring(0, limit);
               blackName = data;
               label += " - ";
               label += data;
            }

            // At the Result tag the names gathered so far are kept only for the long entry; the
            // short entry becomes the result alone. Any result starting "1/2" is shown as "1/2".
            // Example, long entry: White W and Black B before a "1/2-1/2" result give "W - B 1/2".
            if (theTag.startsWith("[Result "))
            {
               String players = label + " ";
               label = game.stripTag(theTag);
               if (label.startsWith("1/2")) label = "1/2";
               if (isLong)
               {
                  label = players + label;
               }
            }
         }
      }
      return label;
   }

   //-----------------------------------------------------------------------
   String getDetailGameEntryForGameAt(int gameIndex)
   {
      // ECO mode gives the same opening label as getGameEntryForGameAt; otherwise the Event name
      // is followed by " Date: " and the date, provided the Event tag comes first, since it
      // replaces earlier text.
      String label = "";
      PgnGameClass game = self.gameList.get(gameIndex);

      for (int loop = 0; loop < game.tags.size(); loop++)
      {
         String theTag = game.tags.get(loop);

         if (self.startTag.equals("[ECO "))
         {
            if (theTag.startsWith("[ECO "))
            {
               label = game.stripTag(theTag);
            }
            if (theTag.startsWith("[Opening "))
            {
               label = label + " ";
               label = label + game.stripTag(theTag);
            }
            if (theTag.startsWith("[Variation "))
            {
               label = label + " ";
               label = label + game.stripTag(theTag);
            }
         }

         else
         {
            if (theTag.startsWith("[Event "))
            {
               label = game.stripTag(theTag);
            }
            if (theTag.startsWith("[Date "))
            {
               label += " Date: " + game.stripTag(theTag);
            }
         }
      }
      return label;
   }

   //-----------------------------------------------------------------------
   void generateCoordinateMovesForGameAt(int gameIndex, int maxGen)
   {
      PgnGameClass game = self.gameList.get(gameIndex);
      // These checks apply to the stored element; an index out of range already throws on the line
      // above.
      if (game == null) return;
      if (game.movesList == null) return;
      if (game.parsed) return;
      // The game is marked parsed before replay, so it is replayed at most once even if a move
      // fails partway, and getMoveListForGameAt returns the cached list from then on.
      game.parsed = true;

      game.initializeBoard();

      // At most maxGen moves are applied, and replay stops at the first move that cannot be
      // matched or applied.
      for (int loop = 0; loop < game.movesList.size(); loop++)
      {
         if (loop >= maxGen) break;
         if (self.parseMove(game.movesList.get(loop), game) == false) break;
      }
   }

   //-----------------------------------------------------------------------
   String stripEndSymbols(String pgnMove)
   {
      // Check and mate marks are removed wherever they occur, so later code sees "Qxf7" for
      // "Qxf7#".
      pgnMove = pgnMove.replace("+", "");
      pgnMove = pgnMove.replace("#", "");
      return pgnMove;
   }

   //-----------------------------------------------------------------------
   boolean parseMove(String pgnMove, PgnGameClass parent)
   {
      // The loop returns no later than the second character: castling strings are matched whole,
      // and at index 1 the first character decides pawn (lowercase file letter) or piece
      // (uppercase N, B, R, Q, K). A string shorter than two characters, or one starting with
      // anything else, returns false.
      pgnMove = stripEndSymbols(pgnMove);
      String buildMove = "";
      int moveState = 0;
      boolean isPawn = false;
      boolean isPiece = false;

      for (int index = 0; index < pgnMove.length(); index++)
      {
         buildMove += pgnMove.charAt(index);

         if (pgnMove.equals("o-o") || pgnMove.equals("O-O") || pgnMove.equals("0-0"))
         {
            return makeKingSideCastle(parent);
         }

         if (pgnMove.equals("o-o-o") || pgnMove.equals("O-O-O") || pgnMove.equals("0-0-0"))
         {
            return makeQueenSideCastle(parent);
         }

         if (moveState == 0 && index == 1)
         {
            isPawn = isPawnMove(pgnMove.charAt(0), pgnMove.charAt(1));
            if (isPawn) moveState = 1;
         }

         if (moveState == 0 && index == 1)
         {
            isPiece = isPieceMove(pgnMove.charAt(0));
            if (isPiece) moveState = 1;
         }

         if (moveState == 1 && isPawn)
         {
            return makePawnMove(pgnMove, parent);
         }

         if (moveState == 1 && isPiece)
         {
            return makePieceMove(pgnMove, parent);
         }
      }
      return false;
   }

   //-----------------------------------------------------------------------
   boolean makeKingSideCastle(PgnGameClass parent)
   {
      // The side to move comes from moveTop parity: odd means black's king, code 12, on e8 (4);
      // even means white's, code 6, on e1 (60). The king is sent two files right, to g1 (62) or g8
      // (6), as one coordinate move.
      int kingPiece = (parent.moveTop % 2 == 1) ? 12 : 6;

      int fromSquare = -1;
      int toSquare = -1;

      if (kingPiece == 6 && parent.board[60] == 6)
      {
         fromSquare = 60;
         toSquare = 62;
      }

      if (kingPiece == 12 && parent.board[4] == 12)
      {
         fromSquare = 4;
         toSquare = 6;
      }

      // If the king is not on its home square the move fails.
      if (fromSquare <= -1 || toSquare <= -1) return false;
      return parent.makeCoordinateMove(fromSquare, toSquare);
   }

   //-----------------------------------------------------------------------
   boolean makeQueenSideCastle(PgnGameClass parent)
   {
      // Same as the king side, but the king goes two files left, to c1 (58) or c8 (2).
      int kingPiece = (parent.moveTop % 2 == 1) ? 12 : 6;

      int fromSquare = -1;
      int toSquare = -1;

      if (kingPiece == 6 && parent.board[60] == 6)
      {
         fromSquare = 60;
         toSquare = 58;
      }
      if (kingPiece == 12 && parent.board[4] == 12)
      {
         fromSquare = 4;
         toSquare = 2;
      }

      if (fromSquare <= -1 || toSquare <= -1) return false;
      return parent.makeCoordinateMove(fromSquare, toSquare);
   }

   //-----------------------------------------------------------------------
   boolean makePieceMove(String pgnMove, PgnGameClass parent)
   {
      // A filter of -1 means no disambiguation; otherwise fileFilter is a file index 0 to 7 and
      // rankFilter the board row from getRank, where rank 8 is row 0.
      int fileFilter = -1;
      int rankFilter = -1;

      int captureIndex = pgnMove.indexOf("x");
      if (captureIndex != -1)
      {
         // The text before 'x' is the piece letter alone or the letter plus one file or rank.
         // Example: "Nbxd4" gives piece "N", fileFilter 1 and target "d4"; "R1xe5" gives
         // rankFilter 7. A prefix of any other length is passed unchanged, matches no piece letter
         // and fails.
         String pieceString = pgnMove.substring(0, captureIndex);

         if (pieceString.length() == 2)
         {
            pieceString = pgnMove.substring(0, 1);
            char theFilter = pgnMove.charAt(1);
            fileFilter = self.getFile(theFilter);
            if (fileFilter == -1)
            {
               rankFilter = getRank(theFilter);
               if (rankFilter == -1) return false;
            }
         }

         String therest = pgnMove.substring(captureIndex + 1, pgnMove.length());
         return makePieceMove2(pieceString, therest, parent, fileFilter, rankFilter);
      }

      // A plain move such as "Nf3" splits into letter and target square.
      if (pgnMove.length() == 3)
      {
         return makePieceMove2(pgnMove.substring(0, 1), pgnMove.substring(1, pgnMove.length()), parent, fileFilter, rankFilter);
      }

      // Four characters carry one disambiguator, e.g. "Rad1" gives fileFilter 0 and target "d1".
      // Other lengths fail.
      if (pgnMove.length() == 4)
      {
         String pieceString = pgnMove.substring(0, 1);
         String therest = pgnMove.substring(2, pgnMove.length());
         char theFilter = pgnMove.charAt(1);
         fileFilter = getFile(theFilter);
         if (fileFilter == -1)
         {
            rankFilter = getRank(theFilter);
            if (rankFilter == -1) return false;
         }
         return makePieceMove2(pieceString, therest, parent, fileFilter, rankFilter);
      }

      return false;
   }

   //-----------------------------------------------------------------------
   String getPromotionPiece(String pgnMove, PgnGameClass parent)
   {
      // Expects the move to end in "=X", as makePawnMove checks; the letter, in either case, maps
      // to knight 2, bishop 3, rook 4 or queen 5, plus 6 for black.
      int lastPromoteCharIndex = pgnMove.length() - 1;
      int colorOffset = (parent.moveTop % 2 == 1) ? 6 : 0;

      // an unknown promotion letter leaves 0
      int promotePiece = 0;
      if (pgnMove.charAt(lastPromoteCharIndex) == 'Q') promotePiece = colorOffset + 5;
      if (pgnMove.charAt(lastPromoteCharIndex) == 'R') promotePiece = colorOffset + 4;
      if (pgnMove.charAt(lastPromoteCharIndex) == 'B') promotePiece = colorOffset + 3;
      if (pgnMove.charAt(lastPromoteCharIndex) == 'N') promotePiece = colorOffset + 2;

      if (pgnMove.charAt(lastPromoteCharIndex) == 'q') promotePiece = colorOffset + 5;
      if (pgnMove.charAt(lastPromoteCharIndex) == 'r') promotePiece = colorOffset + 4;
      if (pgnMove.charAt(lastPromoteCharIndex) == 'b') promotePiece = colorOffset + 3;
      if (pgnMove.charAt(lastPromoteCharIndex) == 'n') promotePiece = colorOffset + 2;

      // The choice is stored for the current ply in parent.promotion before the move is made, and
      // the two-character suffix is cut off. Example: white "e8=Q" stores 5 and returns "e8";
      // black "fxg1=N" stores 8 and returns "fxg1".
      parent.promotion[parent.moveTop] = promotePiece;
      return pgnMove.substring(0, pgnMove.length() - 2);
   }

   //-----------------------------------------------------------------------
   boolean makePawnMove(String pgnMove, PgnGameClass parent)
   {
      // A promotion suffix is removed first so the rest is parsed like an ordinary pawn move.
      int checkIndex = pgnMove.length();
      if (checkIndex > 2 && pgnMove.charAt(checkIndex - 2) == '=') pgnMove = getPromotionPiece(pgnMove, parent);

      int captureIndex = pgnMove.indexOf("x");

      // Captures split at 'x' into the source file and either a full target square or just a
      // target file.
      if (captureIndex != -1)
      {
         String pieceString = pgnMove.substring(0, captureIndex);
         String therest = pgnMove.substring(captureIndex + 1, pgnMove.length());
         return makePawnCapture(pieceString, therest, parent);
      }

      // Two characters are a push such as "e4"; four are a from-to pair such as "e2e4". Other
      // lengths fail.
      if (pgnMove.length() == 2)
      {
         return makeTwoCharPawnMove(pgnMove, parent);
      }

      if (pgnMove.length() == 4)
      {
         return makeFourCharPawnMove(pgnMove, parent);
      }

      return false;
   }

   //-----------------------------------------------------------------------
   boolean makePawnCapture(String pieceString, String therest, PgnGameClass parent)
   {
      int fromSquare = -1, toSquare = -1;

      // File-to-file form such as "exd": first finds the target square where a pawn on the source
      // file can take an enemy piece, then locates that pawn.
      if (pieceString.length() == 1 && therest.length() == 1)
      {
         char fromFile = pieceString.charAt(0);
         char toFile = therest.charAt(0);
         toSquare = getPawnFileFileCaptureSquare(fromFile, toFile, parent);
         if (toSquare == -1) return false;
         fromSquare = getPawnOnFileCanCaptureOnSquare(fromFile, toSquare, parent);
      }

      // Full form such as "exd5": the target is read directly and a pawn on the source file one
      // diagonal step behind it is looked up. Any other shape, or no matching pawn, fails.
      if (pieceString.length() == 1 && therest.length() == 2)
      {
         char fromFile = pieceString.charAt(0);
         char toFile = therest.charAt(0);
         char toRank = therest.charAt(1);
         toSquare = getSquareFromTwoChars(toFile, toRank);
         fromSquare = getPawnOnFileCanCaptureOnSquare(fromFile, toSquare, parent);
      }

      if (fromSquare == -1 || toSquare == -1) return false;
      return parent.makeCoordinateMove(fromSquare, toSquare);
   }

   //-----------------------------------------------------------------------
   boolean makeTwoCharPawnMove(String pieceString, PgnGameClass parent)
   {
      char fromFile = pieceString.charAt(0);
      char toRank = pieceString.charAt(1);
      int toSquare = getSquareFromTwoChars(fromFile, toRank);
      // toRank - 48 turns the digit character into its rank number, e.g. '4' into 4.
      int fromIndex = getPawnOnFile(fromFile, (toRank - 48), parent);

      // Fails when no own pawn stands one or two squares behind the target.
      if (fromIndex == -1 || toSquare == -1) return false;
      return parent.makeCoordinateMove(fromIndex, toSquare);
   }

   //-----------------------------------------------------------------------
   boolean makeFourCharPawnMove(String pieceString, PgnGameClass parent)
   {
      char fromFile = pieceString.charAt(0);
      char fromRank = pieceString.charAt(1);
      char toFile = pieceString.charAt(2);
      char toRank = pieceString.charAt(3);
      // Both squares are taken as written, with no check that a pawn stands on the first.
      int fromSquare = getSquareFromTwoChars(fromFile, fromRank);
      int toSquare = getSquareFromTwoChars(toFile, toRank);
      if (fromSquare == -1 || toSquare == -1) return false;
      return parent.makeCoordinateMove(fromSquare, toSquare);
   }

   //-----------------------------------------------------------------------
   int getSquareFromTwoChars(char fileChar, char rank)
   {
      // Maps file and rank to an index with rank 8 on row 0: index = (8 - rank) * 8 + file.
      // Example: 'e','4' gives 4 * 8 + 4 = 36; 'a','8' gives 0. An unknown file letter or a rank
      // outside 1 to 8 returns -1.
      int fileTrue = getFile(fileChar);
      int rankTrue = rank - 48;

      if (fileTrue == -1) return fileTrue;
      if (rankTrue < 1 || rankTrue > 8) return -1;
      rankTrue = 8 - rankTrue;
      return rankTrue * 8 + fileTrue;
   }

   //-----------------------------------------------------------------------
   int getPawnOnFile(char fileChar, int rank, PgnGameClass parent)
   {
      // rank is already a number here, not a character. For white the pawn is searched one row and
      // then two rows below the target row, toward rank 1; for black one and then two rows above.
      // Example: white "e4" is row 4, so 44 (e3) and then 52 (e2) are tested for code 1 and the
      // first match wins.
      int fileTrue = getFile(fileChar);
      int rankTrue = rank;
      if (fileTrue == -1) return fileTrue;
      if (rankTrue < 1 || rankTrue > 8) return -1;
      rankTrue = 8 - rankTrue;
      if (parent.moveTop % 2 == 0)
      {
         if (parent.board[(rankTrue + 1) * 8 + fileTrue] == 1) return (rankTrue + 1) * 8 + fileTrue;
         if (parent.board[(rankTrue + 2) * 8 + fileTrue] == 1) return (rankTrue + 2) * 8 + fileTrue;
      }
      else
      {
         if (parent.board[(rankTrue - 1) * 8 + fileTrue] == 7) return (rankTrue - 1) * 8 + fileTrue;
         if (parent.board[(rankTrue - 2) * 8 + fileTrue] == 7) return (rankTrue - 2) * 8 + fileTrue;
      }
      return -1;
   }

   //-----------------------------------------------------------------------
   int getPawnFileFileCaptureSquare(char fromF, char toF, PgnGameClass parent)
   {
      // The two files must be neighbours, otherwise -1.
      int fromFile = getFile(fromF);
      if (fromFile == -1) return fromFile;

      int toFile = getFile(toF);
      if (toFile == -1) return toFile;

      if (fromFile - 1 != toFile && fromFile + 1 != toFile) return -1;

      // White scans the source file from row 6 up to row 0; at each white pawn it tests the square
      // one row up on the target file and returns it if it holds a black piece (code above 6).
      // Example: "exd" with a white pawn on e4 (36) tests d5 (27). Black scans down from row 0 and
      // needs a white piece, codes 1 to 6, one row down. An empty target is never chosen, and the
      // first match in scan order wins.
      if (parent.moveTop % 2 == 0)
      {
         for (int loop = 1; loop < 8; loop++)
         {
            if (parent.board[(7 - loop) * 8 + fromFile] == 1)
            {
               if (parent.board[(6 - loop) * 8 + toFile] > 6) return (6 - loop) * 8 + toFile;
            }
         }
      }
      else
      {
         for (int loop = 0; loop < 7; loop++)
         {
            if (parent.board[loop * 8 + fromFile] == 7)
            {
               if (parent.board[((loop + 1)) * 8 + toFile] <= 0) continue;
               if (parent.board[((loop + 1)) * 8 + toFile] >= 7) continue;
               return ((loop + 1)) * 8 + toFile;
            }
         }
      }
      return -1;
   }

   //-----------------------------------------------------------------------
   int getPawnOnFileCanCaptureOnSquare(char fromF, int squareIndex, PgnGameClass parent)
   {
      // White scans the source file from row 7 upward and returns the first white pawn whose index
      // minus 9 or minus 7 equals the target, one row toward rank 8; black scans from row 0 down
      // using plus 9 or plus 7. The target's contents are not examined here. Example: target d5
      // (27) and a white pawn on e4 (36): 36 - 9 = 27 matches.
      int fromFile = getFile(fromF);
      if (fromFile == -1) return fromFile;

      if (parent.moveTop % 2 == 0)
      {
         for (int loop = 0; loop < 8; loop++)
         {
            int onSquare = (7 - loop) * 8 + fromFile;
            if (parent.board[onSquare] != 1) continue;
            if (onSquare - 9 == squareIndex || onSquare - 7 == squareIndex) return onSquare;
         }
      }
      else
      {
         for (int loop = 0; loop < 8; loop++)
         {
            int onSquare = loop * 8 + fromFile;
            if (parent.board[onSquare] != 7) continue;
            if (onSquare + 9 == squareIndex || onSquare + 7 == squareIndex) return onSquare;
         }
      }
      return -1;
   }

   //-----------------------------------------------------------------------
   boolean makePieceMove2(String pieceString, String therest, PgnGameClass parent, int fileFilter, int rankFilter)
   {
      // Every piece letter reads its target from the first two characters of therest. The queen is
      // tried on diagonals first and then on lines; the king uses the same scans with its own
      // code, so it is found at whatever unblocked distance it stands. A letter other than N, B,
      // R, Q or K leaves fromIndex at -1 and the move fails.
      int toSquare = -1, fromIndex = -1;

      if (pieceString.equals("N"))
      {
         toSquare = getSquareFromTwoChars(therest.charAt(0), therest.charAt(1));
         fromIndex = findKnightThatCanMoveTo(toSquare, parent, fileFilter, rankFilter);
      }

      if (pieceString.equals("B"))
      {
         toSquare = getSquareFromTwoChars(therest.charAt(0), therest.charAt(1));
         fromIndex = findBishopThatCanMoveTo(toSquare, parent, false, false, fileFilter, rankFilter);
      }

      if (pieceString.equals("R"))
      {
         toSquare = getSquareFromTwoChars(therest.charAt(0), therest.charAt(1));
         fromIndex = findRookThatCanMoveTo(toSquare, parent, false, false, fileFilter, rankFilter);
      }

      if (pieceString.equals("Q"))
      {
         toSquare = getSquareFromTwoChars(therest.charAt(0), therest.charAt(1));
         fromIndex = findBishopThatCanMoveTo(toSquare, parent, true, false, fileFilter, rankFilter);
         if (fromIndex == -1)
         {
            fromIndex = findRookThatCanMoveTo(toSquare, parent, true, false, fileFilter, rankFilter);
         }
      }

      if (pieceString.equals("K"))
      {
         toSquare = getSquareFromTwoChars(therest.charAt(0), therest.charAt(1));
         fromIndex = findBishopThatCanMoveTo(toSquare, parent, false, true, fileFilter, rankFilter);
         if (fromIndex == -1)
         {
            fromIndex = findRookThatCanMoveTo(toSquare, parent, false, true, fileFilter, rankFilter);
         }
      }

      // Both squares must lie on the board before the move is applied.
      if (fromIndex <= -1 || toSquare <= -1 || fromIndex >= 64 || toSquare >= 64) return false;
      return parent.makeCoordinateMove(fromIndex, toSquare);
   }

   //-----------------------------------------------------------------------
   int findKnightThatCanMoveTo(int toSquare, PgnGameClass parent, int fileFilter, int rankFilter)
   {
      // The eight knight offsets are tried in a fixed order, and the first own knight that passes
      // the pin test and both filters wins, so the filters decide when two knights can reach the
      // square. An offset is dropped when it would wrap across a board edge: +17 and -15 step one
      // file right and are skipped from file 7, +10 and -6 step two files right and are skipped
      // from files 6 and 7, and the mirror offsets are skipped on the left.
      if (toSquare < 0 || toSquare > 63) return -1;

      // Knight code is 2 for white and 8 for black, chosen by moveTop parity.
      int knightPiece = 2;
      if (parent.moveTop % 2 == 1) knightPiece = 8;

      // +17
      int testSquare = toSquare + 17;
      // Example: target f3 (45, file 5): +17 gives 62 (g1) and +15 gives 60 (e1); -15 and -17 give
      // 30 and 28.
      int currFile = toSquare % 8;
      if (currFile == 7) testSquare = -1;
      if (testSquare < 64 && testSquare >= 0 &&
         parent.board[testSquare] == knightPiece &&
         !inDiscoveredCheck(parent, testSquare, toSquare) &&
         ((testSquare % 8 == fileFilter) || fileFilter == -1) &&
         ((testSquare / 8 == rankFilter) || rankFilter == -1)
         ) return testSquare;

      // +15
      testSquare = toSquare + 15;
      if (currFile == 0) testSquare = -1;
      if (testSquare < 64 && testSquare >= 0 &&
         parent.board[testSquare] == knightPiece &&
         !inDiscoveredCheck(parent, testSquare, toSquare) &&
         ((testSquare % 8 == fileFilter) || fileFilter == -1) &&
         ((testSquare / 8 == rankFilter) || rankFilter == -1)
         ) return testSquare;

      // -15
      testSquare = toSquare - 15;
      if (currFile == 7) testSquare = -1;
      if (testSquare < 64 && testSquare >= 0 &&
         parent.board[testSquare] == knightPiece &&
         !inDiscoveredCheck(parent, testSquare, toSquare) &&
         ((testSquare % 8 == fileFilter) || fileFilter == -1) &&
         ((testSquare / 8 == rankFilter) || rankFilter == -1)
         ) return testSquare;

      // -17
      testSquare = toSquare - 17;
      if (currFile == 0) testSquare = -1;
      if (testSquare < 64 && testSquare >= 0 &&
         parent.board[testSquare] == knightPiece &&
         !inDiscoveredCheck(parent, testSquare, toSquare) &&
         ((testSquare % 8 == fileFilter) || fileFilter == -1) &&
         ((testSquare / 8 == rankFilter) || rankFilter == -1)
         ) return testSquare;

      // +10
      testSquare = toSquare + 10;
      if (currFile == 7 || currFile == 6) testSquare = -1;
      if ((testSquare < 64 && testSquare >= 0) &&
         parent.board[testSquare] == knightPiece &&
         !inDiscoveredCheck(parent, testSquare, toSquare) &&
         ((testSquare % 8 == fileFilter) || fileFilter == -1) &&
         ((testSquare / 8 == rankFilter) || rankFilter == -1)
         ) return testSquare;

      // +6
      testSquare = toSquare + 6;
      if (currFile == 0 || currFile == 1) testSquare = -1;
      if ((testSquare < 64 && testSquare >= 0) &&
         parent.board[testSquare] == knightPiece &&
         !inDiscoveredCheck(parent, testSquare, toSquare) &&
         ((testSquare % 8 == fileFilter) || fileFilter == -1) &&
         ((testSquare / 8 == rankFilter) || rankFilter == -1)
         ) return testSquare;

      // -6
      testSquare = toSquare - 6;
      if (currFile == 7 || currFile == 6) testSquare = -1;
      if ((testSquare < 64 && testSquare >= 0) &&
         parent.board[testSquare] == knightPiece &&
         !inDiscoveredCheck(parent, testSquare, toSquare) &&
         ((testSquare % 8 == fileFilter) || fileFilter == -1) &&
         ((testSquare / 8 == rankFilter) || rankFilter == -1)
         ) return testSquare;

      // -10
      testSquare = toSquare - 10;
      if (currFile == 0 || currFile == 1) testSquare = -1;
      if ((testSquare < 64 && testSquare >= 0) &&
         parent.board[testSquare] == knightPiece &&
         !inDiscoveredCheck(parent, testSquare, toSquare) &&
         ((testSquare % 8 == fileFilter) || fileFilter == -1) &&
         ((testSquare / 8 == rankFilter) || rankFilter == -1)
         ) return testSquare;

      return -1;
   }

   //-----------------------------------------------------------------------
   int findBishopThatCanMoveTo(int toSquare, PgnGameClass parent, boolean isQueen, boolean isKing, int fileFilter, int rankFilter)
   {
      // The own piece code is bishop, queen or king for the side to move. From the target each
      // diagonal is walked outward and stops at the first occupied square, which is returned only
      // when it holds that piece, is not pinned to its king and passes the filters. A walk also
      // stops once the file moves the wrong way, which means it has wrapped past the board edge.
      if (toSquare < 0 || toSquare > 63) return -1;

      int bishopPiece = 3;
      if (parent.moveTop % 2 == 1) bishopPiece = 9;

      if (isQueen)
      {
         bishopPiece = 5;
         if (parent.moveTop % 2 == 1) bishopPiece = 11;
      }

      if (isKing)
      {
         bishopPiece = (parent.moveTop % 2 == 1) ? 12 : 6;
      }

      // +9
      for (int loop = 1; loop < 8; loop++)
      {
         // +9 is one row down and one file right; -9, +7 and -7 are the other three diagonals.
         int square = (loop * 9) + toSquare;
         int currFile = square % 8;
         if (currFile < (toSquare % 8)) break;
         if (square >= 64) break;
         if (parent.board[square] == bishopPiece && !inDiscoveredCheck(parent, square, toSquare) &&
            ((currFile == fileFilter) || fileFilter == -1) &&
            ((square / 8 == rankFilter) || rankFilter == -1)
            ) return square;
         if (parent.board[square] > 0) break; // blocked
      }

      // +7
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * 7) + toSquare;
         int currFile = square % 8;
         if (currFile > (toSquare % 8)) break;
         if (square >= 64) break;
         if (parent.board[square] == bishopPiece && !inDiscoveredCheck(parent, square, toSquare) &&
         ((currFile == fileFilter) || fileFilter == -1) &&
            ((square / 8 == rankFilter) || rankFilter == -1)
            ) return square;
         if (parent.board[square] > 0) break; // blocked
      }

      // -7
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * -7) + toSquare;
         int currFile = square % 8;
         if (currFile < (toSquare % 8)) break;
         if (square < 0) break;
         if (parent.board[square] == bishopPiece && !inDiscoveredCheck(parent, square, toSquare) &&
            ((currFile == fileFilter) || fileFilter == -1) &&
            ((square / 8 == rankFilter) || rankFilter == -1)
            ) return square;

         if (parent.board[square] > 0) break; // blocked
      }

      // -9
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * -9) + toSquare;
         int currFile = square % 8;
         if (currFile > (toSquare % 8)) break;
         if (square < 0) break;
         if (parent.board[square] == bishopPiece && !inDiscoveredCheck(parent, square, toSquare) &&
            ((currFile == fileFilter) || fileFilter == -1) &&
            ((square / 8 == rankFilter) || rankFilter == -1)
            ) return square;
         if (parent.board[square] > 0) break; // blocked
      }
      return -1;
   }

   //-----------------------------------------------------------------------
   int findRookThatCanMoveTo(int toSquare, PgnGameClass parent, boolean isQueen, boolean isKing, int fileFilter, int rankFilter)
   {
      // Same scheme as the diagonal search, with steps of +8 and -8 along the file and -1 and +1
      // along the row; the row walks stop when the file index wraps to the neighbouring row.
      if (toSquare < 0 || toSquare > 63) return -1;

      int rookPiece = 4;
      if (parent.moveTop % 2 == 1) rookPiece = 10;

      if (isQueen)
      {
         rookPiece = 5;
         if (parent.moveTop % 2 == 1) rookPiece = 11;
      }

      if (isKing)
      {
         rookPiece = (parent.moveTop % 2 == 1) ? 12 : 6;
      }

      // 8
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * 8) + toSquare;
         if (square >= 64) break;
         if (parent.board[square] == rookPiece && !inDiscoveredCheck(parent, square, toSquare) &&
            ((square % 8 == fileFilter) || fileFilter == -1) &&
            ((square / 8 == rankFilter) || rankFilter == -1)
            ) return square;
         if (parent.board[square] > 0) break;
      }

      // -8
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (toSquare - (loop * 8));
         if (square < 0) break;
         if (parent.board[square] == rookPiece &&
            ((square % 8 == fileFilter) || fileFilter == -1) &&
            ((square / 8 == rankFilter) || rankFilter == -1)
            && !inDiscoveredCheck(parent, square, toSquare)) return square;
         if (parent.board[square] > 0) break;
      }

      // -1
      for (int loop = 1; loop < 8; loop++)
      {
         // Example: from a target on a7 (8), square 7 lies on file 7, which is larger than 0, so
         // the walk ends at once.
         int square = toSquare - loop;
         int currFile = square % 8;
         if (currFile > (toSquare % 8)) break;
         if (square < 0) break;
         if (parent.board[square] == rookPiece &&
            ((currFile == fileFilter) || fileFilter == -1) &&
            ((square / 8 == rankFilter) || rankFilter == -1)
            && !inDiscoveredCheck(parent, square, toSquare)) return square;
         if (parent.board[square] > 0) break;
      }

      // +1
      for (int loop = 1; loop < 8; loop++)
      {
         int square = toSquare + loop;
         int currFile = square % 8;
         if (currFile < (toSquare % 8)) break;
         if (square >= 64) break;
         if (parent.board[square] == rookPiece &&
            ((currFile == fileFilter) || fileFilter == -1) &&
            ((square / 8 == rankFilter) || rankFilter == -1)
            && !inDiscoveredCheck(parent, square, toSquare)) return square;
         if (parent.board[square] > 0) break;
      }

      return -1;
   }

   //-----------------------------------------------------------------------
   boolean inDiscoveredCheck(PgnGameClass parent, int fromSquare, int toSquare)
   {
      // Decides whether moving the piece would leave its own king attacked along a rank, file or
      // diagonal. A king move is not rejected here.
      int movingPiece = parent.board[fromSquare];
      if (movingPiece == 6 || movingPiece == 12) return false;

      // the king of the moving piece's own colour
      int ownKingPiece = (parent.board[fromSquare] < 6) ? 6 : 12;

      // The own king is found by scanning the board; with no such king the move is allowed.
      int kingSquare = -1;
      for (int loop = 0; loop < 64; loop++)
      {
         if (parent.board[loop] == ownKingPiece)
         {
            kingSquare = loop;
            break;
         }
      }
      if (kingSquare == -1) return false;

      // The move is made on the board for the test, capturing whatever stands on toSquare, and
      // undone before returning, so callers see the board as it was.
      int pieceTemp = parent.board[toSquare];
      parent.board[toSquare] = parent.board[fromSquare];
      parent.board[fromSquare] = 0;

      boolean inCheck = false;

      // offset of the opposing pieces
      int enemyOffset = (parent.board[kingSquare] == 6) ? 6 : 0;

      // Each ray from the king stops at the first piece: along lines an enemy rook or queen
      // (offset + 4 or + 5) means check, along diagonals an enemy bishop or queen (offset + 3 or +
      // 5). Knights, pawns and the enemy king are not looked for. Example: a white knight on d2,
      // king on e1 and black bishop on b4 is found pinned, since with d2 empty the -9 ray from 60
      // passes 51 and 42 to reach 33.
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * 8) + kingSquare;
         if (square >= 64) break;
         if (parent.board[square] == enemyOffset + 4 ||
            parent.board[square] == enemyOffset + 5) inCheck = true;
         if (inCheck) break;
         if (parent.board[square] > 0) break; // blocked
      }

      for (int loop = 1; loop < 8; loop++)
      {
         int square = (kingSquare - (loop * 8));
         if (square < 0) break;
         if (parent.board[square] == enemyOffset + 4 ||
            parent.board[square] == enemyOffset + 5) inCheck = true;
         if (inCheck) break;
         if (parent.board[square] > 0) break; // blocked
      }

      for (int loop = 1; loop < 8; loop++)
      {
         int square = kingSquare - loop;
         int currFile = square % 8;
         if (currFile > (kingSquare % 8)) break;
         if (square < 0) break;
         if (parent.board[square] == enemyOffset + 4 ||
            parent.board[square] == enemyOffset + 5) inCheck = true;
         if (inCheck) break;
         if (parent.board[square] > 0) break; // blocked
      }

      for (int loop = 1; loop < 8; loop++)
      {
         int square = kingSquare + loop;
         int currFile = square % 8;
         if (currFile < (kingSquare % 8)) break;
         if (square >= 64) break;
         if (parent.board[square] == enemyOffset + 4 ||
            parent.board[square] == enemyOffset + 5) inCheck = true;
         if (inCheck) break;
         if (parent.board[square] > 0) break; // blocked
      }

      // +9
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * 9) + kingSquare;
         int currFile = square % 8;
         if (currFile < (kingSquare % 8)) break;
         if (square >= 64) break;
         if (parent.board[square] == enemyOffset + 3 ||
            parent.board[square] == enemyOffset + 5) inCheck = true;
         if (inCheck) break;
         if (parent.board[square] > 0) break; // blocked
      }

      // +7
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * 7) + kingSquare;
         int currFile = square % 8;
         if (currFile > (kingSquare % 8)) break;
         if (square >= 64) break;
         if (parent.board[square] == enemyOffset + 3 ||
            parent.board[square] == enemyOffset + 5) inCheck = true;
         if (inCheck) break;
         if (parent.board[square] > 0) break; // blocked
      }

      // -7
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * -7) + kingSquare;
         int currFile = square % 8;
         if (currFile < (kingSquare % 8)) break;
         if (square < 0) break;
         if (parent.board[square] == enemyOffset + 3 ||
            parent.board[square] == enemyOffset + 5) inCheck = true;
         if (inCheck) break;
         if (parent.board[square] > 0) break; // blocked
      }

      // -9
      for (int loop = 1; loop < 8; loop++)
      {
         int square = (loop * -9) + kingSquare;
         int currFile = square % 8;
         if (currFile > (kingSquare % 8)) break;
         if (square < 0) break;
         if (parent.board[square] == enemyOffset + 3 ||
            parent.board[square] == enemyOffset + 5) inCheck = true;
         if (inCheck) break;
         if (parent.board[square] > 0) break; // blocked
      }

      // Puts the moved piece back and restores whatever stood on the target square.
      parent.board[fromSquare] = parent.board[toSquare];
      parent.board[toSquare] = pieceTemp;
      return inCheck;
   }

   //-----------------------------------------------------------------------
   int getFile(char fileChar)
   {
      // Only lowercase a to h map to 0 to 7; anything else gives -1.
      if (fileChar == 'a') return 0;
      if (fileChar == 'b') return 1;
      if (fileChar == 'c') return 2;
      if (fileChar == 'd') return 3;
      if (fileChar == 'e') return 4;
      if (fileChar == 'f') return 5;
      if (fileChar == 'g') return 6;
      if (fileChar == 'h') return 7;

      return -1;
   }

   //-----------------------------------------------------------------------
   int getRank(char rankChar)
   {
      // Turns '1' to '8' into the board row, rank 8 being row 0, so '1' gives 7 and '8' gives 0,
      // matching square / 8 in the filters; any other character gives -1.
      int intRank = (rankChar - 48);
      if (intRank > 0 && intRank <= 8) intRank = (9 - intRank) - 1;
      else intRank = -1;
      return intRank;
   }

   //-----------------------------------------------------------------------
   boolean isPawnMove(char charZero, char rankChar)
   {
      // A move counts as a pawn move when it begins with a lowercase file letter.
      if (charZero == 'a') return true;
      if (charZero == 'b') return true;
      if (charZero == 'c') return true;
      if (charZero == 'd') return true;
      if (charZero == 'e') return true;
      if (charZero == 'f') return true;
      if (charZero == 'g') return true;
      if (charZero == 'h') return true;
      return false;
   }

   //-----------------------------------------------------------------------
   boolean isPieceMove(char charZero)
   {
      // Only uppercase piece letters count; a move starting with lowercase 'b' has already been
      // taken as a b-file pawn move by the earlier check.
      if (charZero == 'N') return true;
      if (charZero == 'B') return true;
      if (charZero == 'R') return true;
      if (charZero == 'Q') return true;
      if (charZero == 'K') return true;
      return false;
   }

}
