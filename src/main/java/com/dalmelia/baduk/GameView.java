/*
 * Runs a Go board game on a SurfaceView. A background thread repeatedly calls update() and, when
 * needsRedraw is set, draws the board into an offscreen bitmap and copies it to the surface at
 * most about every 50 ms. Touch events on the UI thread only record a point and a touch state.
 * update() later turns that state, or a numeric pendingAction, into text commands for BadukEngine
 * (and BadukEngineB on 19x19 boards), records moves in moveHistory, and asks an engine for a move
 * when the side to move is computer-controlled. Stone positions are reloaded from the engine's
 * stone lists, and activity UI calls are handed to the UI thread with post().
 */
package com.dalmelia.baduk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import board.gofree.baduk.gridmaster.R;

import com.dalmelia.baduk.GameController.GameState;
import com.dalmelia.baduk.Utils.SoundManager;

public class GameView extends SurfaceView implements Runnable {
	
	GameSettings settings;
	
	SurfaceHolder	holder;
	
	Canvas			canvas;
	
	/**
	 * Offscreen bitmap the board is drawn into. It is created on the first drawBoard() call at the
	 * view's width, and run() then copies it to the surface.
	 */
	Bitmap	buffer;
	
	/**
	 * Side length in pixels of the square board. The 720 is replaced by getWidth() when the buffer
	 * is created.
	 */
	int 			viewSize	= 720;
	
	float 			cellSize;
	
	int 			strokeWidth;
	
	int 			dotRadius;
	
	GameController		board;
	
	GameActivity		activity;
	
	/**
	 * Per-point values indexed [x][y] with y counting up from the bottom row. They come from an
	 * initial_influence reply, with points of dead stones overwritten by 3 or -3. drawBoard()
	 * shows only magnitudes 2 and 3.
	 */
	int[][]			influence;
	
	/**
	 * 0 means no touch is pending. 1 is a finger lift (a tap to play or place a stone), and 2 is a
	 * press or drag that only moves the cursor.
	 */
	int				touchState	= 0;
	
	/**
	 * One (x, y) entry per move. Passes are stored as (-1, -1). With 400 slots, moveCount must
	 * stay below 400.
	 */
	int[][]			moveHistory;
	
	int				moveCount;
	
	/**
	 * Command code handled once by update(). 0 resets, 1 passes, 2 undoes, 3 estimates territory,
	 * 4 starts a game and 5 replays the saved history. -1 means nothing is pending.
	 */
	int				pendingAction	= -1;
	
	Thread 			thread		= null;
	
	/**
	 * Volatile because stop() writes it from another thread while the render loop in run() reads
	 * it.
	 */
	volatile boolean running	= false;
	
	float 			elapsedTime	= 0;
	
	boolean			needsRedraw	= true;
	
	int[]			touchPoint	= new int[2];
	
	/**
	 * 0 until drawBoard() creates the buffer, which sets 1. update() then moves it to 2 and
	 * requests a redraw. Drawing and touch input only act in state 2.
	 */
	int				surfaceState	= 0;
	
	/**
	 * Board coordinates of a marker square. A negative x hides the marker and lets drawBoard()
	 * show territory marks after two passes.
	 */
	int[]			lastMove	= new int[2];
	
	/**
	 * Crosshair position as (column, screen row). A negative column hides it.
	 */
	int[] 		cursor		= { -1, 0 };
	
	int				handicapCount;
	
	/**
	 * Up to 19 handicap points as (x, y), with y counting from the bottom row. handicapCount gives
	 * how many are in use.
	 */
	int[][]			handicapStones;
	
	/**
	 * When set, the next loop pass in run() skips update() and only draws.
	 */
	boolean 		firstFrame	= false;
	
	/**
	 * In a layout preview init() is skipped, so holder, board and settings stay null. drawBoard()
	 * also returns early in that mode.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		influence		= new int[19][19];
		moveHistory		= new int[400][2];
		handicapStones	= new int[19][2];
		
		if (!isInEditMode()) init(context);
    	
	}
	
	
	/**
	 * The context must be a GameActivity, otherwise the cast throws ClassCastException. The
	 * controller is built with this view, so it is created only after the view exists.
	 */
	public void init(Context context) {
		holder		= getHolder();
		this.activity	= (GameActivity) context;
		board		= new GameController(this);
		settings	= GameSettings.getInstance();
		lastMove[0]	= -1;
	}
	
	/**
	 * Builds one set_free_handicap command from the first handicapCount stones. Each stone becomes
	 * a column letter and a 1-based row number, for example (3, 3) becomes D4.
	 */
	void sendHandicap() {
		
		String line		= "set_free_handicap";
		
		for (int i=0; i<handicapCount; ++i) {
			
			String charY	= Integer.toString(handicapStones[i][1]+1);
			char charX	= (char) ('A'+handicapStones[i][0]);
			
			if (charX>'H') charX++;
			
			line	+= " " + charX + charY;
			
		}
		
		line	+= "\n";
		BadukEngine.playGTP(line);
		// The second engine is used only on 19x19 boards, so it gets the same position updates
		// only there.
		if (settings.boardSize == 19) BadukEngineB.playGTP(line);
		
	}
	
