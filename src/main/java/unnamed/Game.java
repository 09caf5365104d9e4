/*
 * Runs one session of an isometric property board game. Either constructor sets up the map and
 * players, fresh from the map's start values or restored from record 1 of the save store. runGame
 * then loops over the players until quitting is set, choosing each turn by the player's state: a
 * held player gets a message, pending turnState steps move one tile, a human gets the icon menu
 * after an autosave, and a computer rolls one die. movePlayer resolves each landing through tile
 * triggers, random events and Property purchases, builds, rent and stations. All drawing goes
 * through renderFrame, which also eases the static camera toward the cursor, so every animation
 * loop moves the camera.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * 遊戲場景。
 *
 * 持有地圖相關狀態及所有遊戲界面效果。
 */
public final class Game extends Screen
{
	// ---- 遊戲層級狀態 ----
	public static Game instance;

	/**
	 * Map state every method relies on: tiles, cells with linked properties, triggers, size and
	 * start values; it is built before the players, since their start tile and money come from it.
	 */
	public MapRenderer map;

	/**
	 * Pixels the camera may scroll past each map edge; cameraXFor and cameraYFor clamp the offset
	 * between this margin and the far edge minus the map's pixel size.
	 */
	public int cameraMargin;

	/**
	 * Tile cursor whose pixel position updateCamera eases toward; created in initSprites, which
	 * both constructors call after the map exists.
	 */
	public Cursor cursor;
	/**
	 * NpcCharacter objects in turn order; currentPlayer indexes it, and a new game adds the human
	 * first, at index 0.
	 */
	public Vector players = new Vector();
	/**
	 * Index of the player taking the turn; advanceTurn wraps it to 0 after the last player, and
	 * saveGame stores it as a single byte.
	 */
	public int currentPlayer = 0;
	/**
	 * Pixel offset added to map coordinates when drawing; it is static, so code holding no Game
	 * reference can read it, and renderFrame moves it a tenth of the way per frame.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * Number of turn-menu icons; the menuIcons sheet holds menuCount plain frames followed by
	 * menuCount highlighted ones, picked as j and j + menuCount.
	 */
	public int menuCount = 4;

	/**
	 * Both dice share one sheet cut into six frames of width/6; rollDice shows frame d and returns
	 * d + 1, so frame n stands for face n + 1.
	 */
	public Sprite dice1;
	public Sprite dice2;
	/**
	 * Index 0 marks a tile where selectMapTile would accept a card, index 1 a tile where it would
	 * refuse.
	 */
	public Sprite[] frameSprites = new Sprite[2];
	public Sprite menuIcons = GameUtil.createSprite("/images/system/ing_sel.png", menuCount, 2);
	public Sprite numberSprite = GameUtil.createSprite("/images/system/ing_num.png", 10, 1);
	public Sprite pointerSprite = GameUtil.createSprite("/images/system/nthp.png", 1, 2);
	public Sprite seasonSprite = GameUtil.createSprite("/images/system/season.png", 1, 4);
	public Image moneyImage = GameUtil.loadImage("/images/system/wan.png");
	public Image infoFrameImage = GameUtil.loadImage("/images/system/info_frame.png");
	public Image viewImage = GameUtil.loadImage("/images/system/view.png");

	/**
	 * Ends the runGame and playerMove loops; set by a failed load or by confirming quit in the
	 * system menu.
	 */
	public boolean quitting = false;

	/**
	 * Counted in full rounds of all players; isGameOver fires when it reaches 48, and advanceTurn
	 * derives season from it.
	 */
	public int day;
	/**
	 * Ranges 0 to 3; picks the tint in applySeasonTint and the frame of seasonSprite.
	 */
	public byte season;

	public TextDialog dialog = new TextDialog();

	/**
	 * When true, runGame draws one extra padded frame before the turn loop; the resume constructor
	 * clears it.
	 */
	public boolean showIntro = true;
	/**
	 * Command bytes last returned by the action menu; handleAction branches on the first byte.
	 */
	public byte[] lastAction;
	/**
	 * Byte pairs of item id and count; saved and loaded as two bytes each, and consumeItem drops a
	 * pair once its count reaches zero.
	 */
	public Vector itemCards;
	// ---- 事件效果狀態 ----
	public Sprite overlaySprite;
	/**
	 * When non-null, renderFrame paints it and advances it by 30 ms on each frame.
	 */
	public AnimatedSprite particles;
	/**
	 * Offsets of the four menu icons from the player's anchor; the outer two sit 16 pixels lower
	 * than the inner two, so the row bows around the character.
	 */
	public byte[] iconOffsetX = {-65, -39, -13, 13};
	public byte[] iconOffsetY = {16, 0, 0, 16};
	/**
	 * True while movePlayer resolves a landing, which makes renderFrame draw a human player's
	 * name.
	 */
	public boolean moving = false;
	/**
	 * Set by handleAction once an item has already moved the player, telling playerMove to end the
	 * turn; playerMove resets it.
	 */
	public boolean skipRemainingTurns;
	public Sprite bigNumberSprite = GameUtil.createSprite("/images/system/bignumber.png", 10, 1);
	/**
	 * Step count that renderFrame draws at the bottom left while it is non-negative and the
	 * player's action is not 7; the path walk in handleAction zeroes it.
	 */
	public int stepsLeft = 0;

	// ==================== Constructor ====================
	/**
	 * 開始新遊戲。
	 */
	public Game(String mapName, Display2 display, Graphics graphics, boolean showIntro)
	{
		super(display, graphics);
		itemCards = new Vector();
		instance = this;
		// The map must exist first, because the players' start tile, facing and money are read
		// from it.
		map = new MapRenderer(mapName, this, graphics);

		// Player 0 starts on the map's start tile with the map's start money and is marked human
		// before being added.
		NpcCharacter p0 = new NpcCharacter(0, map.startX, map.startY, true);
		p0.money = map.startMoney;
		p0.computer = false;
		players.addElement(p0);

		if (showIntro)
		{
			// Maps the map's start direction to the player's facing: 0 to 3, 1 to 0, 2 to 2 and 3
			// to 1; any other value keeps the facing the NpcCharacter constructor gave.
			switch (map.startDirection)
			{
				case 0:
					p0.setDirection((byte) 3);
					break;
				case 1:
					p0.setDirection((byte) 0);
					break;
				case 2:
					p0.setDirection((byte) 2);
					break;
				case 3:
					p0.setDirection((byte) 1);
					break;
				default:
					break;
			}
			// With the intro only the human plays, placed back on the start tile.
			p0.tileX = map.startX;
			p0.tileY = map.startY;
		}
		else
		{
			// Without the intro, two more players with ids 1 and 2 join with the same start money.
			for (int i = 1; i <= 2; i++)
			{
				NpcCharacter p = new NpcCharacter(i, map.startX, map.startY, true);
				p.money = map.startMoney;
				players.addElement(p);
			}
			// Every player, the human included, draws random tiles until one is walkable and holds
			// no unit, so a map without such a tile never leaves this loop.
			for (int i = 0; i < players.size(); i++)
			{
				NpcCharacter player = (NpcCharacter) players.elementAt(i);
				int x;
				int y;
				do
				{
					x = GameUtil.randomInt(map.mapSize);
					y = GameUtil.randomInt(map.mapSize);
				} while (!map.isWalkable(x, y) || MapRenderer.hasUnitAt(x, y));
				player.tileX = (byte) x;
				player.tileY = (byte) y;
				// updateBlocked fills the static openDirections; setting the facing for each open
				// direction in turn leaves the player facing the highest-numbered open one, or
				// unchanged if none is open.
				player.updateBlocked();
				for (int d = 0; d < 4; d++)
				{
					if (NpcCharacter.openDirections[d])
					{
						player.setDirection((byte) d);
					}
				}
			}
		}
		// These four entries go to Action only on a new game; the resume constructor records none.
		Action.record(new byte[]{0, 1});
		Action.record(new byte[]{1, 1});
		Action.record(new byte[0]);
		Action.record(new byte[0]);
		// Sprite setup runs last, because the Cursor it creates is handed this game with its map
		// already set.
		initSprites();
	}

	/**
	 * 繼續遊戲。
	 */
	public Game(Display2 display, Graphics graphics)
	{
		super(display, graphics);
		itemCards = new Vector();
		Image dice = GameUtil.loadImage("/images/system/dice.png");
		dice1 = new Sprite(dice, dice.getWidth() / 6, dice.getHeight());
		dice2 = new Sprite(dice, dice.getWidth() / 6, dice.getHeight());
		instance = this;
		// loadGame rebuilds the map and players from the save; if it fails it sets quitting, and
		// runGame then returns at once.
		loadGame();
		initSprites();
		// A resumed game skips the extra intro frame in runGame.
		showIntro = false;
	}

	// ==================== Init ====================
	private void initSprites()
	{
		// Both constructors end here, so the cursor, dice and frame sprites exist before runGame;
		// the dice made here replace any loaded earlier.
		cursor = new Cursor(graphics, this);
		Image dice = GameUtil.loadImage("/images/system/dice.png");
		dice1 = new Sprite(dice, dice.getWidth() / 6, dice.getHeight());
		dice2 = new Sprite(dice, dice.getWidth() / 6, dice.getHeight());
		Image useFrame = GameUtil.loadImage("/images/skill/useSkillFrame.png");
		frameSprites[0] = new Sprite(useFrame, useFrame.getWidth(), useFrame.getHeight());
		Image cantUse = GameUtil.loadImage("/images/skill/cantUseSkill.png");
		frameSprites[1] = new Sprite(cantUse, cantUse.getWidth(), cantUse.getHeight());
	}

