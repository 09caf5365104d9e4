/*
 * Loads an isometric map from resources and draws it each frame with its tiles, building images,
 * placed things and units. The constructor reads the map file first, because its styleId picks the
 * tile-style file and its mapSize sizes cellFlags. It then links cells to each other, which needs
 * both cells and tiles loaded. Painting walks x downward and y upward, so cells lower on screen
 * are drawn after, and over, the ones above them, and then steps the tile animation. flashCell and
 * setHighlight toggle cursorVisible once per waited frame, and paintCell reads that flag to blink
 * the cursor sprite.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapRenderer {
  /**
   * Pixel sizes of a tile footprint, the per-layer height step and the isometric steps used by
   * isoX and isoY.
   */
  public static byte TILE_WIDTH = 60;
  public static byte TILE_HEIGHT = 28;
  public static byte TILE_DEPTH = 38;
  public static byte LAYER_GAP = 10;
  public static byte ISO_X = 32;
  public static byte ISO_Y = 16;
  public static byte NPC_GAP = 2;
  public String mapName;
  public byte mapSize;
  public byte layerCount;
  public byte styleId;
  /**
   * Indexed by the tile ids stored in each cell's layerTiles. Slot 0 stays null, and ids of 0 or
   * less mean no tile.
   */
  public EventSprite[] tileLayers;
  /**
   * Row-major grid of mapSize*mapSize cells, where the index is y*mapSize + x.
   */
  public Property[] cells;
  /**
   * Per-cell scratch values indexed [x][y][slot]; clearFlags resets slots 0 to 4 to -1.
   */
  public short[][][] cellFlags;
  /**
   * One colour per horizontal background band, read from the map file or rebuilt by setGradient.
   */
  public int[] palette = new int[32];
  public String musicName = "";
  public Graphics graphics;
  public Game game;
  public MapThing[] mapThings;
  public SkillIcon[] thingPainters;
  public byte startX;
  public byte startY;
  public byte startDirection;
  public int startMoney;
  public EventScript[] triggers;
  public byte animTick;
  public int layerWidth, layerHeight;
  /**
   * Culling bounds for a cell's draw origin: up to two tiles left of or above the screen, and up
   * to one tile past its right or bottom edge.
   */
  public int minX = -TILE_WIDTH * 2, minY = -TILE_HEIGHT * 2,
      maxX = Display2.screenWidth + TILE_WIDTH, maxY = Display2.screenHeight + TILE_HEIGHT;
  /**
   * Cell index to blink in paintCell; -1 means none.
   */
  public int selectedCell = -1;
  public Vector highlightUnits;

  /**
   * highlightArea takes precedence over highlightFlag in paintCell; -1 disables each.
   */
  public int highlightArea = -1;
  public int highlightFlag;

  // 애니메이션을 위한 하이라이트 셀관련
  public Sprite cursorSprite = GameUtil.createSprite("/images/map/tilew.png", 1, 1);
  /**
   * Blink phase shared by flashCell, setHighlight and paintCell.
   */
  public boolean cursorVisible = false;

  public MapRenderer(String pmapName, Game pgame, Graphics pg) {
    this.game = pgame;
    this.graphics = pg;
    this.mapName = pmapName;

    initialize();
  }

  private void initialize() {
    this.loadMapFile();
    this.loadStyles();
    this.loadMapThings();

    // Sized here rather than at field declaration because mapSize is only known after loadMapFile.
    this.cellFlags = new short[this.mapSize][this.mapSize][6];

    // Grows with layer count, e.g. 3 layers give 3*10 + 50 = 80.
    this.game.cameraMargin = ((this.layerCount * LAYER_GAP) + 50);

    this.linkCells();
  }

  // 셀 종류에 따라 이웃 셀을 현재 셀에 연결한다.
  private void linkCells() {
    Property cell;
    EventSprite tile;

    // Each cell's top tile type picks its linking. Type 2 looks one step along roadDirection
    // (0:+x, 1:-x, 2:-y, 3:+y), sets that neighbour's linkedProperty to this cell and marks this
    // cell flag -1. Types 3, 4, 8 and 9 do the same for every coordinate in linkedCells, marking
    // the cell flag -2 and linkState 1.
    for (int i = 0; i < this.cells.length; i++) {
      int x = (i % this.mapSize), y = (i / this.mapSize);
      if ((tile = this.tileAt(x, y)) != null) {
        switch (tile.type) {
          case 2: {
            Property mark = this.cellAt(x, y);
            Property next = null;

            switch (this.cellAt(x, y).roadDirection) {
              case 0:
                next = this.cellAt(x + 1, y);
                break;
              case 1:
                next = this.cellAt(x - 1, y);
                break;
              case 2:
                next = this.cellAt(x, y - 1);
                break;
              case 3:
                next = this.cellAt(x, y + 1);
                break;
            }
            if (next != null) {
              mark.flag = -1;
              next.linkedProperty = mark;
            }
          }
          break;
          case 3:
          case 4:
          case 8:
          case 9: {
            cell = this.cellAt(x, y);

            if (cell.linkedCells != null) {
              for (int j = 0; j < cell.linkedCells.length; j++) {
                Property nbr;
                if ((nbr = this.cellAt(cell.linkedCells[j][0],
                    cell.linkedCells[j][1])) != null) {
                  cell.flag = -2;
                  cell.linkState = 1;
                  nbr.linkedProperty = cell;
                }
              }
            }
          }
          break;
        }
      }
    }
  }

  public final void playBackground() {
    if (!this.musicName.equals(""))
      GameUtil.playMusic(this.musicName, -1);
    else
      GameUtil.stopMusic();
  }

  private void loadMapFile() {
    try {
      DataInputStream stream = new DataInputStream(this.getClass()
          .getResourceAsStream( "/file/map/" + this.mapName));

      // Reads size, layer count and style id, then mapSize² cells that each read their own bytes.
      // After those come 32 palette ints, an optional music name, the start position, direction
      // and money, some skipped values, and finally the triggers.
      this.mapSize = stream.readByte();
      this.layerCount = stream.readByte();
      this.styleId = stream.readByte();

      // 레이어캣과 맵의 넓이와 높이를 정했으니 셀들을 빌드한다
      this.cells = new Property[this.mapSize * this.mapSize];
      for (int i = 0; i < this.cells.length; i++) {

        // Cell i sits at x = i % mapSize and y = i / mapSize, e.g. mapSize 10 and i = 23 give (3,
        // 2).
        this.cells[i] = new Property((byte) (i % this.mapSize),
            (byte) (i / this.mapSize), this.layerCount, stream);
      }

      for (int i = 0; i < this.palette.length; i++) {
        this.palette[i] = stream.readInt();
      }

      // The name is present only when this flag is true; otherwise musicName stays "" and
      // playBackground stops music.
      if (stream.readBoolean()) {
        this.musicName = stream.readUTF();
      }

      this.startX = stream.readByte();
      this.startY = stream.readByte();
      this.startDirection = stream.readByte();
      this.startMoney = stream.readInt();

      {
        // These values are unused but must still be read to keep the stream positioned for the
        // fields after them.
        stream.readBoolean();
        stream.readBoolean();
        stream.readBoolean();
      }

      stream.readInt();
      stream.readByte();
      stream.readByte();
      stream.readByte();

      // A short count, then for each trigger an int id resolved through mapLoader followed by its
      // mode byte.
      this.triggers = new EventScript[stream.readShort()];
      for (int i = 0; i < this.triggers.length; i++) {
        this.triggers[i] = Display2.mapLoader.loadDataEventPage(stream.readInt());
        this.triggers[i].mode = stream.readByte();
      }

      stream.close();
    } catch (Exception e) {
      // Any failure is printed, and fields not yet read keep their earlier values.
      e.printStackTrace();
    }
  }

  private void loadStyles() {
    DataInputStream stream = new DataInputStream(this.getClass()
        .getResourceAsStream("/file/mapstyle/" + this.styleId));
    try {
      // Count byte plus one, so tile ids 1..count index this array directly.
      this.tileLayers = new EventSprite[stream.readByte() + 1];
      for (int i = 1; i < this.tileLayers.length; i++) {
        int resId = stream.readInt();
        this.tileLayers[i] = Display2.mapLoader.loadMapContent(resId).createSprite();
      }
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Tile dimensions come from the first tile sprite.
    this.layerWidth = this.tileLayers[1].getWidth();
    this.layerHeight = this.tileLayers[1].getHeight();
  }

  // 지형지물관련
  private void loadMapThings() {
    try {
      DataInputStream stream = new DataInputStream(this.getClass()
          .getResourceAsStream("/file/mapthing"));
      // A count byte, then each MapThing reads its own record.
      this.mapThings = new MapThing[stream.readByte()];
      for (int i = 0; i < this.mapThings.length; i++) {
        this.mapThings[i] = new MapThing(stream);
      }
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Indexed by a cell's placedCard in paintThings; only slots 0 and 3 get painters.
    this.thingPainters = new SkillIcon[4];
    thingPainters[0] = new SkillIcon(this, (byte) 0);
    thingPainters[3] = new SkillIcon(this, (byte) 3);
  }

  /**
   * Runs 20 steps with one waitFrame each. The cursor is visible in steps 0-4 and 10-14 and hidden
   * in 5-9 and 15-19, giving two blinks before the selection clears.
   */
  public final void flashCell(int x, int y) {
    this.selectedCell = this.cellIndex(x, y);

    for (int i = 0; i < 20; i++) {
      switch (i % 10) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
          this.cursorVisible = true;
          break;
        default:
          this.cursorVisible = false;
          break;
      }
      Game.instance.waitFrame();
    }

    this.selectedCell = -1;
  }

  public final void setHighlight(Vector picks, Property cell) {
    this.highlightUnits = picks;
    // When the cell's flag is 0, cells in picks whose flag is 0 blink. Otherwise cells in picks
    // sharing this cell's area blink.
    if (cell.flag == 0) {
      this.highlightFlag = cell.flag;
    } else {
      this.highlightArea = cell.area;
    }

    for (int i = 0; i < 20; i++) {
      switch (i % 10) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
          this.cursorVisible = true;
          break;
        default:
          this.cursorVisible = false;
          break;
      }
      Game.instance.waitFrame();
    }

    // Both are reset so the next call's branch choice in paintCell starts from -1.
    this.highlightArea = -1;
    this.highlightFlag = -1;
    this.highlightUnits = null;
  }

  public final void paint()
  {
    this.drawBackground(this.game.graphics);
    for (int x = (this.mapSize - 1); x >= 0; x--) {
      for (int y = 0; y < this.mapSize; y++) {
        // A cell's screen position is the camera offset plus its isometric position.
        int gx = (Game.cameraX + isoX(x, y)), gy = (Game.cameraY + isoY(x, y));

        if (this.isOnScreen(gx, gy)) {
          // Any unit on the cell shifts its tiles, things and units down by NPC_GAP pixels.
          if( hasUnitAt(x, y) )
            gy += MapRenderer.NPC_GAP;
          this.paintCell(x, y, gx, gy);
          this.paintThings(this.graphics, x, y, gx, gy);
          this.paintUnits(this.game.players, x, y, gx, gy);
        }
      }
    }
    this.advanceAnimation();
  }

  /**
   * Performs the same pass as paint, except that on cell (x, y) the special tile's image is
   * replaced by img. That img region is cut offY pixels short at the bottom and drawn at screen
   * (offX, offY2 + offY). This pass does no cursor blinking and no NPC_GAP shift.
   */
  public final void paintWithOverlay(Image img, int x, int y, int offY, int offX,
      int offY2) {
    this.drawBackground(this.game.graphics);

    for (int gx = (this.mapSize - 1); gx >= 0; gx--) {
      for (int gy = 0; gy < this.mapSize; gy++) {
        int fx = (Game.cameraX + isoX(gx, gy)), fy = (Game.cameraY + isoY(gx, gy));

        if (this.isOnScreen(fx, fy)) {
          // Layers are drawn up to the cell's height, capped by layerCount, e.g. height 1 with 3
          // layers draws layers 0 and 1.
          int index = this.cellIndex(gx, gy),// 현재셀의 인덱스를 구한다.
          limit = Math.min(this.layerCount, this.heightAt(gx, gy) + 1);

          for (byte g = 0; g < limit; g++) {
            if (this.cells[index].layerTiles[g] > 0) {
              EventSprite tileSprite;

              (tileSprite = this.tileLayers[this.cells[index].layerTiles[g]])
                  .setPosition(fx, fy - (g * LAYER_GAP));
              this.paintTile(tileSprite, index);

              if (tileSprite.isSpecial()) {
                Property specialCell = this.cellAt(gx, gy);

                if (gx == x && gy == y) { // 지정된 셀에는 주어진 이미지를 잘라서 그린다.
                  Game.instance.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight() - offY, 0, offX, offY2 + offY, 0);
                } else {
                  final Image specialImage = specialCell.currentImage();
                  if (specialImage == null)// as paintCell: a lot with no building has no image
                    break;

                  final int width = specialImage.getWidth();
                  final int height = specialImage.getHeight();
                  final int amendX = (fx - ((width - MapRenderer.TILE_WIDTH) / 2));
                  final int amendY = (fy - (height - MapRenderer.TILE_HEIGHT));
                  this.graphics.drawImage(specialImage, amendX, amendY, 0);
                }
              }
            }
          }

          this.paintThings(this.graphics, gx, gy, fx, fy);
          this.paintUnits(this.game.players, gx, gy, fx, fy);
        }
      }
    }

    this.advanceAnimation();
  }

  public final int cellIndex(int x, int y) {
    return (this.mapSize * y + x);
  }

  private boolean isOnScreen(int x, int y) {
    if (x >= minX && x < maxX && y >= minY && y < maxY)
      return true;
    return false;
  }

  /**
   * Each layer is raised LAYER_GAP pixels per level, e.g. layer 2 is drawn 20 pixels above the
   * cell origin.
   */
  private void paintCell(int x, int y, int fx, int fy) {
    int limit = Math.min(this.layerCount, (this.heightAt(x, y) + 1)), index = this.cellIndex(
        x, y);

    for (byte g = 0; g < limit; g++) {
      if (this.cells[index].layerTiles[g] > 0) {
        EventSprite tileSprite;
        (tileSprite = this.tileLayers[this.cells[index].layerTiles[g]]).setPosition(fx,
            fy - (g * LAYER_GAP));
        this.paintTile(tileSprite, index);

        // The cursor is drawn right after each layer's tile, so it sits over every tile up to that
        // layer.
        if (this.cursorVisible) {
          if (index == this.selectedCell) // 이동지점 또는 선택된셀 깜박임
          {
            this.cursorSprite.setPosition(tileSprite.getX(), tileSprite.getY());
            this.cursorSprite.paint(this.graphics);
          }

          if (this.highlightUnits != null) { // 깜박임
            if (this.highlightArea != -1) {
              for (int i = 0; i < this.highlightUnits.size(); i++) {
                Property cell;
                if (this.cellIndex((cell = ((Property) this.highlightUnits
                    .elementAt(i))).x, cell.y) == index) {
                    if (this.highlightArea == cell.area) {
                        this.cursorSprite.setPosition(tileSprite.getX(), tileSprite
                            .getY());
                        this.cursorSprite.paint(this.graphics);
                    }
                }
              }
            } else if (this.highlightFlag != -1) {
              for (int i = 0; i < this.highlightUnits.size(); i++) {
                Property cell;
                if (this.cellIndex((cell = ((Property) this.highlightUnits
                    .elementAt(i))).x, cell.y) == index) {
                    if (this.highlightFlag == cell.flag) {
                        this.cursorSprite.setPosition(tileSprite.getX(), tileSprite
                            .getY());
                        this.cursorSprite.paint(this.graphics);
                  }
                }
              }
            }
          }
        }

        // The cell's current image is centred horizontally on the tile and bottom-aligned to it,
        // e.g. an 80x50 image is drawn at fx - 10, fy - 22.
        if (tileSprite.isSpecial()) {
          Property specialCell;
          if ((specialCell = this.cellAt(x, y)) == null)// 해당하는 셀을 얻어내고
            break;
          final Image specialImage;
          if ((specialImage = specialCell.currentImage()) == null)// 해당셀의 이미지를 얻어낸다.
            break;

          final int width = specialImage.getWidth();
          final int height = specialImage.getHeight();
          final int amendX = (fx - ((width - MapRenderer.TILE_WIDTH) / 2));
          final int amendY = (fy - (height - MapRenderer.TILE_HEIGHT));
          this.graphics.drawImage(specialImage, amendX, amendY, 0);


        }
      }
    }
  }

  /**
   * Draws the owner's shadow sprite at the tile position instead of the tile when this cell has an
   * owner, or else when its linked cell has one; otherwise it draws the tile itself.
   */
  private void paintTile(EventSprite tileSprite, int index) // 실제로 지형을 그린다.
  {
    Sprite paintSprite = null;

    NpcCharacter owner;
    if ((owner = this.cells[index].findOwner()) != null) {
      (paintSprite = owner.shadow).setPosition(
          tileSprite.getX(),
          tileSprite.getY());
    } else if (this.cells[index].linkedProperty != null) {
      if ((owner = this.cells[index].linkedProperty.findOwner()) != null) {
        owner.shadow.setPosition(tileSprite.getX(),
            tileSprite.getY());
        paintSprite = owner.shadow;
      } else {
        paintSprite = tileSprite;
      }
    } else {
      paintSprite = tileSprite;
    }
    (paintSprite).paint(this.graphics);
  }

  /**
   * Draws every unit on (x, y) except the current player, then draws the current player last so it
   * appears on top. When countVisibleAt reports more than one unit, list positions 0 to 3 are
   * nudged 10 pixels up, right, left or down respectively, and later positions get no nudge.
   */
  private void paintUnits(Vector units, int x, int y, int fx, int fy) {
    final NpcCharacter current = Game.instance.getCurrentPlayer();//active player

    int currentSlot=-1;
    for (int i = 0; i < units.size(); i++) {
      NpcCharacter unit;
      if ((unit = ((NpcCharacter) units.elementAt(i)))
          .tileX == x && unit.tileY == y) {
        // 한 셀에 여러 유닛이 있으면 순서에 따라 위치를 어긋나게 한다.
        if( game.countVisibleAt( x, y ) > 1)
        {
          int amendX=fx + unit.offsetX;
          int amendY=fy + unit.offsetY;
          switch( i )
          {
            case 0:
              amendY-=10;
            break;
            case 1:
              amendX+=10;
            break;
            case 2:
              amendX-=10;
            break;
            case 3:
              amendY+=10;
            break;
          }
          // The current player's list position is recorded so it reuses the same nudge when drawn
          // last.
          if( unit.equals(current) )
            currentSlot=i;
          if(!unit.equals(current) )
          {
            unit.paint(this.graphics,
              amendX,
              amendY);
          }
        }
        else
        {//단일caracter 맵셀
          if( unit.equals(current) == false )
          {
         unit
              .paint(this.graphics,
                  fx + unit.offsetX,
                  fy + unit.offsetY);//해당셀의 다른플레이어의 등장

       }


        }

      }
    }

    if( current.tileX == x && current.tileY == y )
    {
      final int amendX,amendY;

      // currentSlot stays -1 when the shared-cell branch did not run for the current player, which
      // falls to the default case with no nudge.
      if( game.hasPlayerAt( x , y ) )
      {
        switch( currentSlot )
        {
          case 0:
            amendX= ( fx + current.offsetX );
            amendY = ( fy + current.offsetY-10 );
          break;
          case 1:
            amendX= ( fx + current.offsetX+10 );
            amendY = ( fy + current.offsetY );
          break;
          case 2:
           amendX= ( fx + current.offsetX-10 );
            amendY = ( fy + current.offsetY );
          break;
          case 3:
            amendX= ( fx + current.offsetX );
            amendY = ( fy + current.offsetY +10);
          break;
          default:
            amendX= ( fx + current.offsetX );
            amendY = ( fy + current.offsetY );
          break;
        }
      }else
      {
        amendX= ( fx + current.offsetX );
       amendY = ( fy + current.offsetY );

      }
           current.paint(this.graphics,
                     amendX,
                     amendY);
    }
  }

  private void paintThings(Graphics g, int x, int y, int fx, int fy)
  {
    int index = (y * this.mapSize + x);
    // A negative thingIndex or placedCard means nothing is drawn for that slot.
    if (this.cells[index].thingIndex >= 0)
      this.mapThings[this.cells[index].thingIndex].draw(g, fx, fy, this.cells[index]);
    if (this.cells[index].placedCard >= 0)
      this.thingPainters[this.cells[index].placedCard].paint(g, fx, fy);
  }

  public static boolean hasUnitAt(int x, int y)
  {

    // Checks every player, including the current one.
    for (int i = 0; i < Game.instance.players.size(); i++) {
      NpcCharacter npc;
      if ((npc = (NpcCharacter) Game.instance.players.elementAt(i)).tileX == x
          && npc.tileY == y)
        return true;
    }
    return false;
  }

  private void advanceAnimation() {
    // Tiles advance one frame on every fourth call: animTick goes 0, 1, 2, 3, and the call that
    // finds 3 resets it and advances.
    if (this.animTick >= 3) {
      this.animTick = 0;
      for (int i = 1; i < this.tileLayers.length; i++) {
        this.tileLayers[i].nextFrame();
      }
    } else {
      this.animTick++;
    }
  }

  public final EventSprite tileAt(int x, int y) {
    EventSprite v = null;

    // Scans down from the cell's height layer and stops at the first layer with an id above 0 and
    // a non-null sprite. It returns null when no layer qualifies.
    for (int layer = heightAt(x, y), index = cellIndex(x, y); layer >= 0
        && (cells[index].layerTiles[layer] <= 0 || (v = tileLayers[cells[index].layerTiles[layer]]) == null); layer--) {
    }

    return v;
  }

  public final Property cellAt(int x, int y) {
    int index = cellIndex(x, y);
    return cells[index];
  }

  public final boolean hasLinkedCell(NpcCharacter player) {
    if (cellAt(player.tileX, player.tileY).linkedProperty != null)
      return true;

    return false;
  }

  public final boolean isLinkedFree(NpcCharacter player) {
    Property otherCell;
    // True only when the player's cell has a linked cell and that linked cell has no owner.
    if ((otherCell = cellAt(player.tileX, player.tileY).linkedProperty) != null) {
      if (otherCell.findOwner() == null)
        return true;
    }
    return false;
  }

  private void drawBackground(Graphics g) {
    // Band height is screenHeight/32 + 1, e.g. 320/32 + 1 = 11, so the 32 bands span at least the
    // whole screen.
    int h = (Display2.screenHeight / this.palette.length + 1);
    for (int i = 0; i < this.palette.length; i++) {
      g.setColor(this.palette[i]);
      g.fillRect(0, (i * h), Display2.screenWidth, h);
    }
  }

  public final void setGradient(int r1, int g1, int b1, int r2, int g2, int b2) {
    // The step is (end - start)/32 with integer truncation, e.g. red 0 to 255 gives step 7, so
    // band 31 gets 217. Each channel is masked to 8 bits and packed as 0xRRGGBB.
    int rS = (r2 - r1) / 32;
    int gS = (g2 - g1) / 32;
    int bS = (b2 - b1) / 32;

    for (int i = 0; i < 32; i++) {
      this.palette[i] = ((((r1 + (i * rS)) & 0xFF) << 16)
          | (((g1 + (i * gS)) & 0xFF) << 8) | ((b1 + (i * bS)) & 0xFF));
    }
  }

  public static int isoX(int x, int y) {
    // Screen x grows 32 pixels per step in x or y, e.g. (2, 3) gives 160.
    return ((x + y) * ISO_X);
  }

  public final int isoY(int x, int y) {
    byte h = this.heightAt(x, y);
    // For example, mapSize 10, cell (2, 3) and height 1 give 11*16 - 10 = 166.
    return (((this.mapSize - x) + y) * (ISO_Y) - (h * LAYER_GAP));
  }

  public final byte heightAt(int x, int y) {
    return cells[y * this.mapSize + x].height;
  }

  public final int mapPixelWidth() {
    return TILE_WIDTH * this.mapSize;
  }

  public final int mapPixelHeight() {
    return (TILE_HEIGHT * this.mapSize + 50);
  }

  public final void clearFlags() {
    // Both loops use the first dimension's length, which equals mapSize because the array is
    // square.
    for (int x = 0; x < cellFlags.length; x++) {
      for (int y = 0; y < cellFlags.length; y++) {
        for (int s = 0; s < 5; s++) {
          cellFlags[x][y][s] = -1;
        }
      }
    }
  }

  public final boolean isValidTile(int x, int y) {
    // True only for in-range coordinates whose cell has at least one tile.
    if ((x < 0 || x >= mapSize) || (y < 0 || y >= mapSize)//
        || tileAt(x, y) == null)
      return false;
    return true;
  }

  public final int heightDifference(int fromX, int fromY, int toX, int toY) {
    return (heightAt(toX, toY) - heightAt(fromX, fromY));
  }



  public final boolean isWalkable(int x, int y) {
    if (!isValidTile(x, y))
      return false;
    EventSprite tileSprite;
    if ((tileSprite = tileAt(x, y)) == null)
      return false;
    // Tile types 0, 2, 3, 4, 8 and 9 block movement; any other type is walkable.
    switch (tileSprite.type) {
      case 0:
      case 2:
      case 3:
      case 4:
      case 8:
      case 9:
        return false;
    }
    return true;
  }

  public final boolean isUnoccupied(byte x, byte y) {
    // False as soon as any player stands on (x, y).
    for (byte i = 0; i < this.game.players.size(); i++) {
      if (((NpcCharacter) this.game.players.elementAt(i))
          .tileX == x && ((NpcCharacter) this.game.players.elementAt(i)).tileY == y)
        return false;
    }
    return true;
  }

  public final boolean isEmpty(byte x, byte y) {
    // A placedCard of -1 marks a cell with no card placed.
    if (cellAt(x, y).placedCard == -1)
      return true;
    return false;
  }
  
  public final void updateTriggers() {
    // Runs only triggers with mode 1, in the order they were read from the map file.
    for (int i = 0; i < triggers.length; i++) {
      if (triggers[i].mode == 1)
        triggers[i].run();
    }
  }
}