	/**
	 * Runs one frame of game logic on the render thread. It handles any pending command, then any
	 * pending touch, and finally lets the computer move unless something in this frame already
	 * changed the game. The dt argument is not read here.
	 */
	public void update(float dt) {
		
		// This is the first frame after drawBoard() built the buffer. Moving to state 2 enables
		// drawing and touch, and the new redraw paints the whole board.
		if (surfaceState == 1) {

			surfaceState	= 2;
			needsRedraw	= true;
			
			
		}
		else {
			
			// set when this frame already handled a move or command, so the AI does not move
			boolean		handled	= false;
	
			// The reset runs on the UI thread through post(), because activity views may not be
			// touched from this thread.
			if (pendingAction==0) {
				
				post(new Runnable() {
					@Override
					public void run() {
						activity.onStateReset();
					}
				});
				
				pendingAction	= -1;
	
			}
			else if (pendingAction == 1) {
				
				// board.passCount of 2 or more means play is over. Passes, touches and AI moves
				// are all ignored then.
				if (board.passCount < 2 && (board.state == GameState.WHITEM || board.state == GameState.BLACKM) ) {
					
					String color;
					
					// When the state is WHITEM, engine commands use "black", and "white"
					// otherwise. The same mapping appears throughout update().
					if (board.state == GameState.WHITEM)
						color	= "black";
					else
						color	= "white";
					
					BadukEngine.playGTP("play " + color + " PASS\n");
					if (settings.boardSize == 19) BadukEngineB.playGTP("play " + color + " PASS\n");
					
					// The pass is recorded as (-1, -1), so undo and the doubt-pass check can tell
					// it apart from a stone.
					moveHistory[moveCount][0]	= -1;
					moveHistory[moveCount][1]	= -1;
					moveCount++;
	
					board.afterMove(false);
					
					loadStones();
					
					
				}
				
				pendingAction	= -1;
				needsRedraw	= true;
				handled	= true;
				
			}
			else if (pendingAction==2) {
				
				// Undo only happens while a side is to move. Otherwise pendingAction stays 2 and
				// is retried on later frames.
				if (board.state == GameState.WHITEM || board.state == GameState.BLACKM) {
					
					// Normally two undo steps are taken, so the player's move and the reply both
					// go back. If the result text shows a resignation, only one step is taken. The
					// loop stops early once moveCount is 0.
					int tries	= (activity.resultText.contains(activity.getString(R.string.wresign)))? 1 : 2;
					
					for (int i=0; i<tries; ++i) {
						if (moveCount>0) {
							BadukEngine.playGTP("undo\n");
							if (settings.boardSize == 19) BadukEngineB.playGTP("undo\n");
							// A stored result is cleared only when the entry being undone is a
							// stone, not a pass.
							if (settings.result.length()>0 && moveHistory[moveCount-1][0]>=0) settings.result	= "";
							board.afterMove(true);
						}
						else {
							break;
						}
					}
					
					loadStones();
					
					// Re-enables the pass button on the UI thread if an earlier action had
					// disabled it.
					post(new Runnable() {
						@Override
						public void run() {
							if (!activity.passButton.isEnabled())
								activity.setButtonClickable(activity.passButton, true);
						}
					});

					pendingAction	= -1;
					needsRedraw	= true;
					handled	= true;

				}
				
			}
			else if (pendingAction == 3) {
				
				// Skipped once the result text shows a win or a draw, or before any move.
				// pendingAction is cleared either way.
				if (!activity.resultText.contains(activity.getString(R.string.win)) && 
						!activity.resultText.contains(activity.getString(R.string.draw))&&
						moveCount > 0) {
					
					post(new Runnable() {
						@Override
						public void run() {
							activity.setThinking(true);
						}
					});
										
					String color;
					
					if (board.state == GameState.WHITEM)
						color	= "black";
					else
						color	= "white";
					
					// The reply has one text line per board row, top row first. The first line
					// starts with a two-character status prefix.
					String[] all = BadukEngine.playGTP("initial_influence " + color + " influence_regions\n").split("\n");
					
					// Nine counters, so the 4+val index below expects values from -4 to 4.
					for (int c=0; c<9; ++c) {
						activity.territoryCounts[c]	= 0;
					}
					
					for (int y=0; y<settings.boardSize; ++y) {
						
						int begin	= (y<1)? 2 : 0;
						int i = begin;
						
						for (int k=0; k<settings.boardSize; ) {
							
							// Tokens are separated by one or more spaces. Spaces are skipped one
							// at a time, and each number advances the column k.
							if (all[y].charAt(i)!=' ') {
								
								int j	= all[y].indexOf(' ', i);
								
								int val = Integer.parseInt(all[y].substring(i,j));
								
								++(activity.territoryCounts[4+val]);
								
								// Reply row y is the top row first, so it maps to board row
								// boardSize-y-1. On a 9x9 board, reply row 0 becomes y 8.
								influence[k][settings.boardSize-y-1]	= val;
								
								i	= j+1;
								++k;
								
							}
							else ++i;
							
						}
											
					}
					
					// dragon_status
					
					all = BadukEngine.playGTP("dragon_status\n").split("\n");
					
					// Each reply line naming a dead dragon starts with the dragon's point,
					// followed by a colon. Only the first line carries the two-character prefix.
					for (int k=0; k<all.length; ++k) {
						
						if (all[k].contains("dead")) {
							
							int begin		= (k<1)? 2 : 0;
							int end			= all[k].indexOf(':');
							String dragon 	= all[k].substring(begin, end);
							
							boolean blackDead = BadukEngine.playGTP("color " + dragon + "\n").contains("black");
							
							String list	= BadukEngine.playGTP("dragon_stones " + dragon + "\n");
							
							int m;
							int n;
							int listL	= list.length();
							
							// The stone list starts after a two-character prefix. Tokens are a
							// column letter followed by a row number, and parsing stops at the
							// first character below 'A'.
							for (int i=2; list.charAt(i)>='A' && i < listL-1; i=n+1) {
								
								m	= list.charAt(i)-'A';
								if (m>8) m--;
								
								i++;
								
								n	= list.indexOf(' ', i);
								if (n<0) n	= listL;
								
								int val = Integer.parseInt(list.substring(i, n));
								
								// Dead stones overwrite the influence value with 3 (black) or -3,
								// and each adds 2 to counter 7 or 1 respectively.
								influence[m][val-1]	= blackDead? 3 : -3;
								
								activity.territoryCounts[blackDead?7:1]+=2;
								
							}
							
						}
						
					}

					// Captured stone counts are added on top of the dead-stone totals.
					activity.territoryCounts[1]	+= board.captures[0];
					activity.territoryCounts[7]	+= board.captures[1];

					
					post(new Runnable() {
						@Override
						public void run() {
							activity.updateTerritoryLabels();
							
						}
					});
					
					// While this is set, drawBoard() shows the influence overlay and
					// onTouchEvent() treats the next finger lift as dismissal.
					activity.awaitingConfirm = true;
										
					needsRedraw	= true;
					
					post(new Runnable() {
						@Override
						public void run() {
							activity.setThinking(false);
						}
					});

					
				}
				
				pendingAction	= -1;
				
			} else if (pendingAction==4) {
				
				// Does not set handled, so the computer may move on this same frame.
				board.startGame();
				pendingAction	= -1;
				needsRedraw		= true;
				handled	= true;
				
				
			} else if (pendingAction==5) {
				
				// The saved history has two lines. The first holds space-separated handicap points
				// with letters counted from 'a'. The second holds moves with letters counted from
				// 'b'. Both lines must exist, or parts[1] throws.
				String hist 	= activity.prefs.getString("hist", "");
				
				String[] parts	= hist.split("\n");
				
				String[] handicapPoints	= parts[0].split(" ");
				String[] moves		= parts[1].split(" ");
				
				board.resetBoard();
				
				// Free handicap points are only read back when handicapMode is at least 1 and at
				// least two stones are used. Fixed handicaps are placed by the engine itself.
				handicapCount	= ((settings.handicapMode<1) || (settings.handicap<2))? 0 : settings.handicap;
				
				for (int i=0; i<handicapCount; ++i) {
					handicapStones[i][0]	= handicapPoints[i].charAt(0)-'a';
					handicapStones[i][1]	= handicapPoints[i].charAt(1)-'a';
				}
				
				if (settings.handicap>1) {
					
					if (settings.handicapMode<1) {
						
						BadukEngine.playGTP("fixed_handicap " + settings.handicap + "\n");
						if (settings.boardSize == 19) BadukEngineB.playGTP("fixed_handicap " + settings.handicap + "\n");
						
					}
					else {

						sendHandicap();
						
					}
					
				}
				
				// Without a handicap the state starts at WHITEM, so the first replayed move is
				// black's. The color is read again from board.state on each iteration.
				board.state	= (settings.handicap<2)? GameState.WHITEM : GameState.BLACKM;
				
				for (int i=0; i<moves.length; ++i) {
					
					// A first letter of 'a' gives -1, which marks a pass.
					int x = moves[i].charAt(0)-'b';											
					int y;
					
					String color	= (board.state == GameState.WHITEM)? "black" : "white";
					
					if (x>=0) { // not PASS
						
						// Example: "dd" gives x 2 and row 3, so the engine receives C3, while
						// moveHistory stores (2, 2).
						y 	= moves[i].charAt(1)-'b'+1;
						
						String s	= Integer.toString(y);
						
						char c 	= (char) ('A' + x);
						
						if (c>'H') c++;
						
						BadukEngine.playGTP("play " + color + " " + c + s + "\n");
						if (settings.boardSize == 19) BadukEngineB.playGTP("play " + color + " " + c + s + "\n");
						
					}
					else {
						
						BadukEngine.playGTP("play " + color + " PASS\n");
						if (settings.boardSize == 19) BadukEngineB.playGTP("play " + color + " PASS\n");
						
					}
					
					moveHistory[moveCount][0]	= x;
					moveHistory[moveCount][1]	= moves[i].charAt(1)-'b';
					moveCount++;
					
					board.afterMove(false);
					
				}
				
				loadStones();
				pendingAction	= -1;
				needsRedraw	= true;
				handled	= true;
				
			}
			
			
			// A tap on a point inside the board is played only while fewer than two passes have
			// been made.
			if (touchState==1) {
				
				if (touchPoint[0]>=0 && touchPoint[0]<settings.boardSize && 
					touchPoint[1]>=0 && touchPoint[1]<settings.boardSize &&
					board.passCount<2) {
						
						// The human moves only for a side whose bit in settings.computerPlays is
						// clear. Bit 1 is WHITEM, bit 2 is BLACKM.
						if ((((settings.computerPlays & 1) == 0) && (board.state == GameState.WHITEM)) ||
								(((settings.computerPlays & 2) == 0) && (board.state == GameState.BLACKM))){
							
							String color;
							
							if (board.state == GameState.WHITEM)
								color	= "black";
							else
								color	= "white";
							
							// Screen rows count down from the top, while engine rows count up from
							// 1. On 19x19, touch row 0 becomes engine row 19 and board y 18.
							String y 	= Integer.toString(settings.boardSize-touchPoint[1]);
							
							char x	= (char) ('A' + touchPoint[0]);
							
							if (x>'H') x++;
							
							// The move is played only if the engine reports it as legal. Otherwise
							// nothing changes and handled stays false.
							if (BadukEngine.playGTP("is_legal " + color + " " + x + y + "\n").contains("= 1")) {
							
								SoundManager.prepareMove(); SoundManager.finishMove();
								BadukEngine.playGTP("play " + color + " " + x + y + "\n");
								if (settings.boardSize == 19) BadukEngineB.playGTP("play " + color + " " + x + y + "\n");
								
								moveHistory[moveCount][0]	= touchPoint[0];
								moveHistory[moveCount][1]	= settings.boardSize-touchPoint[1]-1;
								moveCount++;
								
								loadStones();
								
								board.afterMove(false);
								
								handled	= true;
							
							}
							
						} else if (board.state == GameState.HANDI && board.stones[touchPoint[0]][settings.boardSize-touchPoint[1]-1] == 0) {
							
							// During handicap placement, stones go on the local board only, one per
							// empty point. The engines receive them together from sendHandicap()
							// once the count is reached.
							handicapStones[handicapCount][0]	= touchPoint[0];
							handicapStones[handicapCount][1]	= settings.boardSize-touchPoint[1]-1;
							handicapCount++;
							
							// The placed handicap stone is drawn with value 1, the first stone
							// bitmap, which is also what black stones use.
							board.stones[touchPoint[0]][settings.boardSize-touchPoint[1]-1]	= 1;
							
							// Once the required count is placed, all stones go to the engines at
							// once and black is to move.
							if (handicapCount>=settings.handicap) {
								
								sendHandicap();
								
								board.state = GameState.BLACKM;
								settings.boardReady	= true;
																
								handled	= true;

								post(new Runnable() {
									@Override
									public void run() {
										activity.setPlacingHandicap(false);
									}
								});
							}
							
						}
						
					
				}
	
				// A tap always hides the crosshair, even when no move was made.
				cursor[0]	= -1;
				
				touchState	= 0;
				needsRedraw	= true;
				
			}
			else if (touchState==2) {
				
				// The crosshair follows the finger during handicap placement, and during play on
				// boards larger than 9x9.
				if (board.state == GameState.HANDI || ( ((board.state == GameState.BLACKM) || 
					(board.state == GameState.WHITEM)) && board.passCount<2 && settings.boardSize > 9)) {				
				
					// A redraw is only requested when the cursor actually moves to another point.
					if (cursor[0]!=touchPoint[0] || cursor[1]!=touchPoint[1]) {
						needsRedraw = true;
					}
					
					cursor[0] = touchPoint[0];
					cursor[1] = touchPoint[1];
					
				}
				
				touchState	= 0;
				
			}
			
			
			// AI move
			
			if (board.passCount < 2 && (handled==false)) {
						
				// The AI plays a side whose bit in settings.computerPlays is set. It is skipped on
				// frames where handled was set.
				if ((((settings.computerPlays & 1) != 0) && (board.state == GameState.WHITEM)) ||
					(((settings.computerPlays & 2) != 0) && (board.state == GameState.BLACKM))){
					
					post(new Runnable() {
						@Override
						public void run() {
							activity.setThinking(true);
						}
					});
					
					String color	= (board.state == GameState.WHITEM)? "black" : "white";
	
					String move;
					
					// Below level 8 the move always comes from BadukEngine. At level 8 and above
					// on 19x19, it comes from BadukEngineB.
					boolean localEngineOnly	= (settings.level < 8);
	
					if ((settings.boardSize < 19) || localEngineOnly) {
						move	= BadukEngine.playGTP("genmove " + color + "\n");
					}
					else {
						move	= BadukEngineB.playGTP("genmove " + color + "\n");
					}
					
					// A resignation ends play the same way two passes do, and no move is recorded.
					if (move.contains("resign")) {
						
						// Setting board.passCount to 2 ends play, the same as two passes.
						board.passCount = 2;
						
						activity.resultText	= 
							((board.state == GameState.WHITEM)? 
									activity.getString(R.string.white) : 
									activity.getString(R.string.black)) + 
									activity.getString(R.string.wresign);
						// Example: in state WHITEM the side to move is black, so black resigning
						// gives "W+R".
						settings.result	= ((board.state == GameState.WHITEM)?"W+":"B+") + "R";
						
						post(new Runnable() {
							@Override
							public void run() {
								activity.updateScoreboard();
							}
						});
	
					}
					else {
						
						SoundManager.prepareMove(); SoundManager.finishMove();
	
						if (move.contains("PASS") || move.contains("pass")) {

							moveHistory[moveCount][0]	= moveHistory[moveCount][1]	= -1;
							
							// On 19x19 boards the engine that did not generate the move also gets
							// the pass, so both stay in step.
							if (settings.boardSize == 19) {
								if (localEngineOnly) BadukEngineB.playGTP("play " + color + " PASS\n");
								else BadukEngine.playGTP("play " + color + " PASS\n");
							}
							
						}
						else {
							
							// On 19x19 with BadukEngineB choosing, if the previous move was a
							// pass, the proposed point is checked against BadukEngine's influence
							// before it is accepted.
							if (settings.boardSize == 19 && 
									!localEngineOnly && moveCount > 0 &&
									moveHistory[moveCount-1][0]<0) {

								
								// Move replies have the form "= K10" plus a newline. Example: K
								// gives 10, then 9 after skipping I, and the row gives 9.
								int x 		= move.charAt(2) - 'A';
								int y 		= Integer.parseInt( move.substring(3, move.indexOf('\n',3))) - 1;

								if (x>8) x--;
								
								Log.d("reer", x + " " + y +" ");
								
								// Influence is asked for the opposite color name from the one
								// moving.
								String[] all = BadukEngine.playGTP("initial_influence " +
										 ((board.state != GameState.WHITEM)?"black":"white") + 
										 " influence_regions\n").split("\n");
								
								int k, i, begin;
								boolean doubtPass	= false;

								// Influence lines list the top row first, so row boardSize-y-1
								// holds the move's point.
								int row = settings.boardSize - y - 1;
								
								begin = (row<1)?2:0;

								for (i=begin, k = 0; k<settings.boardSize; ) {
									
									if (all[row].charAt(i)!=' ') {
										
										int j = all[row].indexOf(' ', i);
										
										if (k == x) {
										
											int val = Integer.parseInt(all[row].substring(i,j));
	
											Log.d("reer", x + " " + y + " " + val);
											
											// A value of magnitude 2 or 3 whose sign matches the
											// moving side turns the move into a pass. WHITEM
											// checks for negative values, and any other state
											// checks for positive ones.
											if ((Math.abs(val) == 2) || (Math.abs(val) == 3)) {
												
												if ((board.state==GameState.WHITEM && val<0) ||
														(board.state!=GameState.WHITEM && val>0)) {
													
													doubtPass	= true;
													
												}
												
											}
											
											break;
											
										}
										
										++k;
										i	= j+1;

										
									}
									else ++i;
									
								}
								
											
								if (doubtPass==true) {
									
									moveHistory[moveCount][1] = moveHistory[moveCount][0] = -1;
	
									BadukEngine.playGTP("play " + color + " PASS\n");
									// BadukEngineB already played its generated move, so it is
									// undone before the pass is played there too.
									BadukEngineB.playGTP("undo\n");
									BadukEngineB.playGTP("play " + color + " PASS\n");
									
								}
								else {
									
									moveHistory[moveCount][0]	= x;
									moveHistory[moveCount][1]	= y;
									
									// The move is sent only to the engine that did not generate
									// it. move.substring keeps the leading space before the point.
									if (localEngineOnly) {
										BadukEngineB.playGTP("play " + color + move.substring(1, move.indexOf('\n',1)) + "\n");
									}
									else {
										BadukEngine.playGTP("play " + color + move.substring(1, move.indexOf('\n',1)) + "\n");
									}
									
									loadStones();
									
								}
								
								
							} else {
								
								moveHistory[moveCount][0]	= move.charAt(2) - 'A';
								moveHistory[moveCount][1]	= Integer.parseInt( 
									move.substring(3, move.indexOf('\n',3))
									) - 1;
	
								if (moveHistory[moveCount][0]>8) moveHistory[moveCount][0]--;
	
								
								if (settings.boardSize == 19) {
									
									if (localEngineOnly)
										BadukEngineB.playGTP("play " + color + move.substring(1, move.indexOf('\n',1)) + "\n");
									else 
										BadukEngine.playGTP("play " + color + move.substring(1, move.indexOf('\n',1)) + "\n");
									
								}
								
								loadStones();
								
							}
							
						}
						
						// Every outcome except resignation advances the history, including the
						// doubt-pass case.
						moveCount++;
						
						board.afterMove(false);
						
					}
					
					post(new Runnable() {
						@Override
						public void run() {
							activity.setThinking(false);
						}
					});
	
					// With both sides on the computer, a reset (0) or start (4) requested during
					// this move is kept. Every other pending action is dropped.
					if (settings.computerPlays==3) {
						
						if (pendingAction!=0 && pendingAction!=4) pendingAction	= -1;
						
					}
					else pendingAction	= -1;
	
					touchState	= 0;
					needsRedraw	= true;
					
					cursor[0]	= -1;
				
					
				}
			}
		}
		
	}
	
