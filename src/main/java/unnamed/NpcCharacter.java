/*
 * Represents a board character: its tile position, facing, money, owned Property cells and
 * isometric sprites. walk and walkPath move it one tile at a time through the animated tryMove
 * methods. On a type 7 tile it picks a new facing, at random for a computer player or through
 * patrol's key loop for a human. For moveTo, floodFill writes per-side strengths into the map's
 * cellFlags, tracePath follows the strongest sides back onto pathStack, and executePath replays
 * them. openDirections and pathStack are static, so all instances share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class NpcCharacter {
	public Game world;
	/**
	 * Property cells this character owns; save writes them in this order and load rebuilds the
	 * list from the live map cells.
	 */
	public Vector cells = new Vector();
	public Sprite shadow;
	public AnimatedSprite sprite;
	public byte turnState;
	/**
	 * updateBlocked fills this for the current tile, indexed by move code: 0 for x-1, 1 for y+1, 2
	 * for y-1 and 3 for x+1. The junction code and patrol read it straight afterwards.
	 */
	public static boolean[] openDirections;
	/**
	 * tracePath pushes steps from the target back to the start, so executePath pops them in
	 * walking order.
	 */
	public static Stack pathStack;
	/**
	 * At 0 (standing), paint moves the sprite to the given point; at 1 (walking), paint only
	 * advances the animation and keeps the position the tryMove methods set.
	 */
	public byte moveState;
	public int strength;
	public byte holdKind;
	public boolean computer = true;
	public byte direction = 0;
	public int maxStrength = 100;
	public byte action = -1;
	public int cooldown = 0;
	public int index;
	public int money;
	public boolean visible = true;
	public String name = "NPC";
	public byte tileX;
	public byte tileY;
	public int offsetX = 0, offsetY = 0;
	public static Sprite nameSprite, standSprite;
	/**
	 * setup indexes this by index, which limits index to 0 to 2.
	 */
	public static final byte[][] SHADOW_COLORS = {{(byte) 230, 80, 80}, {80, 120, (byte) 230}, {70, (byte) 190, 90}};

	static {
		pathStack = new Stack();
		nameSprite = GameUtil.createSprite("/images/system/name.png", 1, 3);
		standSprite = GameUtil.createSprite("/images/system/stand1.png", 2, 1);
		openDirections = new boolean[4];
	}

	public NpcCharacter(int index, byte tileX, byte tileY, boolean computer) {
		this.world = Game.instance;
		this.computer = computer;
		this.index = index;
		this.tileX = tileX;
		this.tileY = tileY;
		this.setup();
	}

	public NpcCharacter(DataInputStream ds) {
		this.world = Game.instance;
		// load runs before setup because setup needs the loaded index and direction for the
		// sprite, offsets and shadow colour.
		this.load(ds);
		this.setup();
	}

	private void setup() {
		this.sprite = AnimatedSprite.load("man0" + (this.index + 1), "/images/newsprite/");
		// Centres the sprite across the tile width; offsetY puts its bottom edge 15 pixels short
		// of the map's layerHeight.
		this.offsetX = (MapRenderer.TILE_WIDTH - this.sprite.getDisplayWidth()) / 2;
		this.offsetY = this.world.map.layerHeight - this.sprite.getDisplayHeight() - 15;
		// Needed because setDirection only changes the sequence when the facing differs, and here
		// it gets the same value.
		this.sprite.setSequence(this.direction);
		this.setDirection(this.direction);
		// the owned-land tile: the placeholder's palette entry 1 (PLTE data starts at byte 41) in the player's colour
		Display2.pngImage.loadResource("/images/map/shadow.png");
		Display2.pngImage.writeBytes(44, SHADOW_COLORS[this.index]);
		this.shadow = new Sprite(Display2.pngImage.toImage());
	}

	/**
	 * Field order must match load: index, computer, tile, direction, money, holdKind, cooldown,
	 * then a one-byte cell count and each cell's record.
	 */
	public final void save(DataOutputStream ds) {
		try {
			ds.writeByte(this.index);
			ds.writeBoolean(this.computer);
			ds.writeByte(this.tileX);
			ds.writeByte(this.tileY);
			ds.writeByte(this.direction);
			ds.writeInt(this.money);
			ds.writeByte(this.holdKind);
			ds.writeInt(this.cooldown);
			// The count is written as one byte and read back signed, so save and load agree only
			// for up to 127 cells.
			ds.writeByte(this.cells.size());

			for (int n = 0; n < this.cells.size(); ++n) {
				((Property) this.cells.elementAt(n)).writeState(ds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void load(DataInputStream ds) {
		try {
			this.index = ds.readByte();
			this.computer = ds.readBoolean();
			this.setTile(ds.readByte(), ds.readByte());
			this.direction = ds.readByte();
			this.money = ds.readInt();
			this.holdKind = ds.readByte();
			this.cooldown = ds.readInt();

			byte count = ds.readByte();
			for (int i = 0; i < count; ++i) {
				// Each record starts with tile coordinates that pick the live map cell; the money,
				// strengthCost, state, level and area that follow are written onto that shared
				// object.
				Property p = this.world.map.cellAt(ds.readByte(), ds.readByte());
				p.money = ds.readInt();
				p.strengthCost = ds.readInt();
				p.state = ds.readByte();
				p.level = ds.readByte();
				p.area = ds.readByte();
				this.cells.addElement(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final int getCellCount() {
		return this.cells.size();
	}

	public final int getActiveCount() {
		int count = 0;

		for (int i = 0; i < this.cells.size(); ++i) {
			Property li = (Property) this.cells.elementAt(i);
			if (li.level > 0) {
				++count;
			}
		}

		return count;
	}

	public final void setTile(byte x, byte y) {
		this.tileX = x;
		this.tileY = y;
	}

	public final boolean isIdle() {
		return this.cooldown == 0;
	}

	/**
	 * Only actions 0, 1 and 7 are reset to -1; any other pending action stays.
	 */
	public final void clearAction() {
		if (this.action == 0 || this.action == 1 || this.action == 7) {
			this.action = -1;
		}

	}

	/**
	 * In forward mode, facings 0, 1, 2 and 3 step to x+1, y-1, y+1 and x-1, turning sideways but
	 * never back when blocked. In backward mode the same facings step to x-1, y+1, y-1 and x+1, so
	 * the facing is opposite to the move. A step whose three tried tiles are all blocked stays
	 * put.
	 */
	public final void walk(int steps, boolean forward) {
		this.moveState = 1;
		if (forward) {
			for (int i = 0; i < steps; ++i) {
				switch (this.direction) {
					case 0:
						if (!this.tryMoveEast(forward, steps - i - 1) && !this.tryMoveNorth(forward, steps - i - 1)) {
							this.tryMoveSouth(forward, steps - i - 1);
						}
						break;
					case 1:
						if (!this.tryMoveNorth(forward, steps - i - 1) && !this.tryMoveEast(forward, steps - i - 1)) {
							this.tryMoveWest(forward, steps - i - 1);
						}
						break;
					case 2:
						if (!this.tryMoveSouth(forward, steps - i - 1) && !this.tryMoveEast(forward, steps - i - 1)) {
							this.tryMoveWest(forward, steps - i - 1);
						}
						break;
					case 3:
						if (!this.tryMoveWest(forward, steps - i - 1) && !this.tryMoveNorth(forward, steps - i - 1)) {
							this.tryMoveSouth(forward, steps - i - 1);
						}
				}

				this.world.focusTile(this.tileX, this.tileY);
				if (this.triggerCell(i, steps)) {
					break;
				}

				this.world.map.updateTriggers();
			}
		} else {
			EventSprite es;
			for (int i = 0; i < steps; ++i) {
				switch (this.direction) {
					case 0:
						if (!this.tryMoveWest(forward, steps - i - 1) && !this.tryMoveNorth(forward, steps - i - 1)) {
							this.tryMoveSouth(forward, steps - i - 1);
						}
						break;
					case 1:
						if (!this.tryMoveSouth(forward, steps - i - 1) && !this.tryMoveEast(forward, steps - i - 1)) {
							this.tryMoveWest(forward, steps - i - 1);
						}
						break;
					case 2:
						if (!this.tryMoveNorth(forward, steps - i - 1) && !this.tryMoveEast(forward, steps - i - 1)) {
							this.tryMoveWest(forward, steps - i - 1);
						}
						break;
					case 3:
						if (!this.tryMoveEast(forward, steps - i - 1) && !this.tryMoveNorth(forward, steps - i - 1)) {
							this.tryMoveSouth(forward, steps - i - 1);
						}
				}

				this.world.focusTile(this.tileX, this.tileY);
				if (this.triggerCell(i, steps)) {
					break;
				}

				if (i != steps - 1) {
					es = this.world.map.tileAt(this.tileX, this.tileY);
					if (es.type == 6) {
						this.moveState = 0;
						es.trigger();
						this.moveState = 1;
					}

					Game.instance.snapCameraTo(this.tileX, this.tileY);
					if (es.type == 7) {
						this.updateBlocked();

						// keep drawing until a random open direction is picked
						pick:
						while (true) {
							// Each open code is taken with probability one half, scanning from 0,
							// so lower codes win more often. With only 0 and 3 open, a pass picks
							// 0 at 1/2, picks 3 at 1/4 and repeats at 1/4, so 0 wins 2 times in 3.
							for (byte turnDirection = 0; turnDirection < openDirections.length; ++turnDirection) {
								if (openDirections[turnDirection] && GameUtil.randomInt(2) == 0) {
									this.setDirection(turnDirection);
									break pick;
								}
							}
						}
					}
				}

				this.world.map.updateTriggers();
			}
		}

		this.moveState = 0;
		// A type 7 landing sets the facing the next walk starts from. A computer player draws it
		// at random and returns early; a human sees the Turn text and chooses through patrol.
		if (this.world.map.tileAt(this.tileX, this.tileY).type == 7) {
			if (this.computer) {
				this.updateBlocked();

				while (true) {
					for (int i = 0; i < openDirections.length; ++i) {
						if (openDirections[i] && GameUtil.randomInt(2) == 0) {
							this.setDirection((byte) i);
							Game.instance.snapCameraTo(this.tileX, this.tileY);
							this.moveState = 0;
							return;
						}
					}
				}
			} else {
				Game.instance.dialog.showTextWithFace(StringPool.lookup("Turn"), "face02.png");
				this.patrol();
			}
		}

		Game.instance.snapCameraTo(this.tileX, this.tileY);
		this.moveState = 0;
	}

	/**
	 * Replays adjacent cells in order, in backward mode with stepsLeft 1, using
	 * next.directionTo(current) directly as the move code. A list of fewer than two cells moves
	 * nothing, but the type 7 check below still runs.
	 */
	public final void walkPath(Vector cellPath) {
		for (int i = 0; i < cellPath.size() - 1; ++i) {
			Property current = (Property) cellPath.elementAt(i);
			Property next = (Property) cellPath.elementAt(i + 1);
			switch (next.directionTo(current)) {
				case 0:
					this.tryMoveWest(false, 1);
					break;
				case 1:
					this.tryMoveSouth(false, 1);
					break;
				case 2:
					this.tryMoveNorth(false, 1);
					break;
				case 3:
					this.tryMoveEast(false, 1);
			}

			this.world.focusTile(this.tileX, this.tileY);
			this.world.map.updateTriggers();
		}

		this.moveState = 0;
		if (this.world.map.tileAt(this.tileX, this.tileY).type == 7) {
			if (this.computer) {
				this.updateBlocked();

				while (true) {
					for (int i = 0; i < openDirections.length; ++i) {
						if (openDirections[i] && GameUtil.randomInt(2) == 0) {
							this.setDirection((byte) i);
							Game.instance.snapCameraTo(this.tileX, this.tileY);
							this.moveState = 0;
							return;
						}
					}
				}
			} else {
				Game.instance.dialog.showTextWithFace(StringPool.lookup("Turn"), "face02.png");
				this.patrol();
			}
		}

		Game.instance.snapCameraTo(this.tileX, this.tileY);
		this.moveState = 0;
	}

	/**
	 * After filling the walkable flags, it closes the code opposite the facing; for example,
	 * facing 0 closes 3 (x+1) and facing 1 closes 2 (y-1).
	 */
	public final void updateBlocked() {
		openDirections[3] = this.world.map.isWalkable(this.tileX + 1, this.tileY);
		openDirections[0] = this.world.map.isWalkable(this.tileX - 1, this.tileY);
		openDirections[2] = this.world.map.isWalkable(this.tileX, this.tileY - 1);
		openDirections[1] = this.world.map.isWalkable(this.tileX, this.tileY + 1);
		// the way back is never offered
		switch (this.direction) {
			case 0:
				openDirections[3] = false;
				break;
			case 1:
				openDirections[2] = false;
				break;
			case 2:
				openDirections[1] = false;
				break;
			case 3:
				openDirections[0] = false;
		}

	}

	/**
	 * Preselects the lowest open code, then redraws the open arrows with the chosen one
	 * highlighted, sleeping 30 ms between frames, until key code -5 confirms. Codes -4, -3, -2 and
	 * -1 select facings 1, 2, 0 and 3 only when that direction is open.
	 */
	private void patrol() {
		this.updateBlocked();

		int i;
		for (i = 0; i < openDirections.length; ++i) {
			if (openDirections[i]) {
				this.setDirection((byte) i);
				break;
			}
		}

		this.world.clearKey();
		for (byte arrowDirection = this.direction; true; arrowDirection = this.direction) {
			this.world.renderFrame();

			for (i = 0; i < openDirections.length; ++i) {
				if (openDirections[i]) {
					this.drawFacing(i, false);
				}
			}

			this.drawFacing(arrowDirection, true);
			this.world.flush();
			boolean accepted = false;
			switch (this.world.getKeyStates()) {
				case -5:
					accepted = true;
					break;
				case -4:
					if (openDirections[1]) {
						this.setDirection((byte) 1);
					}
					break;
				case -3:
					if (openDirections[2]) {
						this.setDirection((byte) 2);
					}
					break;
				case -2:
					if (openDirections[0]) {
						this.setDirection((byte) 0);
					}
					break;
				case -1:
					if (openDirections[3]) {
						this.setDirection((byte) 3);
					}
			}

			if (accepted) {
				this.moveState = 1;
				return;
			}

			GameUtil.sleepMillis(30);
		}
	}

	/**
	 * Places the arrow in the quadrant of the character sprite matching the code, such as 0 lower
	 * left and 3 upper right; frame 0 marks the selected arrow.
	 */
	private void drawFacing(int direction, boolean selected) {
		int baseX = this.sprite.offsetX;
		int baseY = this.sprite.offsetY;
		switch (direction) {
			case 0:
				baseY += this.sprite.getDisplayHeight() / 2;
				standSprite.setTransform(Sprite.TRANS_ROT180);
				break;
			case 1:
				baseX += this.sprite.getDisplayWidth() / 2;
				baseY += this.sprite.getDisplayHeight() / 2;
				standSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
				break;
			case 2:
				standSprite.setTransform(Sprite.TRANS_MIRROR);
				break;
			case 3:
				baseX += this.sprite.getDisplayWidth() / 2;
				standSprite.setTransform(Sprite.TRANS_NONE);
		}

		if (selected) {
			standSprite.setFrame(0);
		} else {
			standSprite.setFrame(1);
		}

		standSprite.setPosition(baseX, baseY);
		standSprite.paint(this.world.graphics);
	}

	/**
	 * Returns false if x+1 is not walkable. On level ground it animates nine frames of 4 pixels
	 * right and 2 up (36 by 18 in total) and switches tileX on frame 5, halfway. Across a height
	 * change the tile switches at once, with no animation.
	 */
	private boolean tryMoveEast(boolean forward, int stepsLeft) {
		if (!this.world.map.isWalkable(this.tileX + 1, this.tileY)) {
			return false;
		} else {
			if (forward) {
				this.setDirection((byte) 0);
			} else {
				this.setDirection((byte) 3);
			}

			// The start position is read once because getScreenX follows tileX, which changes
			// partway through the loop.
			int sx = this.getScreenX();
			int sy = this.getScreenY();
			int diff = this.world.map.heightDifference(this.tileX, this.tileY, this.tileX + 1, this.tileY);
			if (diff == 0) {
				this.moveState = 1;

				for (int i = 1; i < 10; ++i) {
					if (i == 5) {
						++this.tileX;
					}

					int px = sx + 4 * i;
					int py = sy + -2 * i;
					this.sprite.setPosition(px, py + MapRenderer.NPC_GAP);
					this.sprite.translate(Game.cameraX, Game.cameraY);
					this.world.stepsLeft = stepsLeft;
					this.world.renderAndWait(px, py + MapRenderer.NPC_GAP - this.offsetY);
				}
			} else {
				++this.tileX;
			}

			return true;
		}
	}

	/**
	 * Same pattern toward x-1, moving 4 left and 2 down per frame.
	 */
	private boolean tryMoveWest(boolean forward, int stepsLeft) {
		if (!this.world.map.isWalkable(this.tileX - 1, this.tileY)) {
			return false;
		} else {
			if (forward) {
				this.setDirection((byte) 3);
			} else {
				this.setDirection((byte) 0);
			}

			int sx = this.getScreenX();
			int sy = this.getScreenY();
			int diff = this.world.map.heightDifference(this.tileX, this.tileY, this.tileX - 1, this.tileY);
			if (diff == 0) {
				this.moveState = 1;

				for (int i = 1; i < 10; ++i) {
					if (i == 5) {
						--this.tileX;
					}

					int px = sx + -4 * i;
					int py = sy + 2 * i;
					this.sprite.setPosition(px, py + MapRenderer.NPC_GAP);
					this.sprite.translate(Game.cameraX, Game.cameraY);
					this.world.stepsLeft = stepsLeft;
					this.world.renderAndWait(px, py + MapRenderer.NPC_GAP - this.offsetY);
				}
			} else {
				--this.tileX;
			}

			return true;
		}
	}

	/**
	 * Same pattern toward y-1, moving 4 left and 2 up per frame.
	 */
	private boolean tryMoveNorth(boolean forward, int stepsLeft) {
		if (!this.world.map.isWalkable(this.tileX, this.tileY - 1)) {
			return false;
		} else {
			if (forward) {
				this.setDirection((byte) 1);
			} else {
				this.setDirection((byte) 2);
			}

			int sx = this.getScreenX();
			int sy = this.getScreenY();
			int diff = this.world.map.heightDifference(this.tileX, this.tileY, this.tileX, this.tileY - 1);
			if (diff == 0) {
				this.moveState = 1;

				for (int i = 1; i < 10; ++i) {
					if (i == 5) {
						--this.tileY;
					}

					int px = sx + -4 * i;
					int py = sy + -2 * i;
					this.sprite.setPosition(px, py + MapRenderer.NPC_GAP);
					this.sprite.translate(Game.cameraX, Game.cameraY);
					this.world.stepsLeft = stepsLeft;
					this.world.renderAndWait(px, py + MapRenderer.NPC_GAP - this.offsetY);
				}
			} else {
				--this.tileY;
			}

			return true;
		}
	}

	/**
	 * Same pattern toward y+1, moving 4 right and 2 down per frame.
	 */
	private boolean tryMoveSouth(boolean forward, int stepsLeft) {
		if (!this.world.map.isWalkable(this.tileX, this.tileY + 1)) {
			return false;
		} else {
			if (forward) {
				this.setDirection((byte) 2);
			} else {
				this.setDirection((byte) 1);
			}

			int sx = this.getScreenX();
			int sy = this.getScreenY();
			int diff = this.world.map.heightDifference(this.tileX, this.tileY, this.tileX, this.tileY + 1);
			if (diff == 0) {
				this.moveState = 1;

				for (int i = 1; i < 10; ++i) {
					if (i == 5) {
						++this.tileY;
					}

					int px = sx + 4 * i;
					int py = sy + 2 * i;
					this.sprite.setPosition(px, py + MapRenderer.NPC_GAP);
					this.sprite.translate(Game.cameraX, Game.cameraY);
					this.world.stepsLeft = stepsLeft;
					this.world.renderAndWait(px, py + MapRenderer.NPC_GAP - this.offsetY);
				}
			} else {
				++this.tileY;
			}

			return true;
		}
	}

	/**
	 * Restarts the sequence only on a real change of facing, then advances one 30 ms tick and puts
	 * the sprite back at the position read before the advance.
	 */
	public final void setDirection(byte direction) {
		if (direction != this.direction) {
			this.sprite.setSequence(direction);
		}

		this.direction = direction;
		int sx = this.sprite.offsetX;
		int sy = this.sprite.offsetY;
		this.sprite.advance(30L);
		this.sprite.setPosition(sx, sy);
	}

	/**
	 * Sides 0 to 3 of a cell hold the best strength that crossed toward x-1, y+1, y-1 and x+1, and
	 * entry 4 marks the cell as reached. A side is rewritten only by a strictly larger value,
	 * which ends recursion on revisits. On flat ground, strength 3 reaches two tiles (3, then 2,
	 * then 1), and at 1 pathCost refuses every step.
	 */
	public final void floodFill(short strength, byte direction, int x, int y) {
		if (strength >= 0) {
			int cost;
			if ((cost = this.pathCost(x, y, x + 1, y, strength)) >= 0 && strength > this.world.map.cellFlags[y][x][3]) {
				this.world.map.cellFlags[y][x][3] = strength;
				this.world.map.cellFlags[y][x + 1][0] = strength;
				this.world.map.cellFlags[y][x + 1][4] = 1;
				this.floodFill((short) (strength - cost), direction, x + 1, y);
			}

			if ((cost = this.pathCost(x, y, x - 1, y, strength)) >= 0 && strength > this.world.map.cellFlags[y][x][0]) {
				this.world.map.cellFlags[y][x][0] = strength;
				this.world.map.cellFlags[y][x - 1][3] = strength;
				this.world.map.cellFlags[y][x - 1][4] = 1;
				this.floodFill((short) (strength - cost), direction, x - 1, y);
			}

			if ((cost = this.pathCost(x, y, x, y - 1, strength)) >= 0 && strength > this.world.map.cellFlags[y][x][2]) {
				this.world.map.cellFlags[y][x][2] = strength;
				this.world.map.cellFlags[y - 1][x][1] = strength;
				this.world.map.cellFlags[y - 1][x][4] = 1;
				this.floodFill((short) (strength - cost), direction, x, y - 1);
			}

			if ((cost = this.pathCost(x, y, x, y + 1, strength)) >= 0 && strength > this.world.map.cellFlags[y][x][1]) {
				this.world.map.cellFlags[y][x][1] = strength;
				this.world.map.cellFlags[y + 1][x][2] = strength;
				this.world.map.cellFlags[y + 1][x][4] = 1;
				this.floodFill((short) (strength - cost), direction, x, y + 1);
			}

		}
	}

	/**
	 * Returns the cost only if the target passes isValidTile and strength is strictly greater than
	 * the cost; strength 2 on a steep step of cost 2 gives -1.
	 */
	private int pathCost(int x1, int y1, int x2, int y2, int strength) {
		if (this.isWalkable(x2, y2)) {
			int cost = this.stepCost(x1, y1, x2, y2);
			if (strength > cost) {
				return cost;
			}
		}

		return -1;
	}

	/**
	 * Unwalkable targets cost 10000; height changes of at most one cost 1 and larger ones cost 2.
	 */
	private int stepCost(int x1, int y1, int x2, int y2) {
		if (!this.world.map.isWalkable(x2, y2)) {
			return 10000;
		} else {
			int cost = 0;
			// steep steps cost one extra
			if (Math.abs(this.world.map.heightDifference(x1, y1, x2, y2)) > 1) {
				cost = 1;
			}

			return cost + 1;
		}
	}

	private boolean isWalkable(int x, int y) {
		return this.world.map.isValidTile(x, y);
	}

	/**
	 * Requires floodFill from the current tile first; tracePath must read cellFlags before
	 * clearFlags wipes them. The cursor then moves to the final tile.
	 */
	public final void moveTo(byte x, byte y) {
		this.tracePath(x, y);
		this.world.map.clearFlags();
		this.executePath(pathStack, false);
		this.world.cursor.x = this.tileX;
		this.world.cursor.y = this.tileY;
	}

	// follows the strongest flood-fill flags back from the target, pushing the steps
	private void tracePath(byte x, byte y) {
		// Each holder keeps the tile it enters and the move code to enter it. For example, flags
		// 0, 0, 5, 3, 1 pick side 2, push code 1 (y+1) and continue the trace at y-1.
		while (x != this.tileX || y != this.tileY) {
			byte dir = maxIndex(this.world.map.cellFlags[y][x]);
			ByteHolder tb = new ByteHolder(x, y);
			pathStack.push(tb);
			switch (dir) {
				case 0:
					tb.value = 3;
					--x;
					break;
				case 1:
					tb.value = 2;
					++y;
					break;
				case 2:
					tb.value = 1;
					--y;
					break;
				case 3:
					tb.value = 0;
					++x;
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Returns the first index of the largest value; a tie keeps the lower index.
	 */
	private static byte maxIndex(short[] data) {
		byte index = 0;
		short max = data[0];

		for (byte i = 1; i < data.length; ++i) {
			if (data[i] > max) {
				index = i;
				max = data[i];
			}
		}

		return index;
	}

	/**
	 * Passes turn as the forward flag and -1 as stepsLeft. A blocked step returns false and is
	 * skipped without stopping the rest.
	 */
	private void executePath(Stack stack, boolean turn) {
		this.moveState = 1;

		while (stack.size() > 0) {
			ByteHolder tb = (ByteHolder) stack.pop();
			switch (tb.value) {
				case 0:
					this.tryMoveWest(turn, -1);
					break;
				case 1:
					this.tryMoveSouth(turn, -1);
					break;
				case 2:
					this.tryMoveNorth(turn, -1);
					break;
				case 3:
					this.tryMoveEast(turn, -1);
			}
		}

		this.moveState = 0;
	}

	/**
	 * A hidden character draws nothing. When standing, only the current player's sprite animates;
	 * when walking, it animates at the position the move loop set.
	 */
	public final void paint(Graphics g, int x, int y) {
		if (this.visible) {
			if (this.moveState == 0) {
				if (this.world.getCurrentPlayer().equals(this)) {
					this.sprite.advance(30L);
				}

				this.sprite.setPosition(x, y);
			} else if (this.moveState == 1) {
				this.sprite.advance(30L);
			}

			this.sprite.paint(g);
		}

	}

	public final void paintName(Graphics g) {
		this.paintAt(g, this.sprite.offsetX - 35, this.sprite.offsetY + this.sprite.getDisplayHeight());
	}

	/**
	 * Centres the name frame in a 93-pixel field at 15 pixels per character, so "NPC" gives (93 -
	 * 45) / 2 + 3 = 27. On map0 it sits 20 pixels lower.
	 */
	public final void paintAt(Graphics g, int x, int y) {
		g.drawImage(this.world.infoFrameImage, x + 5, y + 7, 0);
		nameSprite.setFrame(this.index);
		if (this.world.map.mapName.equals("map0")) {
			nameSprite.setPosition(x + (93 - this.name.length() * 15) / 2 + 3, y + 20);
		} else {
			nameSprite.setPosition(x + (93 - this.name.length() * 15) / 2 + 3, y);
		}

		nameSprite.paint(g);
		this.world.pointerSprite.setFrame(0);
		this.world.pointerSprite.setPosition(x + 19, y + 40);
		this.world.pointerSprite.paint(g);
		UiPainter.drawNumber(Game.instance.numberSprite, this.money, this.world.pointerSprite.getX() + 39, this.world.pointerSprite.getY() - 3);
		g.drawImage(Game.instance.moneyImage, this.world.pointerSprite.getX() + 47, this.world.pointerSprite.getY() - 3, 0);
	}

	private int toScreenX(int x, int y) {
		return MapRenderer.isoX(x, y) + this.offsetX;
	}

	private int toScreenY(int x, int y) {
		return this.world.map.isoY(x, y) + this.offsetY;
	}

	public final int getScreenX() {
		return this.toScreenX(this.tileX, this.tileY);
	}

	public final int getScreenY() {
		return this.toScreenY(this.tileX, this.tileY);
	}

	public final int getCenterX() {
		return this.getScreenX() + Game.cameraX;
	}

	public final int getCenterY() {
		return this.getScreenY() + Game.cameraY;
	}

	public final boolean isOnOwnLot() {
		return this.ownsLotAt(this.tileX, this.tileY);
	}

	private boolean ownsLotAt(int x, int y) {
		Property lot = this.world.map.cellAt(x, y).linkedProperty;

		for (int i = 0; i < this.cells.size(); ++i) {
			Property owned = (Property) this.cells.elementAt(i);
			if (owned.equals(lot)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Fires only on a cell whose placedCard is 0, and never on the final step. Setting placedCard
	 * to -1 stops that cell firing again, and the true result ends the walk.
	 */
	private boolean triggerCell(int stepIndex, int moveSteps) {
		Property cell = this.world.map.cellAt(this.tileX, this.tileY);
		if (stepIndex == moveSteps - 1 || cell.placedCard != 0) {
			return false;
		} else {
			this.moveState = 0;
			this.world.playEffect(cell.placedCard, this);
			this.moveState = 1;
			this.world.stepsLeft = 0;
			cell.placedCard = -1;
			return true;
		}
	}
}
