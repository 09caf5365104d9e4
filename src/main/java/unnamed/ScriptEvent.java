/*
 * Reads one scripted game event from a DataInputStream and runs it: a target rule (type, subtype,
 * amount) plus an ordered list of effects. Each effect is stored either as a nested effect object
 * or as a marker string. apply() first resolves the list of NpcCharacter targets through
 * selectTargets, which may rank players with the descending bubble sorts. It then runs every
 * effect, in stored order, on each target in turn. Effects change character and property state
 * through Game.instance and block while their animations and dialogs play. A read error is
 * printed, and any field not yet read keeps its default.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class ScriptEvent {
	//$ 強制拍賣
	private static final String FORCED_SALE = "強制拍賣";
	//$ 閃爍
	private static final String FLASH = "閃爍";
	//$ 移動焦點
	private static final String MOVE_FOCUS = "移動焦點";

	//$ 事件目標
	//? 0: 自身
	//? 1: 所在地
	//? 2: 所有人
	//? 3: A
	//? 4: B
	//? 5: 敵
	//? 6: 頭號玩家
	public byte type;
	//$ 子事件目標
	public byte subtype;
	//$ 數量
	public int amount;
	//$ 效果列表
	public Vector effects = new Vector();


	/**
	 * Decodes the whole event at once. The stream must sit at the event's first byte, and after a
	 * clean read it sits just past the last effect's data.
	 */
	public ScriptEvent(final DataInputStream src) {
		this.load(src);
	}

	/**
	 * 從資料流讀取內容
	 * @param src 資料流
	 */
	private void load(final DataInputStream src) {
		try {
			this.type = src.readByte();
			this.subtype = src.readByte();
			this.amount = src.readInt();
			
			// The count is a signed byte, so a stored value above 127 reads as negative and no
			// effects are loaded. Each effect is a tag byte followed by a tag-specific payload.
			// Tags 4, 5, 6, 11 and 12 carry no payload. A tag outside 0–15 adds nothing and
			// consumes no payload, so the next byte is taken as the following tag.
			final byte effectCount = src.readByte();
			for (int i = 0; i < effectCount; i++) {
				final byte effectType = src.readByte();
				switch (effectType) {
				case 0:
					this.effects.addElement(new VehicleEffect(src)); break;
				case 1:
					this.effects.addElement(new DirectionEffect(src)); break;
				case 2:
					this.effects.addElement(new MoneyEffect(src)); break;
				case 3:
					this.effects.addElement(new ForceMoveEffect(src)); break;
				case 4:
					// Marker effects are stored as strings and recognised later in apply() with
					// equals().
					this.effects.addElement(FORCED_SALE); break;
				case 5:
					this.effects.addElement(FLASH); break;
				case 6:
					this.effects.addElement(MOVE_FOCUS); break;
				case 7:
					this.effects.addElement(new WidgetRef(src)); break;
				case 8:
					this.effects.addElement(new StateEffect(src)); break;
				case 9:
					this.effects.addElement(new LevelEffect(src)); break;
				case 10:
					this.effects.addElement(new CostEffect(src)); break;
				case 11:
					this.effects.addElement("天使特效");break;
				case 12:
					this.effects.addElement("惡魔特效");break;
				case 13:
					this.effects.addElement(new RandomWalkEffect(src)); break;
				case 14:
					this.effects.addElement(new StrengthEffect(src)); break;
				case 15:
					this.effects.addElement(new ItemEffect(src)); break;
				}
			}
		} catch (IOException ex) {
			// The loop ends at the exception; effects decoded before it stay in the list.
			ex.printStackTrace();
		}
	}

	/**
	 * 執行效果
	 */
	public final void apply() {
		// For target type 2 this is Game.instance.players itself, not a copy.
		final Vector targets = this.selectTargets();
		for (int i = 0; i < targets.size(); i++) {
			final NpcCharacter target = (NpcCharacter) targets.elementAt(i);
			// Every effect runs on one target before the next target starts, so visual effects
			// appear per character.
			for (int j = 0; j < this.effects.size(); j++) {
				if (this.effects.elementAt(j) instanceof StrengthEffect)
					((StrengthEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof MoneyEffect)
					((MoneyEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof RandomWalkEffect)
					((RandomWalkEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof LevelEffect)
					((LevelEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof WidgetRef)
					((WidgetRef) this.effects.elementAt(j)).draw(target.sprite);
				else if (this.effects.elementAt(j) instanceof VehicleEffect)
					((VehicleEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof StateEffect)
					((StateEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof CostEffect)
					((CostEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof java.lang.String){
					// The forced-sale marker does nothing here; continue just moves on to the next
					// effect.
					if (this.effects.elementAt(j).equals(FORCED_SALE))
						continue;
					else if (this.effects.elementAt(j).equals(FLASH)){
						Game.instance.map.flashCell(target.tileX, target.tileY);
					}else if (this.effects.elementAt(j).equals(MOVE_FOCUS)){
						Game.instance.renderAndWait(target.tileX, target.tileY);
					}else if (this.effects.elementAt(j).equals("天使特效")) {
				        // Only an animation plays; money itself changes only through MoneyEffect
				        // entries.
				        showGetMoneyEffect(target);
					}else if (this.effects.elementAt(j).equals("惡魔特效")) {
				        showLoseMoneyEffect(target);
					}
				}
				else if (this.effects.elementAt(j) instanceof ItemEffect)
					((ItemEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof DirectionEffect)
					((DirectionEffect) this.effects.elementAt(j)).apply(target);
				else if (this.effects.elementAt(j) instanceof ForceMoveEffect)
					((ForceMoveEffect) this.effects.elementAt(j)).apply(target);
			}
		}
	}

	/**
	 * 選取目標清單
	 * @return 目標清單
	 */
	private Vector selectTargets() {
		// A type outside 0–6 matches no case and yields an empty list, so apply() does nothing.
		final Vector targets = new Vector();
		switch (this.type) {
		case 0: // 自己
			targets.addElement(Game.instance.getCurrentPlayer());
			break;
		case 1: { // 所在地
			final NpcCharacter him = Game.instance.getCurrentPlayer();
			// linkedProperty is null on cells with no property, and then nobody is selected.
			final Property here = Game.instance.map.cellAt(him.tileX, him.tileY).linkedProperty;
			if (here != null && here.findOwner() != null)
				targets.addElement(here.findOwner());
		}
			break;
		case 2: // 全部
			// Returns the shared player list directly, skipping the local vector.
			return Game.instance.players;
		case 3: // A
			this.collectByLots(targets);
			break;
		case 4: // B
			this.collectByBuildings(targets);
			break;
		case 5: // 敵
			// Every player except the current one, compared by reference.
			for (int i = 0; i < Game.instance.players.size(); i++) {
				final NpcCharacter next = (NpcCharacter) Game.instance.players.elementAt(i);
				if (Game.instance.getCurrentPlayer() != next)
					targets.addElement(next);
			}
			break;
		case 6: // 頭號玩家
			// Vector.firstElement throws NoSuchElementException when there are no players.
			targets.addElement(Game.instance.players.firstElement());
			break;
		}
		return targets;
	}

	/**
	 * 收集目標表A
	 * @param targets 目標清單
	 */
	private void collectByLots(final Vector targets) {
		// Subtype 3 keeps every player tied for the highest getCellCount. For example, counts 5,
		// 2, 5 sort to 5, 5, 2; value becomes 5, and two players stay.
		if (this.subtype == 3) {
			for (int i = 0; i < Game.instance.players.size(); i++) {
				targets.addElement(Game.instance.players.elementAt(i));
			}
			ScriptEvent.sortByLots(targets);
			final int value = ((NpcCharacter) targets.firstElement()).getCellCount();
			// Walks backwards so that removeElementAt does not shift elements that are still
			// unvisited.
			for (int i = targets.size() - 1; i >= 0; i--) {
				final NpcCharacter next = (NpcCharacter) targets.elementAt(i);
				if (next.getCellCount() != value)
					targets.removeElementAt(i);
			}
			return;
		}
		// Subtype 4 keeps the players tied for the lowest count, taken from the last element after
		// the descending sort. With 5, 5, 2, only the player with 2 stays.
		if (this.subtype == 4) {
			for (int i = 0; i < Game.instance.players.size(); i++) {
				targets.addElement(Game.instance.players.elementAt(i));
			}
			ScriptEvent.sortByLots(targets);
			final int value = ((NpcCharacter) targets.lastElement()).getCellCount();
			for (int i = targets.size() - 1; i >= 0; i--) {
				final NpcCharacter next = (NpcCharacter) targets.elementAt(i);
				if (next.getCellCount() != value)
					targets.removeElementAt(i);
			}
			return;
		}
		
		// Subtypes 0–2 compare each count with amount using strict greater, strict less and
		// equality. With amount 3, a count of 4 passes only subtype 0, and a count of 3 passes
		// only subtype 2.
		for (int i = 0; i < Game.instance.players.size(); i++) {
			final NpcCharacter next = (NpcCharacter) Game.instance.players.elementAt(i);
			final int value = next.getCellCount();
			switch (this.subtype) {
			case 0: // 多於
				if (value <= this.amount) continue;
				break;
			case 1: // 少於
				if (value >= this.amount) continue;
				break;
			case 2: // 等於
				if (value != this.amount) continue;
				break;
			default:
				// Any subtype outside 0–4 selects no one.
				continue;
			}
			targets.addElement(next);
		}
	}

	/**
	 * 排序A
	 * @param targets 清單
	 */
	private static void sortByLots(final Vector targets) {
		// Bubble sort into descending getCellCount order. sorted starts true only so that the
		// first pass runs; a pass without swaps ends the sort early.
		boolean sorted = true;
		for (int i = 0; i < targets.size() - 1 && sorted; i++){
			sorted = false;
			for (int j = 0; j < targets.size() - i - 1; j++) {
				final NpcCharacter prev = (NpcCharacter) targets.elementAt(j), next = (NpcCharacter) targets.elementAt(j + 1);
				// The strict comparison leaves equal counts in their original relative order.
				if (prev.getCellCount() < next.getCellCount()) {
					targets.setElementAt(prev, j + 1);
					targets.setElementAt(next, j);
					sorted = true;
				}
			}
		}
	}
	
	/**
	 * 收集目標表B
	 * @param targets 目標清單
	 */
	private void collectByBuildings(final Vector targets) {
		// Same ranking as collectByLots, but by getActiveCount: subtype 3 keeps the ties at the
		// top, subtype 4 keeps the ties at the bottom.
		if (this.subtype == 3) {
			for (int i = 0; i < Game.instance.players.size(); i++) {
				targets.addElement(Game.instance.players.elementAt(i));
			}
			ScriptEvent.sortByBuildings(targets);
			final int value = ((NpcCharacter) targets.firstElement()).getActiveCount();
			for (int i = targets.size() - 1; i >= 0; i--) {
				final NpcCharacter next = (NpcCharacter) targets.elementAt(i);
				if (next.getActiveCount() != value)
					targets.removeElementAt(i);
			}
			return;
		}
		if (this.subtype == 4) {
			for (int i = 0; i < Game.instance.players.size(); i++) {
				targets.addElement(Game.instance.players.elementAt(i));
			}
			ScriptEvent.sortByBuildings(targets);
			final int value = ((NpcCharacter) targets.lastElement()).getActiveCount();
			for (int i = targets.size() - 1; i >= 0; i--) {
				final NpcCharacter next = (NpcCharacter) targets.elementAt(i);
				if (next.getActiveCount() != value)
					targets.removeElementAt(i);
			}
			return;
		}
		
		// Subtypes 0–2 filter by getActiveCount against amount, exactly as in collectByLots; other
		// subtypes select no one.
		for (int i = 0; i < Game.instance.players.size(); i++) {
			final NpcCharacter next = (NpcCharacter) Game.instance.players.elementAt(i);
			final int value = next.getActiveCount();
			switch (this.subtype) {
			case 0: // 多於
				if (value <= this.amount) continue;
				break;
			case 1: // 少於
				if (value >= this.amount) continue;
				break;
			case 2: // 等於
				if (value != this.amount) continue;
				break;
			default:
				continue;
			}
			targets.addElement(next);
		}
	}
	
	/**
	 * 排序B
	 * @param targets 清單
	 */
	private static void sortByBuildings(final Vector targets) {
		// Descending bubble sort by getActiveCount with the same early exit and tie order as
		// sortByLots.
		boolean sorted = true;
		for (int i = 0; i < targets.size() - 1 && sorted; i++){
			sorted = false;
			for (int j = 0; j < targets.size() - i - 1; j++) {
				final NpcCharacter prev = (NpcCharacter) targets.elementAt(j), next = (NpcCharacter) targets.elementAt(j + 1);
				if (prev.getActiveCount() < next.getActiveCount()) {
					targets.setElementAt(prev, j + 1);
					targets.setElementAt(next, j);
					sorted = true;
				}
			}
		}
	}

	/**
	 * Plays the 9-frame sheet once through, then repeats frames 4–8 twice, using a MapEffect. x is
	 * offsetX + displayWidth/2 − 10 and y is one third of the frame height above offsetY; with
	 * offsetX 100 and width 40, x is 110.
	 */
	private static void showGetMoneyEffect(final NpcCharacter target) {
        Sprite sp = GameUtil.createSprite("/images/system/getmoney.png",9,1);
        sp.setFrameSequence(new int[]{0,1,2,3,4,5,6,7,8,4,5,6,7,8,4,5,6,7,8});
        MapEffect effect = new MapEffect(sp,1);
        effect.drawAt(1,target.sprite.offsetX+target.sprite.getDisplayWidth()/2-10,target.sprite.offsetY-sp.getHeight()/3);
	}
	
	/**
	 * Draws each frame by hand: the scene is rendered, the sprite is painted over it, and the
	 * result is flushed. x uses one third of the display width rather than one half.
	 */
	private static void showLoseMoneyEffect(final NpcCharacter target) {
        Sprite sp = GameUtil.createSprite("/images/system/losemoney.png",9,1);
        sp.setFrameSequence(new int[]{0,1,2,3,4,5,4,5,4,5,6,7,8});
        int x = target.sprite.offsetX+target.sprite.getDisplayWidth()/3-10;
        int y = target.sprite.offsetY-sp.getHeight()/3;
        sp.setPosition(x,y);
        // The 13-entry sequence sleeps twelve times 30 ms plus 150 ms, so 510 ms in all.
        for (int i = 0; i < sp.getFrameSequenceLength(); i++) {
            // From the fifth frame on, the target is hidden only while the scene renders and is
            // shown again before the pause, so it disappears from those frames without staying
            // invisible afterwards.
            if(i>=4){
                target.visible = false;
            }
            Game.instance.renderFrame();
            sp.paint(Display2.graphics);
            Game.instance.flush();
            if(i>=4){
                target.visible = true;
            }
            GameUtil.sleepMillis(i == sp.getFrameSequenceLength() - 1? 150 : 30); //在播放最後一楨時暫停的久一些
            sp.nextFrame();
        }   

	}
	
	//$ 車輛效果
	private static final class VehicleEffect {
		//$ 車輛種類
		public byte type;
		//$ 目標X座標
		public byte tileX;
		//$ 目標Y座標
		public byte tileY;

		/**
		 * Payload is three bytes: vehicle kind, destination column, destination row.
		 */
		VehicleEffect(final DataInputStream src) {
			this.load(src);
		}

		/**
		 * 從資料流讀取內容
		 * @param src 資料流
		 */
		private void load(final DataInputStream src) {
			try {
				this.type = src.readByte();
				this.tileX = src.readByte();
				this.tileY = src.readByte();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * 執行效果
		 * @param target 目標玩家
		 */
		public final void apply(final NpcCharacter target) {
			// Kind 0 clears the map flags and the shared path stack, then calls floodFill from the
			// target's tile. Its limit is twice cellFlags.length, the row count, since cells are
			// indexed [tileY][tileX].
			if (this.type == 0) {
				Game.instance.map.clearFlags();

				NpcCharacter.pathStack.removeAllElements();
				target.floodFill((short) (Game.instance.map.cellFlags.length * 2), (byte) 3, target.tileX, target.tileY);
				// When flag slot 4 of the destination cell is positive after the fill, the
				// character walks there with moveTo. Otherwise it is placed there with setTile and
				// the view is redrawn at that tile.
				if (Game.instance.map.cellFlags[this.tileY][this.tileX][4] > 0) {
					target.moveTo(this.tileX, this.tileY);
				} else {
					target.setTile(this.tileX, this.tileY);
					Game.instance.renderAndWait(this.tileX, this.tileY);
				}
				// Clears the flags again so that this search leaves no marks for later ones.
				Game.instance.map.clearFlags();
			}
			else if(this.type == 1){
			    // Kind 1 always places the character directly, with no path search.
			    target.setTile(this.tileX, this.tileY);
			    Game.instance.renderAndWait(this.tileX, this.tileY);
			}
			else if(this.type == 2){
			 		// Kinds 2 and 3 animate a 3-frame vehicle sprite taking the target to the
			 		// tile; any other kind does nothing.
			 		UiPainter.animateAction(target, GameUtil.createSprite("/images/system/ambulance.png",3,1), this.tileX, this.tileY);
			}
			else if(this.type == 3){
		 		UiPainter.animateAction(target, GameUtil.createSprite("/images/system/police_wagon.png",3,1), this.tileX, this.tileY);
			}
		}
	}

	//$ 移動位置效果
	private static final class ForceMoveEffect {
		//$ 移動方向
		public byte mode;
		//$ 步數
		public byte steps;

		ForceMoveEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.mode = src.readByte();
				this.steps = src.readByte();
			} catch (IOException ex) {
				                            ex.printStackTrace();
			}
		}

		/**
		 * Mode 0 and mode 1 call walk with the same step count and a false or true flag; other
		 * modes leave the target unmoved.
		 */
		public final void apply(final NpcCharacter target) {
			if (this.mode == 0)
				target.walk(this.steps, false);
			else if (this.mode == 1)
				target.walk(this.steps, true);
		}
	}

	//$ 當前狀態效果
	private static final class StateEffect {
		//$ 當前狀態
		public byte kind;
		//$ 停留回合
		public byte cooldownDelta;

		StateEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.kind = src.readByte();
				this.cooldownDelta = src.readByte();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * kind replaces holdKind outright, but cooldownDelta is added, so a negative byte shortens
		 * cooldown.
		 */
		public final void apply(NpcCharacter target) {
			target.holdKind = this.kind;
			target.cooldown += this.cooldownDelta;
		}
	}

	//$ 地產等級效果
	private static final class LevelEffect {
		//$ 設定/增加/減少
		//? 0: 增加
		//? 1: 扣減
		public byte mode;
		//$ 數值
		public int amount;
		//$ 目標
		//? 0: 全部
		//? 1: 隨機
		//? 2: 機率
		public byte target;
		//$ 目標數量或機率
		public byte count;

		LevelEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.mode = src.readByte();
				this.amount = src.readInt();
				this.target = src.readByte();
				this.count = src.readByte();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Target rule 0 works on the character's own cells vector. Rule 1 works on a copy trimmed
		 * at random, and rule 2 keeps each cell when GameUtil.randomInt(100) is below count. An
		 * unknown rule leaves the list empty.
		 */
		public final void apply(final NpcCharacter target) {
			Vector targets = new Vector();
			switch (this.target) {
			case 0:
				targets = target.cells;
				break;
			case 1:
				for (int i = 0; i < target.cells.size(); i++)
					targets.addElement(target.cells.elementAt(i));
				// The size check skips trimming for an owner with no cells. For example, 5 cells
				// with count 2 lose three random entries, and a count at or above the size removes
				// none.
				if (targets.size() > 0)
					while (targets.size() > this.count)
						targets.removeElementAt(GameUtil.randomInt(targets.size()));
				break;
			case 2:
				for (int i = 0; i < target.cells.size(); i++) {
					if (GameUtil.randomInt(100) < this.count)
						targets.addElement(target.cells.elementAt(i));
				}
				break;
			}
			for (int i = 0; i < targets.size(); i++) {
				final Property next = (Property) targets.elementAt(i);
				// Mode 0 raises the level; every other mode value lowers it.
				if (this.mode == 0)
					next.addLevel(this.amount);
				else
					next.reduceLevel(this.amount);
			}
		}
	}

	//$ 地皮升級/拆除效果
	private static final class CostEffect {
		//$ 設定/增加/減少
		//? 0: 升級
		//? 1: 扣減
		public byte mode;
		//$ 數值
		public byte amount;
		//$ 目標
		//? 0: 全部
		//? 1: 隨機
		//? 2: 機率
		public byte target;
		//$ 目標數量或機率
		public byte count;

		CostEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.mode = src.readByte();
				this.amount = src.readByte();
				this.target = src.readByte();
				this.count = src.readByte();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Same selection and raise/lower rule as LevelEffect; only the amount is a single byte
		 * here.
		 */
		public final void apply(final NpcCharacter target) {
			Vector targets = new Vector();
			switch (this.target) {
			case 0:
				targets = target.cells;
				break;
			case 1:
				for (int i = 0; i < target.cells.size(); i++)
					targets.addElement(target.cells.elementAt(i));
				if (targets.size() > 0)
					while (targets.size() > this.count)
						targets.removeElementAt(GameUtil.randomInt(targets.size()));
				break;
			case 2:
				for (int i = 0; i < target.cells.size(); i++) {
					if (GameUtil.randomInt(100) < this.count)
						targets.addElement(target.cells.elementAt(i));
				}
				break;
			}
			for (int i = 0; i < targets.size(); i++) {
				final Property next = (Property) targets.elementAt(i);
				if (this.mode == 0)
					next.addLevel(this.amount);
				else
					next.reduceLevel(this.amount);
			}
		}
	}

	//$ 隨機亂走效果
	private static final class RandomWalkEffect {
		//$ 回合數
		public byte steps;

		RandomWalkEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.steps = src.readByte();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Adds the byte to turnState rather than replacing it, then shows a message with the name
		 * and the number of turns.
		 */
		public final void apply(NpcCharacter target) {
			target.turnState += this.steps;
			final StringBuffer buffer = new StringBuffer();
			buffer.append(target.name + "隨機亂走" + this.steps + "回合");
			Game.instance.dialog.showTextWithFace(buffer.toString(), "face02.png");
		}
	}

	//$ 體力
	private static final class StrengthEffect {
		//$ 設定/增加/減少
		//? 0: 設定
		//? 1: 增加
		//? 2: 減少
		public byte mode;
		//$ 提示目標
		//? 0: 自己
		//? 1: 全部敵對
		public byte target;
		//$ 體力更新量
		public int amount;

		StrengthEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.mode = src.readByte();
				this.target = src.readByte();
				this.amount = src.readInt();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Target rule 1 scales the amount by the number of other players. With 4 players and
		 * amount 10, strength changes by 30, and that scaled figure is the one shown.
		 */
		public final void apply(final NpcCharacter target) {
			int amount = this.amount;
			final StringBuffer buffer = new StringBuffer();
			// The text is built as a template holding 'n' and '$'; showFormatted receives it with
			// target.name and the amount as text.
			buffer.append('n');
			buffer.append("體力");

			if (this.target == 1) {
				amount *= Game.instance.players.size() - 1;
			}

			switch (this.mode) {
			case 0: // 設定
				buffer.append("設定");
				// Setting is not clamped to maxStrength, unlike adding.
				target.strength = amount;
				break;
			case 1: // 增加
				buffer.append("增加");
				target.strength += amount;
				if (target.strength > target.maxStrength)
					target.strength = target.maxStrength;
				break;
			case 2: // 減少
				buffer.append("減少");
				// Subtraction is floored at 0; the dialog still reports the full amount, not the
				// change actually made.
				target.strength -= amount;
				if (target.strength < 0)
					target.strength = 0;
				break;
			}

			buffer.append('$');
			buffer.append("點。");
			Game.instance.renderAndWait(target.tileX, target.tileY);
			Game.instance.waitFrame();
			Game.instance.dialog.showFormatted(target.name, null, String.valueOf(amount), buffer.toString(), "face02.png");
		}
	}
	
	//添加或刪除道具
	private static final class ItemEffect {
		//$ 模式
		//? 0: 獲得
		//? 1: 遺失
		public byte mode;
		//$ 新增的道具種類
		public byte itemId;
		//$ 目標數量
		public byte count;

		ItemEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.mode = src.readByte();
				this.itemId = src.readByte(); // add item
				this.count = src.readByte();  // add item count
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * The inventory changes only for non-computer targets, through the shared
		 * Game.instance.itemCards, and setCards refreshes the cards. Computer targets still get
		 * the dialog.
		 */
		public final void apply(final NpcCharacter target) {
			final StringBuffer buffer = new StringBuffer();
			buffer.append('n');

			// add or lose item
			switch (this.mode) {
			case 0: // 獲得
				buffer.append("獲得");
				if (!target.computer) {
					Action.addItem(new byte[]{this.itemId, this.count});
					Action.setCards(Game.instance.itemCards);
				}
				break;
			case 1: // 遺失
				buffer.append("遺失");
				if (!target.computer) {
					Game.consumeItem(new byte[]{this.itemId, this.count});
					Action.setCards(Game.instance.itemCards);
				}
				break;
			}

			// show dialog
			buffer.append("道具 ");
			// itemId indexes Action.names directly, so it must be a valid index there.
			buffer.append(Action.names[this.itemId]);
			buffer.append(this.count + "張");

			Game.instance.renderAndWait(target.tileX, target.tileY);
			Game.instance.waitFrame();
			Game.instance.dialog.showFormatted(target.name, null, String.valueOf(this.count), buffer.toString(), "face02.png");
		}
	}
	//$ 方向改變效果
	private static final class DirectionEffect {
		//$ 方向
		//? 4: 反方向
		public byte direction;

		DirectionEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.direction = src.readByte();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Direction 4 reverses the current facing by swapping 0 with 3 and 1 with 2; any other
		 * stored value is applied as given.
		 */
		public final void apply(final NpcCharacter target) {
			if (this.direction != 4) {
				target.setDirection(this.direction);
			} else {
				switch (target.direction) {
				case 0:
					target.setDirection((byte) 3); 
					break;
				case 1:
					target.setDirection((byte) 2); 
					break;
				case 2:
					target.setDirection((byte) 1); 			
					break;
				case 3:
					target.setDirection((byte) 0); 				
					break;
				}				
			}
			// The half-second pause runs for every direction change, reversed or not.
			GameUtil.sleepMillis(500);
		}
	}

	//$ 現金效果
	private static final class MoneyEffect {
		//$ 設定/增加/減少
		//? 0: 設定
		//? 1: 增加
		//? 2: 減少
		public byte mode;
		//$ 提示目標
		//? 0: 自己
		//? 1: 全部敵對
		public byte target;
		//$ 現金更新量
		public int amount;
		//$ 顯示提示對話框
		public boolean showDialog;

		MoneyEffect(final DataInputStream src) {
			this.load(src);
		}

		private void load(final DataInputStream src) {
			try {
				this.mode = src.readByte();
				this.target = src.readByte();
				this.amount = src.readInt();
				this.showDialog = src.readBoolean();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Target rule 1 scales the amount by the other players' count, as in StrengthEffect.
		 * Adding has no upper limit, while subtracting floors money at 0.
		 */
		public final void apply(final NpcCharacter target) {
			int amount = this.amount;
			final StringBuffer buffer = new StringBuffer();
			// The message words come from StringPool keys; the '$' marker and the amount text go
			// to showFormatted.
			buffer.append(StringPool.lookup("Money"));
			if (this.target == 1) {
				amount *= Game.instance.players.size() - 1;
			}
			switch (this.mode) {
			case 0: // 設定
				buffer.append(StringPool.lookup("Set"));
				target.money = amount;
				break;
			case 1: // 增加
				buffer.append(StringPool.lookup("Add"));
				target.money += amount;
				break;
			case 2: // 減少
				buffer.append(StringPool.lookup("Del"));
				target.money -= amount;
				if (target.money <= 0)
					target.money = 0;
				break;
			}
			buffer.append('$');
			String dollar =StringPool.lookup("Dollar");
			buffer.append(dollar+"。");
			// The money change happens even when the dialog is turned off; only the redraw and the
			// message are skipped.
			if (this.showDialog) {
				Game.instance.renderAndWait(target.tileX, target.tileY);
				Game.instance.waitFrame();
				Game.instance.dialog.showFormatted(target.name, null, String.valueOf(amount), buffer.toString(), "");
			}
		}
	}
}