	/**
	 * Draws the whole board into the buffer when surfaceState is 2. On the first call it only
	 * builds the buffer and sizes, then sets state 1 so the next frame draws.
	 */
	public void drawBoard() {
		
		if (isInEditMode()) return;
		
		if (buffer==null) {

			int width	= getWidth();
			viewSize	= width;
			
			buffer 		= Bitmap.createBitmap (viewSize, viewSize, Bitmap.Config.ARGB_8888);
	
			canvas		= new Canvas (buffer);
			
			surfaceState	= 1;
			
			// Example: a width of 720 on 19x19 gives cells of about 37.9 pixels. Lines and stones
			// sit at the cell centers.
			cellSize	= viewSize / (float)settings.boardSize;
			
			// Integer division: a screen width of 720 gives a stroke of 5 and a dot radius of 12.
			strokeWidth	= ScreenMetrics.width/160+1;
			dotRadius	= ScreenMetrics.width/80+3;
			
		} else if (surfaceState == 2) {
						
			Rect src	= new Rect();
			Rect dst	= new Rect();
			
			// The background bitmap is stretched over the full buffer, which also clears the
			// previous frame.
			src.set(0,0,settings.panBitmap.getWidth()-1,settings.panBitmap.getHeight()-1);
			dst.set(0,0,viewSize-1,viewSize-1);
			
			canvas.drawBitmap(settings.panBitmap, src, dst, null);
			
			Paint paint	= new Paint();
			
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(strokeWidth);
			
			int i;
			
	        for (i=0; i<settings.boardSize; ++i) {
	        	
	        	canvas.drawLine(cellSize/2, (i+0.5f)*cellSize, 
	        		(settings.boardSize-0.5f)*cellSize, (i+0.5f)*cellSize, paint);
	        	
	        }
	
	        for (i=0; i<settings.boardSize; ++i) {
	        	
	        	canvas.drawLine((i+0.5f)*cellSize, cellSize/2, 
	        		(i+0.5f)*cellSize, (settings.boardSize-0.5f)*cellSize, paint);
	        	
	        }
	        
	        // Star points are drawn at a 3x3 grid starting at index 3. A spacing of 3 on 13x13
	        // gives 3, 6 and 9, while a spacing of 6 on 19x19 gives 3, 9 and 15. Smaller boards
	        // get four points at 2 and 6, plus the center at 4.
	        if (settings.boardSize>9) {

		        int range;
		        
		        if (settings.boardSize < 15) range = 3;
		        else range = 6;
		        
		        for (i=0; i<3; ++i) {
		        	for (int j=0; j<3;++j) {
		        		canvas.drawCircle((3.5f + i*range)*cellSize, 
		        				(3.5f + j*range)*cellSize, dotRadius, paint);
		        	}
		        }

	        } else {
	        	
		        for (i=0; i<2; ++i) {
		        	for (int j=0; j<2;++j) {
		        		canvas.drawCircle((2.5f + i*4)*cellSize, 
		        				(2.5f + j*4)*cellSize, dotRadius, paint);
		        	}
		        }
		        
		        canvas.drawCircle(4.5f*cellSize, 4.5f*cellSize, dotRadius, paint);
	        	
	        }
	        
	        RectF pos	= new RectF();
	        
	        // The source rectangle comes from the first stone bitmap and is used for both colors,
	        // so the bitmaps are expected to share a size.
	        src.set(0,0,settings.stoneBitmaps[0].getWidth()-1,settings.stoneBitmaps[0].getHeight()-1);
	        	        
	        for (i=0; i<settings.boardSize; ++i) {
	        	for (int j=0; j<settings.boardSize;++j) {
	        		if (board.stones[i][j]>0) {
	        			// Board y counts from the bottom, so it is flipped to a screen row.
	        			pos.set(i*cellSize,(settings.boardSize-j-1)*cellSize,
	        			    (i+1)*cellSize,(settings.boardSize-j)*cellSize);
	        			
	        			// A stone value of 1 selects bitmap 0 and a value of 2 selects bitmap 1.
	        			canvas.drawBitmap(settings.stoneBitmaps[board.stones[i][j]-1], src, pos, null);
	        		}
	        	}
	        }
	        
	        if (lastMove[0]>=0) {
	        	
	        	paint.setColor(0xFF00A0A0);
	        	
	        	canvas.drawRect((lastMove[0]+0.35f)*cellSize, 
	        			(settings.boardSize - lastMove[1] - 0.65f)*cellSize,
	        			(lastMove[0]+0.65f)*cellSize, 
	        			(settings.boardSize - lastMove[1] - 0.35f)*cellSize,
	        			paint);
	        	
	        }
	        else if (board.passCount>1) {
	        	
		        // After two passes, an X is drawn on territory points. The color is black for
		        // value 1, white for value 2, and a third color for higher values.
		        for (i=0; i<settings.boardSize; ++i) {
		        	for (int j=0; j<settings.boardSize;++j) {
		        		if (board.territory[i][j]>0) {
		        			
		        			paint.setColor((board.territory[i][j]<2)?Color.BLACK:
		        				(board.territory[i][j]<3?Color.WHITE:0xFF0000FF));
		        						        			
		        			float x	= i;
		        			float y	= j;
		        			
		        			canvas.drawLine((x+0.2f)*cellSize, (settings.boardSize-y-0.8f)*cellSize, 
		        					(x+0.8f)*cellSize, (settings.boardSize-y-0.2f)*cellSize, paint); 
		        			
		        			canvas.drawLine((x+0.8f)*cellSize, (settings.boardSize-y-0.8f)*cellSize, 
		        					(x+0.2f)*cellSize, (settings.boardSize-y-0.2f)*cellSize, paint); 
		        			
		        		}
		        	}
		        }

	        }
	        	        
	        if (activity.awaitingConfirm) {
	        	
		        for (i=0; i<settings.boardSize; ++i) {
		        	for (int j=0; j<settings.boardSize;++j) {
		        		
		        		int   v	= influence[i][j];
		        		
		        		if ((Math.abs(v)==2)||(Math.abs(v)==3)) {
		        			
		        			paint.setColor(v<0?0xC0000000:0xC0FFFFFF);
		        			float offset;
		        			
		        			// Points with magnitude 3 get a larger square than points with
		        			// magnitude 2. The corner radius is 0.07 or 0.05 of a cell.
		        			if (Math.abs(v)<3) offset	= 0.35f;
		        			else offset	= 0.25f;
		        			
		        			RectF rectF	= new RectF(
		        				(i+offset)*cellSize,
		        				(settings.boardSize-j-1+offset)*cellSize,
		        				(i+1-offset)*cellSize,
		        				(settings.boardSize-j-offset)*cellSize);
		        			
		        			canvas.drawRoundRect(rectF, (0.6f-offset)*0.2f*cellSize, (0.6f-offset)*0.2f*cellSize,
		        					paint);
		        					        			
		        		}
		        	}
		        }
	
	        	
	        }
	        	        
	        // Unlike stones, the cursor row is a screen row and is drawn without flipping.
	        if (cursor[0]>=0) {
	        	
				paint.setColor(Color.CYAN);
				canvas.drawLine(cellSize/2, (cursor[1]+0.5f)*cellSize, 
						(settings.boardSize-0.5f)*cellSize, (cursor[1]+0.5f)*cellSize, paint);
	        	        	
				canvas.drawLine((cursor[0]+0.5f)*cellSize, cellSize/2, 
						(cursor[0]+0.5f)*cellSize, (settings.boardSize-0.5f)*cellSize, paint);
				
	        	
	        }
	        	        
	        
        
		}
		
	}
	
