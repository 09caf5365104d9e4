/*
 * A board cell read from level data that players can own and build on. Its state picks the
 * building kind and its level (0 to 3) picks the image, the upgrade cost and the toll. Ownership
 * is not stored here: it is found by scanning every player's cell list, and the toll and upgrade
 * methods rely on that lookup. computeRent branches first on the map tile type and then on state
 * to work out what a visitor pays, showing dialogs along the way and running a dice-guess game for
 * state 3. readState loads the fixed layout fields, writeState saves only the changeable ones, and
 * the direction, distance and neighbor methods relate cells on the grid.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Property extends Entity {
    public String name;
    public byte[] layerTiles;
    public byte flag;
    /**
     * The default is replaced by the value that readState reads.
     */
    public byte thingIndex = -1;
    public int money;
    public int strengthCost;
    public byte roadDirection;
    public byte area;
    public byte height;
    public byte linkState;
    /**
     * Stays null when the stored pair count is zero or negative.
     */
    public byte[][] linkedCells;
    public byte teleportX;
    public byte teleportY;
    /**
     * -2 is the default and is never set by readState. -1 is unbuilt land (the empty image,
     * isUnowned). 0 to 6 are building kinds, with 4 to 6 sharing images with 0 to 2.
     */
    public byte state = -2;
    public byte level = 0;
    public byte x;
    public byte y;
    public byte thingFrame = 0;
    public Property linkedProperty;
    public byte placedCard = -1;
    /**
     * A single list that getNeighbors reuses and refills on every call.
     */
    public Vector neighbors;
    public static Image emptyImage;
    public static Image shopLevel1Image;
    public static Image shopLevel2Image;
    public static Image shopLevel3Image;
    public static Image parkLevel1Image;
    public static Image parkLevel2Image;
    public static Image parkLevel3Image;
    public static Image theaterLevel1Image;
    public static Image theaterLevel2Image;
    public static Image theaterLevel3Image;
    public static Image glassHouseImage;

    static {
        // Every building image is loaded once, when the class is first used, and imageFor picks
        // among them by state and level.
        emptyImage = GameUtil.loadImage("/images/build/empty.png");
        shopLevel1Image = GameUtil.loadImage("/images/build/house1.png");
        shopLevel2Image = GameUtil.loadImage("/images/build/house2.png");
        shopLevel3Image = GameUtil.loadImage("/images/build/house3.png");
        parkLevel1Image = GameUtil.loadImage("/images/build/office1.png");
        parkLevel2Image = GameUtil.loadImage("/images/build/office2.png");
        parkLevel3Image = GameUtil.loadImage("/images/build/office3.png");
        theaterLevel1Image = GameUtil.loadImage("/images/build/tourism1.png");
        theaterLevel2Image = GameUtil.loadImage("/images/build/tourism2.png");
        theaterLevel3Image = GameUtil.loadImage("/images/build/tourism3.png");
        glassHouseImage = GameUtil.loadImage("/images/build/gamble1.png");
    }

    /**
     * The record is read at once. dataSize fixes how many layer bytes readFully consumes, so it
     * must match the stream layout, or every later field is misread.
     */
    public Property(byte posX, byte posY, int dataSize, DataInputStream inputStream) {
        this.x = posX;
        this.y = posY;
        layerTiles = new byte[dataSize];
        readState(inputStream);
    }

    /**
     * This field order is the record format: a UTF name, the layer bytes, four values (flag,
     * thingIndex, then two ints), three bytes, a pair count followed by two bytes per pair, then
     * two teleport bytes. On an IOException the trace is printed and the remaining fields keep
     * their defaults.
     */
    private void readState(DataInputStream inputStream) {
        try {
            name = inputStream.readUTF();
            inputStream.readFully(layerTiles);
            flag = inputStream.readByte();
            thingIndex = inputStream.readByte();
            money = inputStream.readInt();
            strengthCost = inputStream.readInt();
            roadDirection = inputStream.readByte();
            area = inputStream.readByte();
            height = inputStream.readByte();
            byte pairCount;
            if ((pairCount = inputStream.readByte()) > 0) {
                linkedCells = new byte[pairCount][2];

                for (int index = 0; index < linkedCells.length; ++index) {
                    inputStream.readFully(linkedCells[index]);
                }
            }

            teleportX = inputStream.readByte();
            teleportY = inputStream.readByte();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Writes two bytes, two ints and three bytes in this order, and any reader must follow it.
     * This is a different layout from the one readState consumes.
     */
    public final void writeState(DataOutputStream outputStream) {
        try {
            outputStream.writeByte(x);
            outputStream.writeByte(y);
            outputStream.writeInt(money);
            outputStream.writeInt(strengthCost);
            outputStream.writeByte(state);
            outputStream.writeByte(level);
            outputStream.writeByte(area);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public final boolean isUsable() {
        // True only for the six upgradable kinds (state 3 excluded) at level 2 or below, so one
        // more level still fits under the cap of 3.
        return (state == 0 || state == 1 || state == 2 || state == 4 || state == 5 || state == 6) && level <= 2;
    }

    public final boolean isUnowned() {
        return state == -1;
    }

    /**
     * Other states are left unchanged. Level is clamped at 3, so level 2 plus 2 gives 3.
     */
    public final void addLevel(int amount) {
        if (state == 0 || state == 1 || state == 2 || state == 4 || state == 5 || state == 6) {
            level += amount;
            if (level >= 3) {
                level = 3;
            }
        }

    }

    /**
     * Reaching level 0 or below turns the cell back into unbuilt land (state -1). Level keeps the
     * reduced value, so level 1 minus 2 leaves -1.
     */
    public final void reduceLevel(int amount) {
        if (state == 0 || state == 1 || state == 2 || state == 4 || state == 5 || state == 6) {
            level -= amount;
            if (level <= 0) {
                state = -1;
            }
        }

    }

    public final void addMoney(int amount) {
        // Cells in state -2 never change value. Other cells flash on the map and announce the
        // increase.
        if (state != -2) {
            money += amount;
            Game.instance.map.flashCell(x, y);
            Game.instance.dialog.showFormatted(null, name, String.valueOf(amount), "m地價上漲$金幣！", "face02.png");
        }

    }

    public final void payMoney(int amount) {
        if (state != -2) {
            money -= amount;
            Game.instance.map.flashCell(x, y);
            Game.instance.dialog.showFormatted(null, name, String.valueOf(amount), "m地價下跌$金幣！", "face02.png");
            // Clamping happens after the message, so the message shows the requested amount even
            // when money bottoms out at 0.
            if (money < 0) {
                money = 0;
            }
        }

    }

    /**
     * Returns null for state -2, for states above 6, and for an upgradable kind at a level outside
     * 1 to 3, since no case matches.
     */
    private static Image imageFor(int state, int level) {
        Image rendered = null;
        if (state == -1) {
            rendered = emptyImage;
        } else if (state == 0 || state == 4) {
            switch (level) {
                case 1:
                    rendered = shopLevel1Image;
                    break;
                case 2:
                    rendered = shopLevel2Image;
                    break;
                case 3:
                    rendered = shopLevel3Image;
            }
        } else if (state == 1 || state == 5) {
            switch (level) {
                case 1:
                    rendered = parkLevel1Image;
                    break;
                case 2:
                    rendered = parkLevel2Image;
                    break;
                case 3:
                    rendered = parkLevel3Image;
            }
        } else if (state == 2 || state == 6) {
            switch (level) {
                case 1:
                    rendered = theaterLevel1Image;
                    break;
                case 2:
                    rendered = theaterLevel2Image;
                    break;
                case 3:
                    rendered = theaterLevel3Image;
            }
        } else if (state == 3) {
            rendered = glassHouseImage;
        }

        return rendered;
    }

    public final Image currentImage() {
        return imageFor(state, level);
    }

    /**
     * A linear scan over every player's cell list, using equals. It returns null when no player
     * holds this cell.
     */
    public final NpcCharacter findOwner() {
        for (int index = 0; index < Game.instance.players.size(); ++index) {
            NpcCharacter candidate = (NpcCharacter) Game.instance.players.elementAt(index);
            for (int cellIndex = 0; cellIndex < candidate.cells.size(); ++cellIndex) {
                if (candidate.cells.elementAt(cellIndex).equals(this)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * The toll comes from the map tile type. Type 2 uses this cell's state. Type 3 charges a fixed
     * 500 plus one turn of cooldown. Type 4 charges 500 times a dice total. Type 8 charges 500 per
     * same-kind cell the owner holds. Type 9 is priced by season. Any other type charges a tenth
     * of money. States 4 to 6 give a result based on strengthCost rather than money.
     */
    public final int computeRent(NpcCharacter character) {
        EventSprite tile = Game.instance.map.tileAt(x, y);
        int rent = 0;
        NpcCharacter owner2;
        int shopCount;
        int randomValue;
        Sprite diceSprite;
        int targetRoll;
        int extraDuration;
        switch (tile.type) {
            case 2:
                switch (state) {
                    case -1:
                        // countSameArea and countSameKind dereference findOwner's result, so these
                        // branches need the cell to have an owner.
                        if ((shopCount = countSameArea()) > 1) {
                            Game.instance.dialog.showText("有" + shopCount + "個地產在同區域，金幣X" + shopCount + "倍。");
                        }

                        // For example, money 3000 with 2 same-area cells gives 3000 * 2 / 10 =
                        // 600.
                        rent = money * shopCount / 10;
                        break;
                    case 0:
                        if ((shopCount = countSameKind()) > 1) {
                            Game.instance.dialog.showText("有" + shopCount + "間彩虹屋，金幣X" + shopCount + "倍。");
                        }

                        // The division happens before the count multiplier. For example, money
                        // 2000 at level 2 with 3 same-kind cells gives 2000 * 30 / 100 * 3 = 1800.
                        rent = money * (15 * level) / 100 * shopCount;
                        break;
                    case 1:
                        if ((shopCount = countSameArea()) > 1) {
                            Game.instance.dialog.showText("有" + shopCount + "個地產在同區域，金幣X" + shopCount + "倍。");
                        }

                        rent = money * (40 * level) / 100 * shopCount;
                        break;
                    case 2:
                        if ((shopCount = countSameArea()) > 1) {
                            Game.instance.dialog.showText("有" + shopCount + "個地產在同區域，金幣X" + shopCount + "倍。");
                        }

                        Game.instance.dialog.showTextWithFace("甜點屋休息" + level + "天。", "face02.png");
                        // The visitor's cooldown grows by the building level, as well as the money
                        // toll.
                        character.cooldown += level;
                        rent = money * (20 * level) / 100 * shopCount;
                        break;
                    case 3:
                        // The owner is looked up and dereferenced for its name, so this branch
                        // needs an owner.
                        owner2 = findOwner();
                        Game.instance.dialog.showFormatted(owner2.name, null, null, "n的玻璃屋商店，現在跟地主玩猜骰子遊戲，猜對了就不用付金幣囉。", "face02.png");
                        Game.instance.dialog.showTextWithFace("骰子1~6，請猜一個吧！", "face02.png");
                        targetRoll = 0;
                        // A human picks a guess through Game. A computer gets a random guess from
                        // 1 to 6, which is drawn on the dice selector and held for one second.
                        if (!character.computer) {
                            targetRoll = Game.instance.selectDiceRoll();
                        } else {
                            targetRoll = GameUtil.randomInt(6);
                            ++targetRoll;
                            diceSprite = GameUtil.createSprite("/images/system/selectdice.png", 6, 2);
                            Game.instance.drawDiceSelector(diceSprite, targetRoll - 1);
                            Game.instance.flush();
                            GameUtil.sleepMillis(1000);
                        }

                        randomValue = GameUtil.randomInt(6);
                        Game.instance.showSingleDice(randomValue);
                        // The roll has one added before the comparison, which puts it in the same
                        // 1 to 6 range as the guess.
                        if (targetRoll == randomValue + 1) {
                            Game.instance.dialog.showFormatted(character.name, null, null, "n真厲害，猜對啦，過路費全免！", "face02smile.png");
                            rent = 0;
                        } else {
                            Game.instance.dialog.showFormatted(character.name, null, null, "n，猜錯囉，乖乖付金幣吧！", "face02woops.png");
                            // A wrong guess costs 80 percent of money, so 5000 becomes 4000.
                            rent = money * 80 / 100;
                        }
                        break;
                    case 4:
                        if ((shopCount = countSameKind()) > 1) {
                            Game.instance.dialog.showText("有" + shopCount + "朵花，扣體力值X" + shopCount + "倍。");
                        }

                        // The factor is 1 here, 3 for state 5 and 2 for state 6. For example,
                        // strengthCost 30 at level 2 with one cell and factor 3 gives 30 * 6 * 1 *
                        // 2 / 3 = 120.
                        extraDuration = 1;
                        rent = strengthCost * (extraDuration * level) * shopCount * 2 / 3;
                        break;
                    case 5:
                        if ((shopCount = countSameArea()) > 1) {
                            Game.instance.dialog.showText("有" + shopCount + "個燈同區域，扣體力值X" + shopCount + "倍。");
                        }

                        extraDuration = 3;
                        rent = strengthCost * (extraDuration * level) * shopCount * 2 / 3;
                        break;
                    case 6:
                        if ((shopCount = countSameArea()) > 1) {
                            Game.instance.dialog.showText("有" + shopCount + "個貝殼同區域，扣體力值X" + shopCount + "倍。");
                        }

                        extraDuration = 2;
                        Game.instance.dialog.showTextWithFace("停留" + level + "天。", "face02.png");
                        // As in state 2, the visitor's cooldown grows by the level.
                        character.cooldown += level;
                        rent = strengthCost * (extraDuration * level) * shopCount * 2 / 3;
                        break;
                    default:
                        rent = money / 10;
                }
                break;
            case 3:
                rent = 500;
                character.cooldown += 1;
                Game.instance.dialog.showTextWithFace("停留一天。", "face02.png");
                break;
            case 4:
                Game.instance.dialog.showText("過路費為點數＊500，快擲骰子決定要付的金額吧。");
                int rolledValue = Game.instance.rollDice(2, true);
                Game.instance.dialog.showText("擲出的點數為" + rolledValue + "。");
                // For example, a returned total of 7 gives a toll of 3500.
                rent = 500 * rolledValue;
                break;
            case 8:
                if ((shopCount = countSameKind()) > 1) {
                    Game.instance.dialog.showText("有" + shopCount + "個車站， 過路費500*" + shopCount + "倍。");
                }

                // For example, 3 same-kind cells give 1500.
                rent = 500 * shopCount;
                break;
            case 9:
                if (Game.instance.season == 0 || Game.instance.season == 1) {
                    Game.instance.dialog.showTextWithFace("旺季機票價錢加倍。", "face02.png");
                }

                // Seasons 0 and 1 cost 2000 and seasons 2 and 3 cost 1000. Any other season falls
                // back to a tenth of money.
                switch (Game.instance.season) {
                    case 0:
                        rent = 2000;
                        break;
                    case 1:
                        rent = 2000;
                        break;
                    case 2:
                        rent = 1000;
                        break;
                    case 3:
                        rent = 1000;
                        break;
                    default:
                        rent = money / 10;
                }
                break;
            default:
                rent = money / 10;
        }

        return rent;
    }

    /**
     * Counts the owner's cells whose area matches this one. This cell is in that list, so the
     * count is at least 1 and a toll multiplier built from it never becomes zero.
     */
    private int countSameArea() {
        NpcCharacter owner = findOwner();
        int count = 0;

        for (int index = 0; index < owner.cells.size(); ++index) {
            Property property = (Property) owner.cells.elementAt(index);
            if (area == property.area) {
                ++count;
            }
        }

        return count;
    }

    private int countSameKind() {
        NpcCharacter owner = findOwner();
        int count = 0;

        for (int index = 0; index < owner.cells.size(); ++index) {
            Property property = (Property) owner.cells.elementAt(index);
            // A cell in state -2 compares map tile types, while other cells compare states. Either
            // way this cell matches itself, so the count is at least 1.
            if (state == -2) {
                EventSprite tileProperty = Game.instance.map.tileAt(property.x, property.y);
                EventSprite ownerTile = Game.instance.map.tileAt(x, y);
                if (tileProperty.type == ownerTile.type) {
                    ++count;
                }
            } else if (state == property.state) {
                ++count;
            }
        }

        return count;
    }

    public final int upgradeCost() {
        return costForState(state);
    }

    /**
     * Returns the price of the next level from the kind's table, for example state 1 at level 1
     * gives costTypeTwo(2) = 1800. State 3 costs 0. Unknown states give -1, and so does level 3,
     * because no table has a level 4 entry.
     */
    public final int costForState(int state) {
        switch (state) {
            case 0:
                return costTypeOne(level + 1);
            case 1:
                return costTypeTwo(level + 1);
            case 2:
                return costTypeThree(level + 1);
            case 3:
                return 0;
            case 4:
                return costTypeFour(level + 1);
            case 5:
                return costTypeFive(level + 1);
            case 6:
                return costTypeSix(level + 1);
            default:
                return -1;
        }
    }

    /**
     * Each cost table charges nothing for level 1 and one shared price for levels 2 and 3. Any
     * other level returns -1.
     */
    public static int costTypeOne(int level) {
        switch (level) {
            case 1:
                return 0;
            case 2:
                return 1200;
            case 3:
                return 1200;
            default:
                return -1;
        }
    }

    public static int costTypeTwo(int level) {
        switch (level) {
            case 1:
                return 0;
            case 2:
                return 1800;
            case 3:
                return 1800;
            default:
                return -1;
        }
    }

    public static int costTypeThree(int level) {
        switch (level) {
            case 1:
                return 0;
            case 2:
                return 1500;
            case 3:
                return 1500;
            default:
                return -1;
        }
    }

    public static int costTypeFour(int level) {
        switch (level) {
            case 1:
                return 0;
            case 2:
                return 1500;
            case 3:
                return 1500;
            default:
                return -1;
        }
    }

    public static int costTypeFive(int level) {
        switch (level) {
            case 1:
                return 0;
            case 2:
                return 1500;
            case 3:
                return 1500;
            default:
                return -1;
        }
    }

    public static int costTypeSix(int level) {
        switch (level) {
            case 1:
                return 0;
            case 2:
                return 1500;
            case 3:
                return 1500;
            default:
                return -1;
        }
    }

    /**
     * Shows smoke over the cell. When the new level is above 1, the previous level's image is
     * first repainted row by row from the top, and then the new image from its bottom row upward,
     * with 30 ms per frame and a final 500 ms pause.
     */
    public final void playBuildAnimation(int newState, int newLevel) {
        Sprite effectSprite = GameUtil.createSprite("/images/system/smoke.png", 3, 1);
        Image currentImage = imageFor(newState, newLevel);
        int posX = MapRenderer.isoX(x, y) + Game.cameraX;
        int posY = Game.instance.map.isoY(x, y) + Game.cameraY;
        int index = 0;
        boolean reveal = true;
        effectSprite.setPosition(posX, posY - 5);
        if (newLevel > 1) {
            Image previousImage = imageFor(newState, newLevel - 1);
            // The image is centred on the tile horizontally and its bottom edge is aligned with
            // the tile's. For example, an image 8 pixels wider than the tile starts 4 pixels to
            // the left of it.
            int startX = posX - (previousImage.getWidth() - MapRenderer.TILE_WIDTH) / 2;
            int startY = posY - (previousImage.getHeight() - MapRenderer.TILE_HEIGHT);

            for (int row = 0; row < previousImage.getHeight(); ++row) {
                Game.instance.map.paintWithOverlay(previousImage, x, y, row, index, startY);
                effectSprite.paint(Game.instance.graphics);
                effectSprite.nextFrame();
                // index takes startX before startX flips by one, so from the second frame on the
                // drawn offset alternates between two neighboring values and the image jitters by
                // one pixel.
                index = startX;
                if (reveal) {
                    ++startX;
                } else {
                    --startX;
                }

                Game.instance.flush();
                GameUtil.sleepMillis(30);
                reveal = !reveal;
            }
        }

        // index carries over from the first loop, so the new image continues the same jitter.
        int startX = posX - (currentImage.getWidth() - MapRenderer.TILE_WIDTH) / 2;
        int startY = posY - (currentImage.getHeight() - MapRenderer.TILE_HEIGHT);

        for (int row = currentImage.getHeight() - 1; row >= 0; --row) {
            Game.instance.map.paintWithOverlay(currentImage, x, y, row, index, startY);
            effectSprite.paint(Game.instance.graphics);
            effectSprite.nextFrame();
            index = startX;
            if (reveal) {
                ++startX;
            } else {
                --startX;
            }

            Game.instance.flush();
            GameUtil.sleepMillis(30);
            reveal = !reveal;
        }

        // A last paint at row 0 with the final offset leaves the finished building in place.
        Game.instance.map.paintWithOverlay(currentImage, x, y, 0, index, startY);
        Game.instance.flush();
        GameUtil.sleepMillis(500);
    }

    public final void showOwnerStatus() {
        NpcCharacter owner = findOwner();
        if (owner != null) {
            Game.instance.dialog.showFormatted(owner.name, name, null, "m，這裡是n的地盤喔！", "face02.png");
        } else {
            Game.instance.dialog.showFormatted(null, name, null, "m目前沒有地主喔！", "face02.png");
        }

    }

    /**
     * Returns null for any state outside 0 to 6.
     */
    public static String getZoneDescription(int state) {
        String description = null;
        switch (state) {
            case 0:
                description = "收比較少的金幣，全部的地圖連鎖收費喔。";
                break;
            case 1:
                description = "收比較多的金幣，同路段房屋就會連鎖收費喔。(但是不包含路段中的彩虹屋)";
                break;
            case 2:
                description = "收少量的金幣，還會停留1~3回合喔，採同路段連鎖收費喔。(但是不包含區段中的彩虹屋)";
                break;
            case 3:
                description = "經過的客人需與主人賭骰子，猜對了就可免付金幣喔，但是猜錯了救要賠給主人超多的金幣。(玻璃屋不能升級喔)";
                break;
            case 4:
                description = "扣比較少的體力值，全部的全地圖連鎖加成喔。";
                break;
            case 5:
                description = "扣比較多的體力值，同路段房屋就會連鎖扣取體力值喔。(但是不包含路段中的食人花)";
                break;
            case 6:
                description = "扣少量體力值，還會停留1~3回合喔，採路段連鎖加成喔。(但是不包含路段中的食人花)";
        }

        return description;
    }

    /**
     * An x difference wins over a y difference. The result is 3 when the other cell has a smaller
     * x, 0 when it has a larger x, 1 for a smaller y and 2 for a larger y, and 0 for the same
     * cell. For example, other at (x - 1, y + 5) gives 3.
     */
    public final int directionTo(Property other) {
        int x1 = x - other.x;
        int y1 = y - other.y;
        int direction = 0;
        if (x1 > 0) {
            direction = 3;
        } else if (x1 < 0) {
            direction = 0;
        } else if (y1 > 0) {
            direction = 1;
        } else if (y1 < 0) {
            direction = 2;
        }

        return direction;
    }

    /**
     * Both distance methods cast to Property, so any other Entity type throws ClassCastException.
     * For example, (2,3) to (5,1) gives 3 + 2 = 5.
     */
    public final int distanceTo(Entity other) {
        Property targetProperty = (Property) other;
        return Math.abs(targetProperty.x - x) + Math.abs(targetProperty.y - y);
    }

    public final int manhattanDistance(Entity other) {
        Property targetProperty = (Property) other;
        return Math.abs(targetProperty.x - x) + Math.abs(targetProperty.y - y);
    }

    /**
     * Each call clears and refills the shared list, so a Vector returned earlier changes with the
     * next call. Walkable cells are added in the order +x, -x, +y, -y.
     */
    public final Vector getNeighbors() {
        if (this.neighbors == null) {
            neighbors = new Vector();
        }
        neighbors.removeAllElements();

        if (Game.instance.map.isWalkable(x + 1, y)) {
            neighbors.addElement(Game.instance.map.cellAt(x + 1, y));
        }

        if (Game.instance.map.isWalkable(x - 1, y)) {
            neighbors.addElement(Game.instance.map.cellAt(x - 1, y));
        }

        if (Game.instance.map.isWalkable(x, y + 1)) {
            neighbors.addElement(Game.instance.map.cellAt(x, y + 1));
        }

        if (Game.instance.map.isWalkable(x, y - 1)) {
            neighbors.addElement(Game.instance.map.cellAt(x, y - 1));
        }

        return neighbors;
    }
}