	/**
	 * 儲存遊戲存檔。
	 * <p>
	 *  @param announce true 則在存檔後顯示訊息。
	 * <p>
	 *  存檔格式:
	 * 		UTF  地圖檔案名稱
	 * 		byte 目前玩家編號
	 * 		int  目前天數
	 * 		byte 目前季節
	 * 		byte 玩家人數
	 * 		...  玩家資料 (見 NpcCharacter#save)
	 * 		byte 屬性數量
	 * 		short... 屬性數值
	 * 		byte 待使用物品數量
	 * 		byte... 待使用物品
	 * </p>
	 */
	private void saveGame(boolean announce)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Field order must match loadGame exactly, since the stream carries no tags; writeUTF
			// prefixes the map name with its length.
			dos.writeUTF(map.mapName);
			// Player index, player count, counter count and item count are each written as one
			// byte and read back signed, so they must stay within 0 to 127.
			dos.writeByte(currentPlayer);
			dos.writeInt(day);
			dos.writeByte(season);
			dos.writeByte(players.size());
			for (int i = 0; i < players.size(); i++)
			{
				NpcCharacter player = (NpcCharacter) players.elementAt(i);
				player.save(dos);
			}
			// The counter array is written with its length so loadGame knows how many shorts
			// follow; each value must fit in a short.
			dos.writeByte(Display2.counters.length);
			for (int i = 0; i < Display2.counters.length; i++)
			{
				dos.writeShort(Display2.counters[i]);
			}
			dos.writeByte(itemCards.size());
			for (int i = 0; i < itemCards.size(); i++)
			{
				// Only the first two bytes of each card, id and count, are kept.
				byte[] item = (byte[]) itemCards.elementAt(i);
				dos.writeByte(item[0]);
				dos.writeByte(item[1]);
			}
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			// Stored as record 1 of the store named by Display2.saveName, which is the record
			// loadGame reads.
			GameUtil.saveRecord(Display2.saveName, data, 1);
		}
		catch (Exception ex)
		{
			// A failed write only shows a message; when announce is set, the second message still
			// follows it.
			UiPainter.showMessage("");
		}
		if (announce)
		{
			UiPainter.showMessage("");
		}
	}

	/**
	 * 讀取遊戲存檔。
	 * <p>
	 *  @see #saveGame
	 * </p>
	 */
	private void loadGame()
	{
		try
		{
			// The store is closed in the finally block, so it is released even when reading record
			// 1 throws.
			RecordStore rs = GameUtil.openRecordStore(Display2.saveName);
			byte[] data;
			try
			{
				data = rs.getRecord(1);
			}
			finally
			{
				rs.closeRecordStore();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// The map name comes first, so the map is rebuilt before any player data is read.
			map = new MapRenderer(dis.readUTF(), this, graphics);
			currentPlayer = dis.readByte();
			day = dis.readInt();
			season = dis.readByte();
			int playerCount = dis.readByte();
			for (int i = 0; i < playerCount; i++)
			{
				// Each NpcCharacter reads its own fields in the layout NpcCharacter#save writes,
				// so the stream position stays aligned for the counters that follow.
				players.addElement(new NpcCharacter(dis));
			}
			int attrCount = dis.readByte();
			for (int i = 0; i < attrCount; i++)
			{
				// Saved counters overwrite Display2.counters by index; a saved count larger than
				// the current array throws and ends in the catch below.
				Display2.counters[i] = dis.readShort();
			}
			int itemCount = dis.readByte();
			for (int i = 0; i < itemCount; i++)
			{
				// Java evaluates array initializers left to right, so the id byte is read before
				// the count byte, in the order saveGame wrote them.
				itemCards.addElement(new byte[]{dis.readByte(), dis.readByte()});
			}
			dis.close();
			bais.close();
		}
		catch (Exception ex)
		{
			// Any failure shows a message and sets quitting; players read before the failure stay
			// in the list.
			UiPainter.showMessage("");
			quitting = true;
		}
	}

	// ==================== Main loop ====================

	public final void runGame()
	{
		// After a failed load nothing is drawn and instance is left set.
		if (quitting)
		{
			return;
		}
		// Tint and background start once here; advanceTurn reapplies the tint after every turn.
		applySeasonTint();
		map.playBackground();
		NpcCharacter cur = getCurrentPlayer();
		// The camera jumps straight onto the first player, so the opening frames show no slide.
		focusTile(cur.tileX, cur.tileY);
		UiPainter.fadeOut(10);
		if (showIntro)
		{
			waitFrame();
		}

		while (!quitting)
		{
			// Asks for a collection each turn, since the menus and animations create new images
			// and sprites every time they open.
			System.gc();
			cur = getCurrentPlayer();
			// Waits until the camera's horizontal easing toward this player has settled before the
			// turn acts.
			snapCameraTo(cur.tileX, cur.tileY);
			// A player with no cooldown and no pending steps starts the turn with its action
			// cleared.
			if (cur.cooldown <= 0 && cur.turnState <= 0)
			{
				cur.clearAction();
			}
			// Mode 2 triggers run once per round before player 0 acts, mode 3 triggers run after
			// the last player, and mode 0 ones run only at random from maybeRandomEvent.
			if (currentPlayer == 0)
			{
				for (int i = 0; i < map.triggers.length; i++)
				{
					if (map.triggers[i].mode == 2)
					{
						map.triggers[i].run();
					}
				}
			}
			// Checks run in this order: a held player only gets the message for its holdKind;
			// pending turnState steps come next, one tile per turn; then a human's menu; otherwise
			// a silent one-die roll.
			if (!cur.isIdle())
			{
				switch (cur.holdKind)
				{
					case 0:
						dialog.showFormatted(cur.name, null, null, "n正在停留中！", "face02.png");
						break;
					case 1:
						dialog.showFormatted(cur.name, null, null, "n正在住院中，還要等" + cur.cooldown + "天才能動喔！", "face02.png");
						break;
					case 2:
						dialog.showFormatted(cur.name, null, null, "n正在坐牢中，還要等" + cur.cooldown + "天才能動喔！", "face02.png");
						break;
					case 3:
						dialog.showFormatted(cur.name, null, null, "n正在暈倒中，還要等" + cur.cooldown + "天才能動喔！", "face02.png");
						break;
					default:
						break;
				}
			}
			else if (cur.turnState > 0)
			{
				dialog.showFormatted(cur.name, null, null, "", "face02.png");
				movePlayer(1);
				cur.turnState--;
			}
			else if (!cur.computer)
			{
				// Autosaves at the start of each human turn, before the menu opens, so resuming
				// restarts from this point.
				saveGame(false);
				playerMove();
			}
			else
			{
				// Computer rolls play no dice animation.
				movePlayer(rollDice(1, false));
			}
			if (currentPlayer == players.size() - 1)
			{
				for (int i = 0; i < map.triggers.length; i++)
				{
					if (map.triggers[i].mode == 3)
					{
						map.triggers[i].run();
					}
				}
			}
			// The turn advances whichever branch ran, then pauses half a second.
			advanceTurn();
			GameUtil.sleepMillis(500);
		}
		// Cleared so that static helpers such as consumeItem no longer reach this game after it
		// ends.
		instance = null;
	}

	// ==================== Turn control ====================
	private boolean isGameOver()
	{
		// True only when day equals 48 exactly; day starts at 0 on a new game and advanceTurn adds
		// one per round, and movePlayer uses this check to cut a landing short.
		if (day == 48)
		{
			return true;
		}
		return false;
	}

	/**
	 * 依季節設定地圖漸層色。
	 */
	private void applySeasonTint()
	{
		int r1;
		int g1;
		int b1;
		int r2;
		int g2;
		int b2;
		// Every season fades from white to its own second colour; a season outside 0 to 3 returns
		// without touching the map's gradient.
		switch (season)
		{
			case 0:
				r1 = 255;
				g1 = 255;
				b1 = 255;
				r2 = 119;
				g2 = 253;
				b2 = 149;
				break;
			case 2:
				r1 = 255;
				g1 = 255;
				b1 = 255;
				r2 = 225;
				g2 = 112;
				b2 = 91;
				break;
			case 1:
				r1 = 255;
				g1 = 255;
				b1 = 255;
				r2 = 28;
				g2 = 189;
				b2 = 255;
				break;
			case 3:
				r1 = 255;
				g1 = 255;
				b1 = 255;
				r2 = 198;
				g2 = 198;
				b2 = 198;
				break;
			default:
				return;
		}
		map.setGradient(r1, g1, b1, r2, g2, b2);
	}

	// ==================== Player movement ====================
	private void playerMove()
	{
		NpcCharacter player = getCurrentPlayer();
		// The icon fan opens once per turn; the loop then redraws until a choice ends the turn or
		// quitting is set.
		openTurnMenu(player);
		// Selection starts on the roll icon.
		int selected = 1;
		clearKey();
		while (!quitting)
		{
			snapCameraTo(player.tileX, player.tileY);
			drawTurnMenu(player, selected, 0);
			switch (getKeyStates())
			{
				// Key -7 enters free cursor browsing, then slides the camera back to the player.
				case -7:
					moveCursor();
					slideCameraTo(player.tileX, player.tileY);
					break;
				case -5:
					// Only the roll (1) ends the turn directly; the action menu (2) ends it when
					// an item has already moved the player; status (0) and the system menu (3)
					// come back to this loop.
					switch (selected)
					{
						case 0:
							showStatus();
							break;
						case 2:
							runActionMenu();
							if (skipRemainingTurns)
							{
								skipRemainingTurns = false;
								return;
							}
							break;
						case 3:
							showSystemMenu();
							break;
						case 1:
							movePlayer(rollDice(1, true));
							return;
					}
					break;
				// Keys -1 and -2 step the selection with wraparound and play a two-frame nudge of
				// the new highlight.
				case -1:
					selected--;
					if (selected < 0)
					{
						selected = menuCount - 1;
					}
					drawTurnMenu(player, selected, 2);
					break;
				case -2:
					selected++;
					if (selected > menuCount - 1)
					{
						selected = 0;
					}
					drawTurnMenu(player, selected, 2);
					break;
				// Debug keys use the MIDP key codes for '#', '*' and the digits; they act only
				// when Display2.debugMode is set.
				case 35:
					if (Display2.debugMode)
					{
						// Turns facing d into 3 - d.
						switch (player.direction)
						{
							case 3:
								player.setDirection((byte) 0);
								break;
							case 2:
								player.setDirection((byte) 1);
								break;
							case 1:
								player.setDirection((byte) 2);
								break;
							case 0:
								player.setDirection((byte) 3);
								break;
						}
					}
					break;
				case 42:
					if (Display2.debugMode)
					{
						// Every player except index 0 loses 5000.
						for (int i = 1; i < players.size(); i++)
						{
							NpcCharacter other = (NpcCharacter) players.elementAt(i);
							other.money -= 5000;
						}
					}
					break;
				case 48:
					if (Display2.debugMode)
					{
						player.money = 0;
						player.strength = 50;
					}
					break;
				case 55:
					if (Display2.debugMode)
					{
						// Credits the first listed player, who is not necessarily the current one.
						NpcCharacter first = (NpcCharacter) players.firstElement();
						first.money += 50000;
					}
					break;
				case 49:
					if (Display2.debugMode)
					{
						// Moves without ending the turn, so the menu stays open afterwards.
						movePlayer(1);
					}
					break;
				case 51:
					if (Display2.debugMode)
					{
						movePlayer(2);
					}
					break;
				case 57:
					if (Display2.debugMode)
					{
						// Sets every other player's money to -1.
						for (int i = 1; i < players.size(); i++)
						{
							NpcCharacter other = (NpcCharacter) players.elementAt(i);
							other.money = -1;
						}
					}
					break;
				default:
					break;
			}
			GameUtil.sleepMillis(30);
		}
	}

	/**
	 * 在玩家上方繪製選單圖示，並將選取中的項目以另一幀顯示。
	 */
	private void drawTurnMenu(NpcCharacter player, int selected, int extraFrames)
	{
		// Draws extraFrames + 1 frames; in frame i the highlight sits 2*i pixels to the right, so
		// with 2 it is drawn at +4, +2 and +0 and slides into place, and with 0 it is a single
		// still frame.
		for (int i = extraFrames; i >= 0; i--)
		{
			renderFrame();
			player.paintName(graphics);
			// Plain icons use frame j; the highlight uses frame selected + menuCount and is drawn
			// last so it stays on top.
			for (int j = menuCount - 1; j >= 0; j--)
			{
				if (selected != j)
				{
					menuIcons.setFrame(j);
					// Icons hang from the player sprite's offset, 30 px right and 90 px above its
					// bottom edge, plus each icon's own offset.
					menuIcons.setPosition(player.sprite.offsetX + 30 + iconOffsetX[j], player.sprite.offsetY + player.sprite.getDisplayHeight() - 90 + iconOffsetY[j]);
					menuIcons.paint(graphics);
				}
			}
			menuIcons.setFrame(selected + menuCount);
			menuIcons.setPosition(player.sprite.offsetX + 30 + iconOffsetX[selected] + i * 2, player.sprite.offsetY + player.sprite.getDisplayHeight() - 90 + iconOffsetY[selected]);
			menuIcons.paint(graphics);
			graphics.drawImage(viewImage, Display2.screenWidth - viewImage.getWidth(), Display2.screenHeight - viewImage.getHeight(), 0);
			flush();
		}
	}

	/**
	 * 選單圖示由玩家位置展開的動畫。
	 */
	private void openTurnMenu(NpcCharacter player)
	{
		int originX = player.sprite.offsetX;
		int originY = player.sprite.offsetY;
		// Each icon moves a fifth of the way from the sprite origin toward its target per frame;
		// with i running 0 to 3, a target 100 px away gives a step of 20 and positions 0, 20, 40
		// and 60 before drawTurnMenu places the icons.
		int dx0 = (player.getCenterX() + 30 + iconOffsetX[0] - originX) / 5;
		int dx1 = (player.getCenterX() + 30 + iconOffsetX[1] - originX) / 5;
		int dx2 = (player.getCenterX() + 30 + iconOffsetX[2] - originX) / 5;
		int dx3 = (player.getCenterX() + 30 + iconOffsetX[3] - originX) / 5;
		int dy0 = (player.getCenterY() + iconOffsetY[0] - originY) / 5;
		int dy1 = (player.getCenterY() + iconOffsetY[1] - originY) / 5;
		int dy2 = (player.getCenterY() + iconOffsetY[2] - originY) / 5;
		int dy3 = (player.getCenterY() + iconOffsetY[3] - originY) / 5;
		for (int i = 0; i < menuCount; i++)
		{
			int elapsed = renderFrame();
			// The player is redrawn one pixel further up and left on each frame.
			player.paintAt(graphics, player.sprite.offsetX - 35 - i, player.sprite.offsetY + player.sprite.getDisplayHeight() - i);
			for (int j = menuCount - 1; j >= 0; j--)
			{
				menuIcons.setFrame(j);
				switch (j)
				{
					case 2:
						menuIcons.setPosition(originX + dx2 * i, originY + dy2 * i + player.sprite.getDisplayHeight() - 90);
						break;
					case 3:
						menuIcons.setPosition(originX + dx3 * i, originY + dy3 * i + player.sprite.getDisplayHeight() - 90);
						break;
					case 0:
						menuIcons.setPosition(originX + dx0 * i, originY + dy0 * i + player.sprite.getDisplayHeight() - 90);
						break;
					case 1:
						menuIcons.setPosition(originX + dx1 * i, originY + dy1 * i + player.sprite.getDisplayHeight() - 90);
						break;
				}
				menuIcons.paint(graphics);
			}
			flush();
			// Pads each frame to 40 ms.
			if (elapsed < 40)
			{
				GameUtil.sleepMillis(40 - elapsed);
			}
		}
	}

	/**
	 * 使用方向鍵移動游標。
	 */
	private void moveCursor()
	{
		// Free browsing mode, marked by a green border; only the cursor tile moves, renderFrame
		// eases the camera after it, and the tile stays clamped to 0..mapSize-1 on both axes.
		while (true)
		{
			renderFrame();
			graphics.setColor(0, 255, 0);
			graphics.drawRect(0, 0, Display2.screenWidth - 1, Display2.screenHeight - 1);
			if (Display2.debugMode)
			{
				graphics.drawString(getCurrentPlayer().tileX + "  " + getCurrentPlayer().tileY, 50, 0, 0);
			}
			flush();
			int cmd = getKeyStates();
			switch (cmd)
			{
				// Key -7 or -5 leaves; the caller then slides back to the player.
				case -7:
				case -5:
					return;
				// Keys -4 and -3 change y, and keys -2 and -1 change x.
				case -4:
					cursor.y++;
					if (cursor.y >= map.mapSize)
					{
						cursor.y = (byte) (map.mapSize - 1);
					}
					break;
				case -3:
					cursor.y--;
					if (cursor.y < 0)
					{
						cursor.y = 0;
					}
					break;
				case -2:
					cursor.x--;
					if (cursor.x < 0)
					{
						cursor.x = 0;
					}
					break;
				case -1:
					cursor.x++;
					if (cursor.x >= map.mapSize)
					{
						cursor.x = (byte) (map.mapSize - 1);
					}
					break;
				default:
					break;
			}
			GameUtil.sleepMillis(30);
		}
	}

	/**
	 * 移動玩家並處理可能發生的事件。
	 */
	private void movePlayer(int steps)
	{
		NpcCharacter player = getCurrentPlayer();
		// When action is 3 the player does not walk this time; the action is cleared instead.
		if (player.action != 3)
		{
			player.walk(steps, false);
		}
		else
		{
			player.clearAction();
		}
		// Checked both before and after the tile and random events, so a landing that ends the
		// game stops at either point.
		if (isGameOver())
		{
			return;
		}
		// The tile's own trigger runs before any random event, and both run before the lot is
		// handled.
		map.tileAt(player.tileX, player.tileY).trigger();
		maybeRandomEvent();
		snapCameraTo(player.tileX, player.tileY);
		// The lot comes from the cell the player stands on, and every branch below uses it.
		Property property = map.cellAt(player.tileX, player.tileY).linkedProperty;
		if (isGameOver())
		{
			return;
		}
		moving = true;
		// Three outcomes: an unbought lot offers the land, a lot owned by this player offers an
		// upgrade, a build or the dice game, and a lot owned by someone else charges rent.
		if (map.isLinkedFree(player))
		{
			map.flashCell(property.x, property.y);
			property.showOwnerStatus();
			// Humans confirm in a dialog, computers pass rollChance on the land price, and
			// coverProperty then charges that price.
			if (player.money >= property.money)
			{
				boolean confirmed = false;
				if (!player.computer)
				{
					confirmed = dialog.showFormattedAndWait(null, property.name, String.valueOf(property.money), "", "face02.png");
				}
				else
				{
					confirmed = rollChance(property.money, player);
				}
				if (confirmed)
				{
					coverProperty(player, property, property.money);
				}
			}
			else
			{
				dialog.showFormatted(null, property.name, String.valueOf(property.money), "m，地價$金幣，你身上不夠金幣購買喔！", "face02.png");
			}
		}
		else if (map.hasLinkedCell(player))
		{
			map.flashCell(property.x, property.y);
			property.showOwnerStatus();
			if (player.isOnOwnLot())
			{
				if (property.isUsable())
				{
					boolean confirmed = false;
					if (!player.computer)
					{
						// Humans are checked against the upgrade cost only after accepting, so
						// declining never shows the shortage message.
						if (dialog.showFormattedAndWait(null, null, String.valueOf(property.money), "", "face02.png"))
						{
							if (player.money < property.upgradeCost())
							{
								dialog.showTextWithFace("糟糕，金幣不夠，不能升級喔！", "");
							}
							else
							{
								confirmed = true;
							}
						}
					}
					else if (rollChance(property.upgradeCost(), player) && player.money >= property.upgradeCost())
					{
						// Computers must both pass rollChance and afford the upgrade.
						confirmed = true;
					}
					if (confirmed)
					{
						upgradeProperty(player, property);
					}
				}
				else if (property.isUnowned())
				{
					boolean confirmed = false;
					byte buildType = -1;
					// The build offer appears only with at least 1200 in hand; each type's own
					// cost is checked afterwards.
					if (player.money >= 1200)
					{
						if (!player.computer)
						{
							if (dialog.showTextAndWait("可以蓋新房子呢，要蓋嗎？", "face02.png"))
							{
								// pickBuildType only returns 0 to 6, so this loop ends only when a
								// build is confirmed; declining or lacking money reopens the
								// picker.
								while ((buildType = pickBuildType(map.mapName, player)) >= 0)
								{
									if (player.money >= property.costForState(buildType))
									{
										dialog.showText(Property.getZoneDescription(buildType));
										if (dialog.showTextAndWait("確定要蓋嗎？", "face02.png"))
										{
											confirmed = true;
											break;
										}
									}
									else
									{
										dialog.showTextWithFace("抱歉呢，你金幣不夠喔！", "");
									}
								}
							}
						}
						else
						{
							// Computers on map2 pick 4 to 6 and on any other map 0 to 3, then must
							// pass rollChance and afford that type.
							buildType = (byte) (map.mapName.equals("map2") ? GameUtil.randomInt(3) + 4 : GameUtil.randomInt(4));
							if (buildType >= 0 && rollChance(property.costForState(buildType), player) && player.money >= property.costForState(buildType))
							{
								confirmed = true;
							}
						}
						if (confirmed)
						{
							buyBuilding(player, property, buildType);
						}
					}
					else
					{
						dialog.showText("你身上的錢不夠，還要賺多一點才能蓋新房子喔！");
					}
				}
				else if (property.state == 3)
				{
					// On a state 3 lot the player guesses a die face against a random roll.
					dialog.showTextWithFace("骰子1~6，請猜一個吧！", "face02.png");
					int diceResult;
					if (!player.computer)
					{
						// A cancelled pick returns 0, which never matches, since the face rolled
						// below is always at least 1.
						diceResult = selectDiceRoll();
					}
					else
					{
						diceResult = GameUtil.randomInt(6) + 1;
						// The computer's guess is shown in the selector for one second.
						Sprite diceSel = GameUtil.createSprite("/images/system/selectdice.png", 6, 2);
						drawDiceSelector(diceSel, diceResult - 1);
						flush();
						GameUtil.sleepMillis(1000);
					}
					// enemyRoll is a frame index from 0 to 5, so the face it shows is enemyRoll +
					// 1.
					int enemyRoll = GameUtil.randomInt(6);
					showSingleDice(enemyRoll);
					if (diceResult == enemyRoll + 1)
					{
						// Pays 30 percent of the land value, rounded down: land worth 2000 pays
						// 600.
						player.money += property.money * 30 / 100;
						dialog.showFormatted(player.name, null, null, "n真棒，猜對啦，取得地價三成的租金！", "");
					}
					else
					{
						dialog.showFormatted(player.name, null, null, "", "");
					}
				}
				// Runs after every own-lot branch, so an owned station can still offer a teleport.
				useStation(property, player);
			}
			else
			{
				// The owner's lots are highlighted; rent is charged only while the owner is idle.
				NpcCharacter owner = property.findOwner();
				map.setHighlight(owner.cells, property);
				if (owner.isIdle())
				{
					int rent;
					if ((rent = property.computeRent(player)) > 0)
					{
						// map2 charges strength instead of money; too little strength drops it to
						// 0 with no message and only checks for game over.
						if (map.mapName.equals("map2"))
						{
							if (player.strength < rent)
							{
								player.strength = 0;
								if (isGameOver())
								{
									return;
								}
							}
							else
							{
								player.strength -= rent;
								dialog.showFormatted(player.name, null, String.valueOf(rent), "", "face02.png");
							}
						}
						else
						{
							if (player.money < rent)
							{
								if (isGameOver())
								{
									return;
								}
							}
							// Pays what the player has: rent 500 with 300 in hand pays 300, and
							// with nothing in hand no payment or message happens.
							int paid = player.money >= rent ? rent : player.money;
							if (paid > 0)
							{
								player.money -= paid;
								owner.money += paid;
								dialog.showFormatted(player.name, null, String.valueOf(paid), "n付$金幣過路費。", "face02.png");
							}
							// Landing on another owner's station then forces a teleport through
							// useStation.
							useStation(property, player);
						}
					}
				}
				else
				{
					dialog.showFormatted(owner.name, null, null, "n停留中，無需付過路費", "face02.png");
				}
			}
		}
		// Cleared so renderFrame stops drawing the name.
		moving = false;
	}

	/**
	 * 建地機會處理。
	 */
	private void coverProperty(NpcCharacter player, Property property, int cost)
	{
		boolean confirmed = false;
		byte buildType = -1;
		if (!player.computer)
		{
			// A human loops until a building is confirmed, since the picker only returns 0 to 6;
			// the land is added to the player's cells and its price deducted, with money floored
			// at 0.
			do
			{
				if ((buildType = pickBuildType(map.mapName, getCurrentPlayer())) >= 0)
				{
					dialog.showText(Property.getZoneDescription(buildType));
					if (dialog.showTextAndWait("確定要蓋嗎？", "face02.png"))
					{
						confirmed = true;
						player.cells.addElement(property);
						player.money -= cost;
						if (player.money < 0)
						{
							player.money = 0;
						}
					}
					else
					{
						confirmed = false;
					}
				}
			} while (!confirmed);
		}
		else
		{
			// A computer picks 0 to 3 on map1 and 4 to 6 on map2; on any other map buildType stays
			// -1, so the land is bought with no building.
			if (map.mapName.equals("map1"))
			{
				buildType = (byte) GameUtil.randomInt(4);
			}
			else if (map.mapName.equals("map2"))
			{
				buildType = (byte) (GameUtil.randomInt(3) + 4);
			}
			player.cells.addElement(property);
			player.money -= cost;
			if (player.money < 0)
			{
				player.money = 0;
			}
		}
		// buyBuilding then charges the building's own cost on top of the land price.
		if (buildType != -1)
		{
			buyBuilding(player, property, buildType);
			dialog.showFormatted(player.name, property.name, null, "", "");
		}
	}

	/**
	 * 車站傳送處理。
	 */
	private void useStation(Property property, NpcCharacter player)
	{
		// Only tiles of type 8 act as stations; any other tile returns without a prompt.
		if (map.tileAt(property.x, property.y).type == 8)
		{
			boolean confirmed = false;
			// The owner chooses, a computer owner with randomInt(2) == 0; anyone else is
			// teleported without a choice.
			if (property.findOwner().equals(player))
			{
				if (!player.computer)
				{
					confirmed = dialog.showTextAndWait("買到車站可以選擇要不要傳送喔，要傳送嗎？", "face02.png");
				}
				else
				{
					confirmed = GameUtil.randomInt(2) == 0;
				}
			}
			else
			{
				dialog.showTextWithFace("非地主，強制傳送！", "face02.png");
				confirmed = true;
			}
			if (confirmed)
			{
				// The camera slides to the destination first, then the player is placed there and
				// the game pauses 1.5 s.
				slideCameraTo(property.teleportX, property.teleportY);
				player.setTile(property.teleportX, property.teleportY);
				waitFrame();
				GameUtil.sleepMillis(1500);
			}
		}
	}

	/**
	 * 隨機命中判定。
	 */
	private static boolean rollChance(int cost, NpcCharacter player)
	{
		// 身上沒有錢時無法計算比例，直接視為不成立
		if (player.money == 0)
		{
			return false;
		}
		// The ratio is the cost as a truncated percentage of cash: cost 300 with 1000 in hand
		// gives 30, which falls in the 21 to 60 band and passes when randomInt(100) is under 70.
		// Above 90 always fails, 61 to 90 needs under 40, and 20 or less needs under 90; negative
		// cash gives a negative ratio and so the lowest band.
		int ratio;
		if ((ratio = cost * 100 / player.money) > 90)
		{
			return false;
		}
		if (ratio > 60 && ratio <= 90)
		{
			if (GameUtil.randomInt(100) < 40)
			{
				return true;
			}
			return false;
		}
		if (ratio > 20 && ratio <= 60)
		{
			if (GameUtil.randomInt(100) < 70)
			{
				return true;
			}
			return false;
		}
		if (ratio <= 20)
		{
			if (GameUtil.randomInt(100) < 90)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 顯示建築選單。
	 */
	private byte pickBuildType(String mapName, NpcCharacter player)
	{
		Image buildImg;
		String buildName;
		int cost;
		byte buildType;
		boolean isFront = false;
		Sprite arrow = GameUtil.createSprite("/images/system/cs_arr.png", 2, 1);
		boolean leftPressed = false;
		boolean rightPressed = false;
		// map1 offers types 0 to 3; map2 and any other map offer 4 to 6.
		if (mapName.equals("map1"))
		{
			isFront = true;
		}
		else if (mapName.equals("map2"))
		{
			isFront = false;
		}
		if (isFront)
		{
			buildType = 0;
			buildImg = GameUtil.loadImage("/images/build/house.png");
			cost = Property.costTypeOne(1);
			buildName = "";
		}
		else
		{
			buildType = 4;
			buildImg = GameUtil.loadImage("/images/build/flower.png");
			cost = Property.costTypeFour(1);
			buildName = "";
		}
		// No cancel key exists; the loop runs until -5 returns the shown type.
		clearKey();
		while (true)
		{
			renderFrame();
			UiPainter.drawPanel(0, 0, Display2.screenWidth, 100);
			arrow.setFrame(0);
			arrow.setPosition(Display2.offsetX + 55, 51);
			// Each pressed flag nudges its arrow 2 px outward for one frame and is then cleared.
			if (rightPressed)
			{
				arrow.move(-2, 0);
				rightPressed = false;
			}
			arrow.paint(graphics);
			arrow.setFrame(1);
			arrow.setPosition(Display2.offsetX + 168, 51);
			if (leftPressed)
			{
				arrow.move(2, 0);
				leftPressed = false;
			}
			arrow.paint(graphics);
			graphics.setColor(42, 97, 136);
			graphics.drawString(buildName, GameUtil.centerX(GameUtil.stringWidth(buildName)), 10, 0);
			int drawX = GameUtil.centerX(buildImg.getWidth());
			int drawY = 80 - buildImg.getHeight();
			graphics.drawImage(buildImg, drawX, drawY, 0);
			// An unaffordable type gets a red cross but can still be returned, so callers check
			// money themselves.
			if (player.money < cost)
			{
				graphics.setColor(16711680);
				graphics.drawLine(drawX, drawY, drawX + buildImg.getWidth(), drawY + buildImg.getHeight());
				graphics.drawLine(drawX, drawY + buildImg.getHeight(), drawX + buildImg.getWidth(), drawY);
			}
			flush();
			int key;
			if ((key = getKeyStates()) != 0)
			{
				switch (key)
				{
					// Key -3 steps down and -4 steps up, each wrapping within the map's range.
					case -3:
						buildType = (byte) (buildType - 1);
						if (isFront)
						{
							if (buildType < 0)
							{
								buildType = 3;
							}
						}
						else if (buildType < 4)
						{
							buildType = 6;
						}
						rightPressed = true;
						break;
					case -4:
						buildType = (byte) (buildType + 1);
						if (isFront)
						{
							if (buildType > 3)
							{
								buildType = 0;
							}
						}
						else if (buildType > 6)
						{
							buildType = 4;
						}
						leftPressed = true;
						break;
					case -5:
						return buildType;
				}
				// The image and cost are reloaded after every key press; type 3 shows a cost of 0.
				buildImg = null;
				switch (buildType)
				{
					case 0:
						buildImg = GameUtil.loadImage("/images/build/house.png");
						cost = Property.costTypeOne(1);
						buildName = "";
						break;
					case 1:
						buildImg = GameUtil.loadImage("/images/build/office.png");
						cost = Property.costTypeTwo(1);
						buildName = "";
						break;
					case 2:
						buildImg = GameUtil.loadImage("/images/build/tourism.png");
						cost = Property.costTypeThree(1);
						buildName = "";
						break;
					case 3:
						buildImg = GameUtil.loadImage("/images/build/gamble.png");
						cost = 0;
						buildName = "";
						break;
					case 4:
						buildImg = GameUtil.loadImage("/images/build/flower.png");
						cost = Property.costTypeFour(1);
						buildName = "";
						break;
					case 5:
						buildImg = GameUtil.loadImage("/images/build/oil.png");
						cost = Property.costTypeFive(1);
						buildName = "";
						break;
					case 6:
						buildImg = GameUtil.loadImage("/images/build/seashell.png");
						cost = Property.costTypeSix(1);
						buildName = "";
						break;
				}
			}
			GameUtil.sleepMillis(30);
		}
	}

	/**
	 * Shows four help entries with wraparound; entries 0 and 2 show a second text page only when
	 * the first dialog returns non-zero, and entry 3 leaves.
	 */
	private void showHelpMenu(Image bg)
	{
		int menuChoice = 0;
		Sprite spr = GameUtil.createSprite("/images/system/select3.png", 2, 4);
		int menuX = GameUtil.centerX(bg.getWidth());
		int menuY = GameUtil.centerY(bg.getHeight());
		int menuSpriteY = GameUtil.centerY(spr.getHeight() * 4) - 2;
		GameUtil.loadImage("/images/system/back.png");
		clearKey();
		while (true)
		{
			renderFrame();
			graphics.drawImage(bg, menuX, menuY, 0);
			for (int i = 0; i < 4; i++)
			{
				if (menuChoice == i)
				{
					spr.setFrame(i * 2);
				}
				else
				{
					spr.setFrame(i * 2 + 1);
				}
				spr.setPosition(GameUtil.centerX(spr.getWidth()), menuSpriteY + i * spr.getHeight());
				spr.paint(graphics);
			}
			flush();
			switch (getKeyStates())
			{
				case -5:
					switch (menuChoice)
					{
						case 3:
							return;
						case 2:
							if (dialog.showWithResult(StringPool.lookup("Control1")) != 0)
							{
								dialog.showWithResult(StringPool.lookup("Control2"));
							}
							break;
						case 1:
							showExplain();
							break;
						case 0:
							if (dialog.showWithResult(StringPool.lookup("Explain1")) != 0)
							{
								dialog.showWithResult(StringPool.lookup("Explain2"));
							}
							break;
					}
					// Keys are cleared after each sub-screen so the confirm that closed it is not
					// read again here.
					clearKey();
					break;
				case -2:
					menuChoice++;
					if (menuChoice > 3)
					{
						menuChoice = 0;
					}
					break;
				case -1:
					menuChoice--;
					if (menuChoice < 0)
					{
						menuChoice = 3;
					}
					break;
			}
		}
	}

	/**
	 * Two image pages switched with -3 and -4 are drawn over the previous frame without
	 * renderFrame; a page is reloaded only when it changes.
	 */
	private void showExplain()
	{
		Sprite bg = null;
		int page = 0;
		int blink = 0;
		bg = GameUtil.createSprite("/images/system/explain1.png", 1, 1);
		bg.setPosition(GameUtil.centerX(bg.getWidth()), GameUtil.centerY(bg.getHeight()));
		Sprite arr = GameUtil.createSprite("/images/system/cs_arr.png", 2, 1);
		Sprite sprite1 = GameUtil.createSprite("/images/system/back.png", 1, 1);
		arr.setPosition(bg.getX() + 130, bg.getY() + 20);
		sprite1.setPosition(Display2.screenWidth - sprite1.getWidth(), Display2.screenHeight - sprite1.getHeight());
		clearKey();
		while (true)
		{
			bg.paint(graphics);
			sprite1.paint(graphics);
			// The arrow frame points toward the page that is not shown.
			if (page == 1)
			{
				arr.setFrame(0);
			}
			else if (page == 0)
			{
				arr.setFrame(1);
			}
			// The arrow shifts 1 px right on every fourth frame and is reset otherwise, so it
			// twitches.
			if (blink % 4 == 0)
			{
				arr.move(1, 0);
			}
			else
			{
				arr.setPosition(bg.getX() + 130, bg.getY() + 20);
			}
			blink++;
			arr.paint(graphics);
			flush();
			switch (Display2.instance.getKeyStates())
			{
				default:
					break;
				case -3:
					if (page != 0)
					{
						bg = GameUtil.createSprite("/images/system/explain1.png", 1, 1);
						bg.setPosition(GameUtil.centerX(bg.getWidth()), GameUtil.centerY(bg.getHeight()));
					}
					page = 0;
					break;
				case -4:
					if (page != 1)
					{
						bg = GameUtil.createSprite("/images/system/explain2.png", 1, 1);
						bg.setPosition(GameUtil.centerX(bg.getWidth()), GameUtil.centerY(bg.getHeight()));
					}
					page = 1;
					break;
				case -5:
				case -7:
					return;
			}
			GameUtil.sleepMillis(30);
		}
	}

	// ==================== Dice ====================
	/**
	 * 顯示選骰子選單。
	 *
	 * @return 選擇的骰子數值，取消則為 0
	 */
	public final int selectDiceRoll()
	{
		// The index runs 0 to 5 with wraparound; -5 returns the face 1 to 6 and -7 returns 0.
		Sprite diceSel = GameUtil.createSprite("/images/system/selectdice.png", 6, 2);
		int selected = 0;
		clearKey();
		while (true)
		{
			drawDiceSelector(diceSel, selected);
			flush();
			switch (Display2.instance.getKeyStates())
			{
				default:
					break;
				case -3:
					selected--;
					if (selected < 0)
					{
						selected = 5;
					}
					break;
				case -4:
					selected++;
					if (selected >= 6)
					{
						selected = 0;
					}
					break;
				case -5:
					return selected + 1;
				case -7:
					return 0;
			}
			GameUtil.sleepMillis(30);
		}
	}

	/**
	 * 繪製選骰子選單。
	 */
	public final void drawDiceSelector(Sprite diceSel, int selected)
	{
		// The panel is six dice wide plus 4 px on each side, and one text line plus two dice
		// heights tall.
		int menuWidth = diceSel.getWidth() * 6 + 8;
		int menuHeight = diceSel.getHeight() * 2 + GameUtil.fontHeight();
		int menuX = GameUtil.centerX(menuWidth);
		int menuY = GameUtil.centerY(menuHeight);
		int centerX = GameUtil.centerX(GameUtil.stringWidth(""));
		int centerY = menuY + 4;
		UiPainter.drawPanel(menuX, menuY, menuWidth, menuHeight);
		graphics.drawString("", centerX, centerY, 0);
		for (int i = 0; i < 6; i++)
		{
			if (selected == i)
			{
				// The highlighted die uses the second row of the sheet, frame i + 6.
				diceSel.setFrame(i + 6);
			}
			else
			{
				diceSel.setFrame(i);
			}
			diceSel.setPosition(menuX + 4 + i * diceSel.getWidth(), menuY + GameUtil.fontHeight() + 4);
			diceSel.paint(graphics);
		}
	}

	/**
	 * 顯示單顆骰子搖晃動畫。
	 */
	public final void showSingleDice(int value)
	{
		NpcCharacter player = getCurrentPlayer();
		// The die starts 50 px right of the player sprite's offset and 70 px above its bottom
		// edge.
		int diceX = player.sprite.offsetX + 50;
		int diceY = player.sprite.offsetY + player.sprite.getDisplayHeight() - 70;
		dice1.setPosition(diceX, diceY);
		int frame = -3;
		// rotateSprite moves from the current position, so the offsets add up: in phase 4 the die
		// rises 32+24+16+8 = 80 px, then drops 8+16+24+32+40 = 120 px, while x shifts by frame
		// (-3, then -2, then -1) on every frame.
		for (int phase = 4; phase >= 2; phase--)
		{
			for (int i = 4; i >= 0; i--)
			{
				int elapsed = renderFrame();
				rotateSprite(dice1, frame, -i * phase * 2);
				flush();
				if (elapsed < 30)
				{
					GameUtil.sleepMillis(30 - elapsed);
				}
			}
			for (int i = 0; i < 6; i++)
			{
				int elapsed = renderFrame();
				rotateSprite(dice1, frame, i * phase * 2);
				flush();
				if (elapsed < 30)
				{
					GameUtil.sleepMillis(30 - elapsed);
				}
			}
			frame++;
		}

		// The final still frame drops the rotation and shows value as a frame index for half a
		// second.
		renderFrame();
		GameUtil.setSpriteTransform(dice1, Sprite.TRANS_NONE);
		dice1.setFrame(value);
		dice1.paint(graphics);
		flush();
		GameUtil.sleepMillis(500);
	}

	/**
	 * 繪製兩顆骰子搖晃動畫。
	 */
	private void showDiceRoll(int val1, int val2)
	{
		// Both dice start at the same spot near the top right; the second moves with phase - 1 and
		// x offset frame - 1 so the two drift apart.
		int diceX = Display2.screenWidth - 50;
		int diceY = 50;
		dice1.setPosition(diceX, diceY);
		dice2.setPosition(diceX, diceY);

		int frame = -3;
		for (int phase = 4; phase >= 2; phase--)
		{
			for (int i = 4; i >= 0; i--)
			{
				int elapsed = renderFrame();
				rotateSprite(dice1, frame, -i * phase * 2);
				rotateSprite(dice2, frame - 1, -i * (phase - 1) * 2);
				flush();
				if (elapsed < 30)
				{
					GameUtil.sleepMillis(30 - elapsed);
				}
			}
			for (int i = 0; i < 6; i++)
			{
				int elapsed = renderFrame();
				rotateSprite(dice1, frame, i * phase * 2);
				rotateSprite(dice2, frame - 1, i * (phase - 1) * 2);
				flush();
				if (elapsed < 30)
				{
					GameUtil.sleepMillis(30 - elapsed);
				}
			}
			frame++;
		}

		renderFrame();
		GameUtil.setSpriteTransform(dice1, Sprite.TRANS_NONE);
		dice1.setFrame(val1);
		dice1.paint(graphics);
		GameUtil.setSpriteTransform(dice2, Sprite.TRANS_NONE);
		dice2.setFrame(val2);
		dice2.paint(graphics);
		flush();
		GameUtil.sleepMillis(500);
	}

	// ==================== Action / item ====================
	private void runActionMenu()
	{
		// The menu is built for player 0 whoever is current; a null result from collect makes
		// handleAction do nothing.
		Action action = new Action(Display2.instance, (NpcCharacter) players.elementAt(0));
		action.keepOpen = false;
		action.execute();
		lastAction = action.collect(new boolean[0]);
		handleAction(lastAction);
	}

	private void handleAction(byte[] cmd)
	{
		if (cmd == null)
		{
			return;
		}
		// The first byte picks the item: 0 places a card, 1 rolls two dice, 2 moves a chosen
		// count, and 3 walks to a chosen tile. Humans lose one such card only after a tile is
		// confirmed or a count chosen.
		if (cmd[0] == 0)
		{
			if (selectMapTile(cmd[0]))
			{
				NpcCharacter player = getCurrentPlayer();
				if (!player.computer)
				{
					consumeItem(new byte[]{cmd[0], 1});
				}
			}
		}
		else if (cmd[0] == 1)
		{
			NpcCharacter player = getCurrentPlayer();
			playEffect(cmd[0], player);
			// Rolls two animated dice for 2 to 12 steps and ends the turn.
			movePlayer(rollDice(2, true));
			skipRemainingTurns = true;
			if (!getCurrentPlayer().computer)
			{
				consumeItem(new byte[]{cmd[0], 1});
			}
		}
		else if (cmd[0] == 2)
		{
			int dice = selectDiceRoll();
			if (dice != 0)
			{
				NpcCharacter player = getCurrentPlayer();
				playEffect(cmd[0], player);
				movePlayer(dice);
				skipRemainingTurns = true;
				if (!player.computer)
				{
					consumeItem(new byte[]{cmd[0], 1});
				}
			}
		}
		else if (cmd[0] == 3)
		{
			NpcCharacter player = getCurrentPlayer();
			if (selectMapTile(cmd[0]))
			{
				// selectMapTile marked the target with card 3; the mark is cleared at once so the
				// tile stays empty.
				map.cellAt(cursor.x, cursor.y).placedCard = -1;
				AnimatedSprite originalSprite = player.sprite;
				// A walker sprite is swapped in with the current animation and restored, with the
				// final facing, after the walk.
				player.sprite = AnimatedSprite.load("walker", "/images/newsprite/");
				player.sprite.setSequence(originalSprite.currentAnim);
				PathFinder pathFinder = new PathFinder();
				Vector path = pathFinder.findPath(map.cellAt(player.tileX, player.tileY), map.cellAt(cursor.x, cursor.y));
				playEffect(cmd[0], player);
				// Action 7 hides the step counter in renderFrame during the walk.
				player.action = 7;
				// The current cell goes to the front of the path so walkPath begins where the
				// player stands.
				path.insertElementAt(map.cellAt(player.tileX, player.tileY), 0);
				player.walkPath(path);
				stepsLeft = 0;
				originalSprite.setSequence(player.direction);
				player.sprite = originalSprite;
				// Only the destination tile's trigger runs; no random event or lot handling
				// follows.
				map.tileAt(player.tileX, player.tileY).trigger();
				skipRemainingTurns = true;
				if (!getCurrentPlayer().computer)
				{
					consumeItem(new byte[]{cmd[0], 1});
				}
			}
		}
	}

	/**
	 * 選擇地圖格子（用於物品放置）。
	 */
	private boolean selectMapTile(int itemId)
	{
		// The cursor moves only onto walkable neighbours and stays clamped to the map, with the
		// item's painter previewing it on the cursor tile.
		Image image = GameUtil.loadImage("/images/skill/back.png");
		while (true)
		{
			renderFrame();
			map.thingPainters[itemId].paint(graphics, MapRenderer.isoX(cursor.x, cursor.y) + cameraX, map.isoY(cursor.x, cursor.y) + cameraY);
			if (map.isUnoccupied(cursor.x, cursor.y) && map.isEmpty(cursor.x, cursor.y))
			{
				frameSprites[0].setPosition(cursor.pixelX() + cameraX, cursor.pixelY() + cameraY - frameSprites[0].getHeight() + map.layerHeight);
				frameSprites[0].paint(graphics);
			}
			else
			{
				frameSprites[1].setPosition(cursor.pixelX() + cameraX, cursor.pixelY() + cameraY - frameSprites[1].getHeight() + map.layerHeight);
				frameSprites[1].paint(graphics);
			}
			graphics.drawImage(image, Display2.screenWidth - image.getWidth(), Display2.screenHeight - image.getHeight(), 0);
			graphics.setColor(0, 255, 0);
			graphics.drawRect(0, 0, Display2.screenWidth - 1, Display2.screenHeight - 1);
			if (Display2.debugMode)
			{
				graphics.drawString(getCurrentPlayer().tileX + "  " + getCurrentPlayer().tileY, 50, 0, 0);
			}
			flush();
			switch (getKeyStates())
			{
				case -1:
					if (map.isWalkable(cursor.x + 1, cursor.y))
					{
						cursor.x++;
					}
					if (cursor.x >= map.mapSize)
					{
						cursor.x = (byte) (map.mapSize - 1);
					}
					break;
				case -2:
					if (map.isWalkable(cursor.x - 1, cursor.y))
					{
						cursor.x--;
					}
					if (cursor.x < 0)
					{
						cursor.x = 0;
					}
					break;
				case -3:
					if (map.isWalkable(cursor.x, cursor.y - 1))
					{
						cursor.y--;
					}
					if (cursor.y < 0)
					{
						cursor.y = 0;
					}
					break;
				case -4:
					if (map.isWalkable(cursor.x, cursor.y + 1))
					{
						cursor.y++;
					}
					if (cursor.y >= map.mapSize)
					{
						cursor.y = (byte) (map.mapSize - 1);
					}
					break;
				case -5:
					// Confirming works only on an unoccupied, empty tile, which gets the item id
					// as placedCard; -7 returns false and leaves the cell unchanged.
					if (map.isUnoccupied(cursor.x, cursor.y) && map.isEmpty(cursor.x, cursor.y))
					{
						map.cellAt(cursor.x, cursor.y).placedCard = (byte) itemId;
						return true;
					}
					break;
				case -7:
					return false;
				default:
					break;
			}
		}
	}

	/**
	 * 顯示資源狀態覽。
	 */
	private void showStatus()
	{
		clearKey();
		Sprite[] hpSprites = new Sprite[2];
		hpSprites[0] = GameUtil.createSprite("/images/system/hpbar1.png", 1, 1);
		hpSprites[1] = GameUtil.createSprite("/images/system/hpbar2.png", 55, 1);
		Sprite dialogSprite = GameUtil.createSprite("/images/system/scorebar1.png", 1, 1);
		int dialogX = GameUtil.centerX(dialogSprite.getWidth());
		int dialogY = GameUtil.centerY(dialogSprite.getHeight());
		dialogSprite.setPosition(dialogX, dialogY);
		AnimatedSprite anim1 = AnimatedSprite.load("face", "/images/newsprite/");
		anim1.setPosition(dialogX + 86, dialogY + 121);
		AnimatedSprite anim2 = AnimatedSprite.load("face", "/images/newsprite/");
		anim2.setPosition(dialogX + 127, dialogY + 121);
		// Face frames follow counters 3 and 4: up to 4 gives frame 0, 5 to 9 gives 1, and 10 or
		// more gives 2, so 7 shows frame 1.
		if (Display2.counters[3] <= 4)
		{
			anim1.frameIndex = 0;
		}
		else if (Display2.counters[3] > 4 && Display2.counters[3] <= 9)
		{
			anim1.frameIndex = 1;
		}
		else if (Display2.counters[3] > 9)
		{
			anim1.frameIndex = 2;
		}
		if (Display2.counters[4] <= 4)
		{
			anim2.frameIndex = 0;
		}
		else if (Display2.counters[4] > 4 && Display2.counters[4] <= 9)
		{
			anim2.frameIndex = 1;
		}
		else if (Display2.counters[4] > 9)
		{
			anim2.frameIndex = 2;
		}
		NpcCharacter player = getCurrentPlayer();
		while (true)
		{
			// Drawn over the last game frame without renderFrame; any key closes it.
			dialogSprite.paint(graphics);
			UiPainter.drawNumber(numberSprite, player.money, dialogX + 155, dialogY + 15);
			if (Display2.counters.length > 2)
			{
				UiPainter.drawNumber(numberSprite, Display2.counters[0], dialogX + 155, dialogY + 30);
				drawHpBar(graphics, hpSprites, Display2.counters[0], dialogX + 107, dialogY + 41);
				UiPainter.drawNumber(numberSprite, Display2.counters[1], dialogX + 155, dialogY + 62);
				drawHpBar(graphics, hpSprites, Display2.counters[1], dialogX + 107, dialogY + 73);
				UiPainter.drawNumber(numberSprite, Display2.counters[2], dialogX + 155, dialogY + 94);
				drawHpBar(graphics, hpSprites, Display2.counters[2], dialogX + 107, dialogY + 105);
			}
			anim1.paint(graphics);
			anim2.paint(graphics);
			flush();
			if (getKeyStates() != 0)
			{
				break;
			}
			GameUtil.sleepMillis(30);
		}
	}

	/**
	 * 顯示系統選單。
	 */
	private void showSystemMenu()
	{
		Image menuBg = GameUtil.loadImage("/images/system/systemrect.png");
		Sprite arrowLeft = GameUtil.createSprite("/images/system/system_select.png", 1, 1);
		Sprite dialogSprite = GameUtil.createSprite("/images/system/select2.png", 2, 4);
		int menuX = GameUtil.centerX(menuBg.getWidth());
		int menuY = GameUtil.centerY(menuBg.getHeight());
		int selected = 0;
		int dialogY = GameUtil.centerY((dialogSprite.getHeight() + 5) * 4) - 2;
		clearKey();
		while (true)
		{
			renderFrame();
			graphics.drawImage(menuBg, menuX, menuY, 0);
			for (byte i = 0; i < 4; i++)
			{
				if (selected == i)
				{
					// Only the selected row moves the arrow, so every pass paints it at that same
					// spot.
					arrowLeft.setPosition(menuX + 17, menuY + 16 + i * (dialogSprite.getHeight() + 5));
				}
				arrowLeft.paint(graphics);
			}
			for (int i = 0; i < 4; i++)
			{
				if (selected == i)
				{
					dialogSprite.setFrame(i * 2);
				}
				else
				{
					dialogSprite.setFrame(i * 2 + 1);
				}
				dialogSprite.setPosition(GameUtil.centerX(dialogSprite.getWidth()), dialogY + i * (dialogSprite.getHeight() + 5));
				dialogSprite.paint(graphics);
			}
			flush();
			switch (getKeyStates())
			{
				case -5:
					// 0 resumes the turn, 1 opens help over this background, 2 opens volume, and 3
					// asks to quit with no as the default; either answer returns.
					switch (selected)
					{
						case 0:
							return;
						case 1:
							showHelpMenu(menuBg);
							break;
						case 2:
							UiPainter.showVolumeSettings();
							break;
						case 3:
							if (UiPainter.askYesNo("要離開遊戲嗎?", false))
							{
								quitting = true;
							}
							return;
						default:
							break;
					}
					clearKey();
					break;
				case -2:
					selected++;
					if (selected > 3)
					{
						selected = 0;
					}
					break;
				case -1:
					selected--;
					if (selected < 0)
					{
						selected = 3;
					}
					break;
			}
		}
	}

	/**
	 * 在玩家位置播放技能動畫。
	 */
	public final void playEffect(byte effectId, NpcCharacter player)
	{
		Sprite effectSprite = null;
		// The camera jumps onto the player first, so the positions below are computed against the
		// final camera.
		focusTile(player.tileX, player.tileY);
		// Ids 3, 2 and 1 are bottom-aligned with the player sprite; any other id uses sheet 0
		// placed above the head. The sheets have 8, 9, 4 and 7 frames.
		if (effectId == 3)
		{
			effectSprite = GameUtil.createSprite("/images/skilleffect/3.png", 8, 1);
			effectSprite.setPosition(player.getScreenX() + cameraX + (player.sprite.getDisplayWidth() - effectSprite.getWidth()) / 2, player.getScreenY() + cameraY + player.sprite.getDisplayHeight() - effectSprite.getHeight());
		}
		else if (effectId == 2)
		{
			effectSprite = GameUtil.createSprite("/images/skilleffect/2.png", 9, 1);
			effectSprite.setPosition(player.getScreenX() + cameraX + (player.sprite.getDisplayWidth() - effectSprite.getWidth()) / 2, player.getScreenY() + cameraY + player.sprite.getDisplayHeight() - effectSprite.getHeight());
		}
		else if (effectId == 1)
		{
			effectSprite = GameUtil.createSprite("/images/skilleffect/1.png", 4, 1);
			effectSprite.setPosition(player.getScreenX() + cameraX + (player.sprite.getDisplayWidth() - effectSprite.getWidth()) / 2, player.getScreenY() + cameraY + player.sprite.getDisplayHeight() - effectSprite.getHeight());
		}
		else
		{
			effectSprite = GameUtil.createSprite("/images/skilleffect/0.png", 7, 1);
			effectSprite.setPosition(player.getScreenX() + cameraX + (player.sprite.getDisplayWidth() - effectSprite.getWidth()) / 2, player.getScreenY() + cameraY - effectSprite.getHeight());
		}
		animateSprite(effectSprite);
	}

	/**
	 * 播放動畫直到完成一循環。
	 */
	private void animateSprite(Sprite sprite)
	{
		// Advances one frame each time more than 100 ms of loop time has built up, and stops once
		// the frame wraps back to 0, giving a single pass.
		long interval = 0L;
		while (true)
		{
			long startTime = System.currentTimeMillis();
			renderFrame();
			sprite.paint(graphics);
			graphics.setColor(0, 255, 0);
			graphics.drawRect(0, 0, Display2.screenWidth - 1, Display2.screenHeight - 1);
			flush();
			GameUtil.sleepMillis(10);
			interval += System.currentTimeMillis() - startTime;
			if (interval > 100L)
			{
				sprite.nextFrame();
				interval = 0L;
				if (sprite.getFrame() == 0)
				{
					break;
				}
			}
		}
		// Discards any key pressed during the animation.
		getKeyStates();
	}

	/**
	 * 有兩成機率觸發一個隨機事件。
	 */
	private void maybeRandomEvent()
	{
		// Picks a trigger when randomInt(100) is under 20 and runs it only if its mode is 0; with
		// 5 triggers of which 2 are mode 0, that is 8 draws in 100.
		if (map.triggers.length > 0 && GameUtil.randomInt(100) < 20)
		{
			int index = GameUtil.randomInt(map.triggers.length);
			if (map.triggers[index].mode == 0)
			{
				map.triggers[index].run();
			}
		}
	}

	/**
	 * 換下一位玩家；一輪結束時天數加一、減少停留天數並更新季節。
	 */
	private void advanceTurn()
	{
		// Cooldowns drop only at a round's end and only for players who are not idle, floored at
		// 0.
		currentPlayer++;
		if (currentPlayer >= players.size())
		{
			currentPlayer = 0;
			day++;
			for (int i = 0; i < players.size(); i++)
			{
				NpcCharacter player = (NpcCharacter) players.elementAt(i);
				if (!player.isIdle())
				{
					player.cooldown--;
					if (player.cooldown < 0)
					{
						player.cooldown = 0;
					}
				}
			}
		}
		// Recomputed on every call: days 0 to 2 give season 0, 3 to 6 give 1, 7 to 10 give 2, 11
		// to 14 give 3, and day 15 returns to 0.
		season = (byte) ((day + 1) / 4 % 4);
		applySeasonTint();
	}

	/**
	 * 以隨機翻轉及點數繪製骰子，並位移指定距離。
	 */
	private void rotateSprite(Sprite sprite, int x, int y)
	{
		// MIDP setTransform keeps the reference pixel fixed, which can shift x and y; restoring
		// them keeps the top-left, so x and y act purely as deltas.
		int oldX = sprite.getX();
		int oldY = sprite.getY();
		sprite.setTransform(randomRotation());
		sprite.setPosition(oldX, oldY);
		sprite.move(x, y);
		sprite.setFrame(GameUtil.randomInt(6));
		sprite.paint(graphics);
	}

	/**
	 * Picks one of the three quarter-turn rotations by randomInt(3); any other value falls back to
	 * no transform.
	 */
	private static int randomRotation()
	{
		switch (GameUtil.randomInt(3))
		{
			case 0:
				return Sprite.TRANS_ROT90;
			case 1:
				return Sprite.TRANS_ROT180;
			case 2:
				return Sprite.TRANS_ROT270;
			default:
				return Sprite.TRANS_NONE;
		}
	}

	/**
	 * 檢查指定格子是否有玩家。
	 */
	public final boolean hasPlayerAt(int x, int y)
	{
		// Counts hidden players too; countVisibleAt counts only visible ones.
		for (int i = 0; i < players.size(); i++)
		{
			NpcCharacter player = (NpcCharacter) players.elementAt(i);
			if (player.tileX == x && player.tileY == y)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 回傳指定格子上可見玩家的數量。
	 */
	public final int countVisibleAt(int x, int y)
	{
		int count = 0;
		for (int i = 0; i < players.size(); i++)
		{
			NpcCharacter player = (NpcCharacter) players.elementAt(i);
			if (player.tileX == x && player.tileY == y && player.visible)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * 回傳目前玩家。
	 */
	public final NpcCharacter getCurrentPlayer()
	{
		// Vector.elementAt throws when the index is out of range, for example with an empty list
		// after a failed load.
		return (NpcCharacter) players.elementAt(currentPlayer);
	}

	/**
	 * 投骰子。
	 *
	 * @param count 0 跳過 1 單顆 2 兩顆
	 * @param show  是否顯示動畫
	 */
	public final int rollDice(int count, boolean show)
	{
		// Each die is a frame index 0 to 5, and each adds its face: frames 2 and 4 return 8. Any
		// count other than 1 or 2 returns 0 with no animation.
		if (count == 2)
		{
			int d1 = GameUtil.randomInt(6);
			int d2 = GameUtil.randomInt(6);
			if (show)
			{
				showDiceRoll(d1, d2);
			}
			return d1 + d2 + 2;
		}
		if (count == 1)
		{
			int d = GameUtil.randomInt(6);
			if (show)
			{
				showSingleDice(d);
			}
			return d + 1;
		}
		return 0;
	}

	/**
	 * 定位游標與鏡頭後渲染單幀，不足30ms則補足等待。
	 */
	public final int renderAndWait(int tileX, int tileY)
	{
		// Pads the frame to 30 ms and returns the time slept, or the render time if rendering ran
		// over: a 12 ms render sleeps and returns 18, and a 45 ms render returns 45.
		long start = System.currentTimeMillis();
		locateCursor(tileX, tileY);
		cameraX = cameraXFor(tileX);
		cameraY = cameraYFor(tileY);
		renderFrame();
		flush();
		long elapsed;
		if ((elapsed = System.currentTimeMillis() - start) < 30L)
		{
			int wait = (int) (30L - elapsed);
			GameUtil.sleepMillis(wait);
			return wait;
		}
		return (int) elapsed;
	}

	/**
	 * 渲染單幀，不足30ms則補足等待。
	 */
	public final int waitFrame()
	{
		// Same padding as renderAndWait, without moving the cursor or camera.
		long start = System.currentTimeMillis();
		renderFrame();
		flush();
		long elapsed;
		if ((elapsed = System.currentTimeMillis() - start) < 30L)
		{
			int wait = (int) (30L - elapsed);
			GameUtil.sleepMillis(wait);
			return wait;
		}
		return (int) elapsed;
	}

	/**
	 * 渲染一幀遊戲畫面。
	 */
	public final int renderFrame()
	{
		// Draw order is map, season icon, name, step counter, overlay, then particles; the camera
		// eases after drawing, so each move shows on the next frame. Returns the milliseconds
		// spent, which callers use to pad their frames.
		long start = System.currentTimeMillis();
		map.paint();
		seasonSprite.setFrame(season);
		seasonSprite.paint(graphics);
		if (moving && !getCurrentPlayer().computer)
		{
			getCurrentPlayer().paintName(graphics);
		}
		if (stepsLeft >= 0 && getCurrentPlayer().action != 7)
		{
			UiPainter.drawNumberRightAligned(bigNumberSprite, stepsLeft, 0, Display2.screenHeight - bigNumberSprite.getHeight());
		}
		if (overlaySprite != null)
		{
			overlaySprite.paint(graphics);
		}
		if (particles != null)
		{
			particles.paint(graphics);
			particles.advance(30L);
		}
		updateCamera();
		return (int) (System.currentTimeMillis() - start);
	}

	private void updateCamera()
	{
		// Moves a tenth of the gap, truncated: from 0 toward 200 it goes 20, 38, 54 and so on, and
		// it stalls once the gap is under 10 px, the same test snapCameraTo waits on.
		int destX = cameraXFor(cursor.pixelX());
		int destY = cameraYFor(cursor.pixelY());
		cameraX += (destX - cameraX) / 10;
		cameraY += (destY - cameraY) / 10;
	}

	/**
	 * Sets both axes at once, with no easing.
	 */
	private void centerCamera(int x, int y)
	{
		setCameraY(y);
		setCameraX(x);
	}

	/**
	 * 定位到指定座標。
	 */
	public final void focusTile(byte x, byte y)
	{
		// Jumps the cursor and camera straight to the tile without easing.
		cursor.x = x;
		cursor.y = y;
		cameraX = cameraXFor(cursor.pixelX());
		cameraY = cameraYFor(cursor.pixelY());
		centerCamera(cursor.pixelX(), cursor.pixelY());
	}

	/**
	 * Moves in steps frames from the cursor's pixel position to the tile, with each step
	 * truncated: 130 px over 20 steps moves 6 px per frame up to 114, then the final set lands on
	 * 130. The cursor tile follows through locateCursor.
	 */
	private void panCamera(byte x, byte y, int steps)
	{
		int destX = MapRenderer.isoX(x, y);
		int destY = map.isoY(x, y);
		int startX = cursor.pixelX();
		int startY = cursor.pixelY();
		for (int i = 0; i < steps; i++)
		{
			int stepX = (destX - startX) / steps;
			int stepY = (destY - startY) / steps;
			centerCamera(startX + stepX * i, startY + stepY * i);
			locateCursor(startX + stepX * i, startY + stepY * i);
			waitFrame();
		}
		cursor.x = x;
		cursor.y = y;
		centerCamera(destX, destY);
	}

	/**
	 * A 20-frame pan, at least 600 ms at the 30 ms pacing.
	 */
	public final void slideCameraTo(byte x, byte y)
	{
		panCamera(x, y, 20);
	}

	/**
	 * Only horizontal easing is waited on; the vertical offset may still be moving when this
	 * returns.
	 */
	public final void snapCameraTo(byte x, byte y)
	{
		cursor.x = x;
		cursor.y = y;
		while ((cameraXFor(cursor.pixelX()) - cameraX) / 10 != 0)
		{
			waitFrame();
		}
	}

	/**
	 * Tries layers from the top down and takes the first tile whose height equals the layer, so
	 * raised tiles win where projections overlap; with no match the cursor stays put.
	 */
	private void locateCursor(int x, int y)
	{
		int relX = 0;
		int relY = 0;
		for (int i = map.layerCount - 1; i >= 0; i--)
		{
			byte tx = (byte) screenToTileX(x, y, i);
			byte ty = (byte) screenToTileY(x, y, i);
			if (map.isValidTile(tx, ty) && map.heightAt(tx, ty) == i)
			{
				cursor.x = tx;
				cursor.y = ty;
				return;
			}
		}
	}

	/**
	 * Inverts the isometric projection, x - 2y here and x + 2y for the other axis, with the layer
	 * lifting y by LAYER_GAP; adding TILE_WIDTH * mapSize before dividing and subtracting mapSize
	 * after makes truncation round down while the shifted numerator stays non-negative.
	 */
	private int screenToTileX(int screenX, int screenY, int layer)
	{
		return (screenX - ((screenY + layer * MapRenderer.LAYER_GAP) - MapRenderer.TILE_HEIGHT * map.mapSize / 2) * 2 + MapRenderer.TILE_WIDTH * map.mapSize) / MapRenderer.TILE_WIDTH - map.mapSize;
	}

	private int screenToTileY(int screenX, int screenY, int layer)
	{
		return (screenX + ((screenY + layer * MapRenderer.LAYER_GAP) - MapRenderer.TILE_HEIGHT * map.mapSize / 2) * 2 + MapRenderer.TILE_WIDTH * map.mapSize) / MapRenderer.TILE_WIDTH - map.mapSize;
	}

	// ==================== Helpers ====================
	private void setCameraX(int desired)
	{
		cameraX = cameraXFor(desired);
	}

	private void setCameraY(int desired)
	{
		cameraY = cameraYFor(desired);
	}

	/**
	 * Centers the desired pixel, then clamps between the margin and the screen width minus margin
	 * and map width; when the map is narrower than the screen, the lower bound exceeds the margin
	 * and wins.
	 */
	private int cameraXFor(int desired)
	{
		int centered = Display2.screenWidth / 2 - desired - MapRenderer.TILE_WIDTH / 2;
		return Math.max(Math.min(centered, cameraMargin), Display2.screenWidth - cameraMargin - map.mapPixelWidth());
	}

	/**
	 * The target lands at half the screen height minus one tile height plus 50 px, clamped the
	 * same way as cameraXFor.
	 */
	private int cameraYFor(int desired)
	{
		int centered = Display2.screenHeight / 2 - desired - MapRenderer.TILE_HEIGHT + 50;
		return Math.max(Math.min(centered, cameraMargin), Display2.screenHeight - cameraMargin - map.mapPixelHeight());
	}

	/**
	 * Takes from the first card with a matching id, removes it when its count drops to 0 or below,
	 * and returns false when no such card is held; it goes through instance, so a live game must
	 * exist.
	 */
	public static boolean consumeItem(byte[] item)
	{
		for (byte i = 0; i < instance.itemCards.size(); i = (byte) (i + 1))
		{
			byte[] entry = (byte[]) instance.itemCards.elementAt(i);
			if (entry[0] == item[0])
			{
				entry[1] -= item[1];
				if (entry[1] <= 0)
				{
					instance.itemCards.removeElementAt(i);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The upgrade cost is read before the level rises, and money is floored at 0.
	 */
	private static void upgradeProperty(NpcCharacter player, Property property)
	{
		player.money -= property.upgradeCost();
		if (player.money < 0)
		{
			player.money = 0;
		}
		property.addLevel(1);
		property.playBuildAnimation(property.state, property.level);
	}

	/**
	 * The animation plays before the state changes; the cost is taken for the new state, then the
	 * state is set and the level rises by one.
	 */
	private static void buyBuilding(NpcCharacter player, Property property, byte state)
	{
		property.playBuildAnimation(state, 1);
		player.money -= property.costForState(state);
		if (player.money < 0)
		{
			player.money = 0;
		}
		property.state = state;
		property.addLevel(1);
	}

	/**
	 * 繪製生命值條。
	 *
	 * @param percent 0~100
	 */
	private static void drawHpBar(Graphics g, Sprite[] bars, int percent, int x, int y)
	{
		// Draws the background, then one slice per unit of width: 40 percent of a 55 px bar gives
		// 22 slices.
		bars[0].setPosition(x, y);
		bars[0].paint(g);
		int width = bars[0].getWidth() * percent / 100;
		// The counter is a byte, so this relies on width staying below 128.
		for (byte i = 0; i < width; i = (byte) (i + 1))
		{
			bars[1].setFrame(i);
			bars[1].setPosition(x + i * bars[1].getWidth(), y);
			bars[1].paint(g);
		}
	}
}