	/**
	 * Rebuilds board.stones from the engine's black list, then its white list. Black stones get 1
	 * and white stones get 2.
	 */
	public void loadStones() {
		
		board.clearStones();
		
		int nth	= 0;
		
		for (int turn=0; turn<2; ++turn) {
		
			String list = BadukEngine.playGTP("list_stones " + (turn<1? "black" : "white"));
			
			String[] side = list.split("\n");
			
			int i, m, n;
			
			// Before any move, with computerPlays bit 1 set and free handicap, handicapCount is
			// recounted from black's stones.
			if (turn==0 && moveCount==0 && (settings.computerPlays % 2 > 0) &&
					settings.handicapMode == 1 && settings.handicap > 1) handicapCount	= 0; 
			
			for (int k=0; k<side.length; ++k) {
			
				int lim 	= side[k].length()-1;
				
				// Lines starting with "=" skip the two-character prefix. Tokens are a column
				// letter followed by a row number, separated by single spaces.
				for (i = (side[k].startsWith("="))? 2 : 0; i<lim; i=n+1) {
					
					m	= side[k].charAt(i)-'A';
					if (m>8) m--;
					
					i++;
					
					n	= side[k].indexOf(' ', i);
					// The last token has no trailing space, so it runs to the end of the line and
					// the loop stops.
					if (n<0) n	= lim+1;
					
					board.stones[m][Integer.parseInt(side[k].substring(i, n))-1] = turn+1;
					
					// Before any move, every black stone is also copied into handicapStones.
					if (turn==0 && moveCount==0) {
						
						handicapStones[nth][0]	= m;
						handicapStones[nth][1]	= Integer.parseInt(side[k].substring(i, n))-1;
						nth++;
						
						if (settings.computerPlays % 2 > 0 && settings.handicapMode == 1 && settings.handicap > 1)
							handicapCount++;
						
					}
					
				}					
	       
			}
			
		}
	}
	
