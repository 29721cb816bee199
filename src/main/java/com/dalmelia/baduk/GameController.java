/*
 * Keeps the board model for a Go game against native engines reached through BadukEngine and, on
 * 19x19 boards only, BadukEngineB, talking to both in GTP text. startGame resets both engines
 * through resetBoard and places handicap stones. After each move, afterMove flips the turn state,
 * updates the undo button and calls syncFromEngine, which reads captures and the last move from
 * BadukEngine into stones. A second pass in a row makes syncFromEngine score the game from engine
 * influence and dragon data into territory and captures. All UI changes go through view.post.
 */
package com.dalmelia.baduk;

import android.content.SharedPreferences;

import board.gofree.baduk.gridmaster.R;

import java.util.Locale;
import java.util.Random;

public class GameController {

	GameSettings settings;
	GameState state;
	/**
	 * Index 0 is black and 1 is white; syncFromEngine overwrites both from the engine, and during
	 * scoring it adds territory and dead stones so they end up as each side's score.
	 */
	int captures[];
	/**
	 * Indexed [x][y] within boardSize: 0 is none, 1 is black area, 2 is white area and 3 is a dead
	 * stone found while scoring.
	 */
	int[][] territory;
	/**
	 * syncFromEngine fills this as [x][y], with 1 for black and 2 for white; clearStones wipes the
	 * full 19x19 array whatever the board size.
	 */
	int[][] stones;
	GameView view;
  	int passCount;  	
  	  	
	Random random;
	
	/**
	 * Loads both native libraries before either engine is initialised, and needs view.activity
	 * already set because BadukEngineB.initGTP takes its assets; the random seed is the current
	 * time.
	 */
	GameController(GameView _view) {
		state = GameState.READY;
		stones = new int[19][19];
		territory = new int[19][19];
		captures = new int[] { 0, 0 };
		
		random = new Random();
		view = _view;
		random.setSeed(System.currentTimeMillis());
		System.loadLibrary("Leela-Zero");
		
		System.loadLibrary("GnuGo-3.8");
		
		BadukEngine.initGTP(8f);
		
		settings = GameSettings.getInstance();
		BadukEngineB.initGTP(view.activity.getAssets());
		
	}

	public void afterMove(boolean finished) 
	{
		// A black state (BLACKR or BLACKM) gives the turn to WHITEM; any other state, HANDI
		// included, gives BLACKM.
		state = (state == GameState.BLACKR || state == GameState.BLACKM) ? GameState.WHITEM : GameState.BLACKM;
		
		// With finished set, the move count steps back one and the pass run restarts; undo is
		// switched off once no moves remain, e.g. a count of 1 drops to 0.
		if (finished) 
		{
			view.moveCount--; //이전 상태로 돌린다.
			passCount = 0;
			if (view.moveCount < 1)
			{
				Runnable runnable = new Runnable()
				{
					@Override
					public void run() 
					{ 
						view.activity.setUndoEnabled(false);
					}									
				};

				view.post(runnable); 
			}
		} 
		else
		{						
			Runnable runnable = new Runnable()
			{
				@Override
				public void run() 
				{ 
					view.activity.setUndoEnabled(true);
				}									
			};

			view.post(runnable);	
		}		
		// Runs after the state flip, so scoring in syncFromEngine picks its influence color from
		// the side now to move.
		syncFromEngine();
	}

	public void startGame() 
	{
		// The HANDI state is used when handicap stones are placed freely (handicapMode 1), handicap
		// is 2 or more and computerPlays % 2 is below 1, so the human plays black. In that state no
		// handicap stones are placed here.
		boolean humanPlacesHandicap = settings.handicapMode == 1 && settings.handicap > 1 && settings.computerPlays%2 < 1;
		// For example, handicap 0 or 1 gives WHITEM, and handicap 4 with fixed placement gives
		// BLACKM while the engine sets the four stones below.
		state = humanPlacesHandicap ? GameState.HANDI :	
							(settings.handicap < 2 ? GameState.WHITEM : GameState.BLACKM);
		resetBoard();	          
		if (settings.handicap > 1 && ! humanPlacesHandicap)
		{
			// Place the handicap stones in both engines
			String place = BadukEngine.playGTP( (settings.handicapMode < 1 ? "fixed" : "place_free") + "_handicap " + settings.handicap + '\n' );  //GnuGo place the stones		
			// The GTP reply starts with '=', and substring(1) drops it, so a reply of "= D4 Q16"
			// sends "set_free_handicap D4 Q16" to the second engine.
			if (settings.boardSize == 19)
				BadukEngineB.playGTP("set_free_handicap" +  place.substring(1)); 	//Leelaz set the stone
		}
		view.loadStones();					
		// resetBoard always leaves boardReady true, so it is false here only while the human
		// places handicap stones.
		if (humanPlacesHandicap) settings.boardReady = false;
		Runnable runnable = new Runnable()
		{
			@Override
			public void run() 
			{
				view.activity.onGameStarted(humanPlacesHandicap);
				view.activity.updateScoreboard();	
			}									
		};

		view.post(runnable);	
	}