	/**
	 * A tap while the overlay is shown only dismisses it. Otherwise the touch is turned into a
	 * board point for update().
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (activity.awaitingConfirm) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				
				activity.awaitingConfirm = false;
				activity.updateScoreboard();
				needsRedraw = true;
				
			}
			
			return true;
		}
		
	    int x 		= (int) event.getX();
	    int y 		= (int) event.getY();
	    
	    // A tap waiting for update() is not overwritten. Touches are ignored until the surface is
	    // in state 2.
	    if (surfaceState==2 && touchState!=1) {
		    // Example: with 40-pixel cells, a touch at (125, 60) becomes column 3 and screen row
		    // 1.
		    touchPoint[0]	= (int) (x/cellSize);
		    touchPoint[1]	= (int) (y/cellSize);
	    
		    if ((event.getAction() == MotionEvent.ACTION_UP)) {
		    	
		    	touchState	= 1;
		    	
		    }
		    else if (event.getAction() == MotionEvent.ACTION_DOWN ||
		    	event.getAction() == MotionEvent.ACTION_MOVE) touchState	= 2;
	    }
		
	    return true;
	    
	}
	
	/**
	 * Starts a new render thread. firstFrame makes its first pass draw without running update().
	 */
	public void start() {
        
		running	= true;
		firstFrame	= true;
		needsRedraw	= true;
        thread 	= new Thread(this);
        thread.start();
        
    }
	