	public void resetBoard() 
	{	
		// cell size in pixels for the current board size
		view.cellSize = (float)view.viewSize/settings.boardSize;
		captures[1] = captures[0] = 0;
		clearStones();
		BadukEngine.playGTP( "boardsize " + settings.boardSize + "\n" );
		BadukEngine.playGTP( "clear_board\n" );
		// Komi is 6.5 only with no handicap; a handicap of 1 or more plays at 0.
		BadukEngine.playGTP( "komi " + (settings.handicap < 1 ? 6.5:0.0) + "\n");		
		BadukEngine.playGTP( "level " + settings.level + '\n' );
		view.moveCount = 0;
		view.handicapCount = 0;
		BadukEngine.playGTP( "resign-allowed " + (settings.resignAllowed ? 1 : 0) + '\n' );
		passCount = 0;
		
		view.lastMove[0] = -1;
		view.activity.resultText = Integer.toString(view.moveCount);
		
		// The stored "hist" string is emptied with a synchronous commit at every reset.
		SharedPreferences.Editor editor = view.activity.prefs.edit();
		editor.putString("hist" ,"");
		editor.commit();
		if (! settings.boardReady) settings.boardReady = true;
		// The second engine is set up only on 19x19, matching every other BadukEngineB call here.
		if (settings.boardSize == 19)
		{
			BadukEngineB.playGTP("boardsize " + settings.boardSize + "\n");
			BadukEngineB.playGTP("clear_board\n");
			BadukEngineB.playGTP("komi " + (settings.handicap < 1 ? 6.5:0.0) + "\n");
			// GTP time_settings takes main time, byo-yomi seconds and stones per period, so the
			// engine gets getLevelScale() seconds per move with no main time; level 5 gives about
			// 0.32 s.
			BadukEngineB.playGTP("time_settings" + " " + 0 + " " + settings.getLevelScale() + " " + 1 + "\n" );
			BadukEngineB.playGTP("lz-setoption name resign percentage value " + (settings.resignAllowed ? -1 : 0) + "\n");
		}
		
	}

	public void clearStones() 
	{
		for (int y = 0; y < 19; y++)
			for (int x = 0; x < 19; x++)
				stones[y][x] = 0;
	}

	/**
	 * Breadth-first fill from the start point over orthogonal neighbours whose territory is above
	 * 0, whichever side owns them; a linear search of the queue keeps each point queued once, and
	 * at the end every queued point, the start included, is set to 0.
	 */
	public void removeGroup(int startingX, int startingY) {
		// flood fill over the connected territory points and clear them
		int[][] queue = new int[350][2];
		int queueLength, queuePosition;
		queue[0][0] = startingX;
		queue[0][1] = startingY;
		queueLength = 1;
		queuePosition = 0;
		do 
		{
			int centerX = queue[queuePosition][0];
			int centerY = queue[queuePosition][1]; // Fringe point
			int edgeX;
			int edgeY; // Filling point
			for (int dir = 0; dir < 4; dir++) 
			{	
				// dir 0 and 1 step x by -1 and +1; dir 2 and 3 step y by -1 and +1.
				edgeX = centerX + (dir < 2 ? dir * 2 - 1 : 0);
				edgeY = centerY + (dir < 2 ? 0 : dir * 2 - 5);
				if (edgeX >= 0 && edgeX < settings.boardSize && edgeY >= 0 && edgeY < settings.boardSize && territory[edgeX][edgeY] > 0) 
				{
					int found;
					for (found = 0; found < queueLength
							&& (edgeX != queue[found][0] || edgeY != queue[found][1]); found++)
						;
					if (found == queueLength) 
					{ // Was not located in the queue
						queue[queueLength][0] = edgeX;
						queue[queueLength][1] = edgeY;
						queueLength++;
					}
				}
			}
		} while (++queuePosition < queueLength);
		// Java evaluates the left index first, so --queuePosition runs before the second read and
		// both subscripts use the same entry.
		while(queuePosition > 0)
			territory[queue[--queuePosition][0]][queue[queuePosition][1]] = 0;
	}

	public void syncFromEngine() {
		// sync captures
		
		//GnuGo
		for (int side = 0; side < 2; side++) 
		{
			String message = BadukEngine.playGTP("captures " + (side < 1 ? "black" : "white") + '\n');
			// Replies start with "= " and end in a newline, so "= 3\n" parses as 3.
			captures[side] = Integer.parseInt(message.substring(2, message.indexOf('\n')));
		}
		// get last move
		String message = BadukEngine.playGTP( "last_move\n" );
		// Cleared here and set again only when the reply is a stone move.
		view.lastMove[0] = -1;
		view.activity.resultText = Integer.toString(view.moveCount);

		// Scoring runs on a pass only while passCount is above 0: resetBoard, afterMove(true) and
		// a stone set it to 0, and each pass adds 1, so the second pass in a row counts.
		if (message.indexOf("PASS") > 0) // Pass
		{
			if (passCount > 0) 
			{
				// Finished game
				Runnable runnable = new Runnable()
				{
					@Override
					public void run() 
					{ 
						view.activity.setCounting(true);
					}									
				};

				view.post(runnable);
				
				// Asks for influence from black when the state is WHITEM, otherwise from white;
				// each reply line holds one row printed from the top, so output row y fills board
				// row boardSize - y - 1, e.g. the first line fills territory[x][8] on 9x9.
				message = BadukEngine.playGTP( "initial_influence " + (state == GameState.WHITEM ? "black"	: "white") + " influence_regions\n");
								
				String[] lines = message.split("\n");				
				int startPosition, switchPosition;
				for (int y = 0; y < settings.boardSize; y++) 
				{
					startPosition = y < 1 ? 2 : 0; // Skip initial space
					int x = 0;
					do
					{
						// A continue in a do-while jumps to the test without raising x, so the
						// same cell is read again from the next character.
						if (lines[y].charAt(startPosition) == ' ') 
						{
							startPosition++;
							continue; // Double space
						}
						switchPosition = lines[y].indexOf(' ', startPosition);
						// Influence -3 marks black area (1) and 3 marks white area (2); any other
						// value is neutral.
						switch (Integer.parseInt(lines[y].substring(startPosition,switchPosition))) 
						{
						case -3:
							territory[x][settings.boardSize - y - 1] = 1;
							break;
						case 3:
							territory[x][settings.boardSize - y - 1] = 2;
							break;
						default:
							territory[x][settings.boardSize - y - 1] = 0;
							break;
						}
						startPosition = switchPosition + 1;
						x++;
					} while (x < settings.boardSize);
				}
				// remove dead groups from territory
				for (int y = 0; y < settings.boardSize; y++) 
				{
					// A marked point beside an empty, unmarked board point has its whole marked
					// region cleared through removeGroup, so regions touching open neutral ground
					// score nothing.
					for (int x = 0; x < settings.boardSize; x++) 
					{
						if (territory[x][y] <= 0)
							continue;
						for (int dir = 0; dir < 4; dir++) 
						{
							int edgeX = x + (dir < 2 ? dir * 2 - 1 : 0);
							int edgeY = y + (dir < 2 ? 0 : dir * 2 - 5);
							if (edgeX >= 0 && edgeX < settings.boardSize && edgeY >= 0 && edgeY < settings.boardSize && stones[edgeX][edgeY] == 0 && territory[edgeX][edgeY] == 0) 
							{
								removeGroup(x, y); // Empty point
								break; // Dead group or seki
							}
						}
					}
				}
				
				// increment captures from territory in output
				for (int y = 0; y < settings.boardSize; y++)
					for (int x = 0; x < settings.boardSize; x++)
						if (territory[x][y] > 0)
							captures[territory[x][y] < 2 ? 0 : 1]++;
				// remove dead groups from board and Increment score from dead stones on board
				message = BadukEngine.playGTP("dragon_status\n");
				lines = message.split("\n");
				// Each line holding "dead" names a dragon by the text before ':', on the first
				// line after the "= " prefix; a black dragon adds to captures[1], any other to
				// captures[0].
				for (int i = 0; i < lines.length; i++) 
				{ 

					if (lines[i].contains("dead")) 
					{          				
						int colorIndex;
						// get dragon id
						String id = lines[i].substring(i < 1 ? 2 : 0, lines[i].indexOf(':'));
						// get color of dead group
						message = BadukEngine.playGTP("color " + id + '\n');
						colorIndex = message.contains("black") ? 1 : 0;
						// get stones of dead group
						message = BadukEngine.playGTP("dragon_stones " + id + '\n');
						int length = message.length();
						int pos;
						int end;
						int x;						
						// The stone list starts after "= " and stops at the first character below
						// 'A', such as the newline; GTP columns skip I, so letters past it shift
						// down one ('J' gives 8), and rows count from 1.
						for (pos = 2; message.charAt(pos) >= 'A' && pos < length - 1; pos = end + 1) 
						{							
							x = message.charAt(pos) - 'A' > 8 ? message.charAt(pos) - 'A' - 1: message.charAt(pos) - 'A';							
							end = message.indexOf(' ', pos + 1);
							if (end < 0) end = length;
							int y = Integer.parseInt(message.substring(pos + 1, end));														
							territory[x][y - 1] = 3;
							// Each dead stone adds 2 to the other side; these marks of 3 come
							// after the territory count, so they are not counted twice.
							captures[colorIndex] += 2;
						}
					}
				}
				// display result and notify the view of the finished game
				float scores[] = new float[] { captures[0],	captures[1] + (settings.handicap < 1 ? 6.5f : 0) };
				// Captures are whole numbers, so a tie can only happen when no 6.5 komi is added,
				// that is with a handicap.
				if (scores[0] == scores[1])
				{
					view.activity.resultText= view.activity.getString(R.string.draw);
					settings.result = "0";
				}
				else
				{					
					// The Korean locale writes the result in Korean, others in English.
					// settings.result takes the form "W+3.5".
					if (Locale.getDefault().getCountry().compareTo("KR")==0)
					{
						view.activity.resultText = ((scores[1] > scores[0] ? view.activity.getString(R.string.white) : view.activity.getString(R.string.black)) + " ") 
											+ Math.abs(scores[0] - scores[1]) + "집 " + view.activity.getString(R.string.win);
					}
					else
					{
						view.activity.resultText= (scores[1] > scores[0] ? view.activity.getString(R.string.white) : view.activity.getString(R.string.black)) + " "+
								view.activity.getString(R.string.win)+" by " +
								Math.abs( scores[0] - scores[1] );
					}
					settings.result = (scores[1] > scores[0] ? "W+" : "B+") + (Math.abs(scores[0] - scores[1]));
				}
				
				Runnable runnable1 = new Runnable()
				{
					@Override
					public void run() 
					{ 
						view.activity.setCounting(false);
					}									
				};

				view.post(runnable1);
			}                  
			// Raised after scoring as well, so the pass that starts scoring also counts.
			passCount++;
		} 
		else if (message.indexOf("= ") >= 0)
		{          
			passCount = 0;
			// For "= black D4" the first space at index 5 or later is at 7, which leaves "D4" and
			// the newline; "white" also has five letters, so the same index works.
			String move = message.substring(message.indexOf(' ', 5) + 1);
			int x = move.charAt(0) - 'A' > 8 ? move.charAt(0) - 'A' - 1 : move.charAt(0) - 'A';
			view.lastMove[1] = Integer.parseInt(move.substring(1, move.indexOf('\n'))) - 1;
			view.lastMove[0] = x;
			// Marked 1 when the reply holds "black" after its first character, otherwise 2.
			stones[view.lastMove[0]][view.lastMove[1]] = message.indexOf("black") > 0 ? 1 : 2; //Gnugo
		}		
		Runnable runnable2 = new Runnable()
		{
			@Override
			public void run() 
			{
				view.activity.updateScoreboard();		
			}									
		};

		// The scoreboard refresh is posted on every sync, whether the last move was a pass or a
		// stone.
		view.post(runnable2);
	}

	enum GameState {
		READY, HANDI, BLACKR, BLACKM, WHITER, WHITEM, FINISH
	}
}