	/**
	 * Render loop. It measures the frame time, updates, redraws only when requested, and sleeps to
	 * fill about 50 ms per pass.
	 */
	@Override
	public void run() {
		
		int	msec	= 0;
		long nanoTime0	= System.nanoTime();
		
		while (running) {
			
			// Loops without sleeping until the surface becomes valid.
			if (!holder.getSurface().isValid()) continue;
			
			long	nanoTime1	= System.nanoTime();
			
			float dt	= (nanoTime1 - nanoTime0) / 1E09F;
			
			nanoTime0	= nanoTime1;
			
			elapsedTime	+= dt;
			
			if (firstFrame) {
				firstFrame	= false;
			}
			else update(dt);
			
			if (needsRedraw) {
				
				needsRedraw	= false;

				Canvas	cv	= holder.lockCanvas();

				drawBoard();
					
				Rect rect	= new Rect(0, 0, viewSize, viewSize);					
				cv.drawBitmap(buffer, null, rect, null);
				
				holder.unlockCanvasAndPost(cv);
				
			}
			
			// Example: a pass that took 12 ms sleeps for 38 ms.
			msec	= (int) ((System.nanoTime() - nanoTime1)/1000000);
			
			if (msec<50) {
				
				try {
					Thread.sleep(50 - msec);
				} catch (InterruptedException e) {
				}
				
			}

		}

	}
	
	/**
	 * Clears running and waits for the render thread to finish, retrying the join if interrupted.
	 * start() must have run first, so that thread is not null.
	 */
	public void stop() {
		
		running	= false;
		
		while(true) {
			try {
				thread.join();
				break;
			} catch (InterruptedException e) {
				// retry
			}
		}
		
	}
	
}
