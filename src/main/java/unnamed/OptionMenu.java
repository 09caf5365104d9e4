/*
 * Reads named options from a stream, each with its own list of events, plus one index that marks
 * the option whose confirmation runs nothing. runMenu shuffles the options, then loops drawing the
 * menu and reading keys until the player confirms. drawMenu repaints the game frame and the option
 * panel on each pass of that loop.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionMenu
{
	public String[] names;
	public Vector[] itemLists;
	public byte selectedIndex;

	public OptionMenu(DataInputStream dataInputStream)
	{
		try {
			this.names = new String[dataInputStream.readByte()];
			this.itemLists = new Vector[this.names.length];

			for(int i = 0; i < this.itemLists.length; i++) {
				this.names[i] = dataInputStream.readUTF();
				this.itemLists[i] = new Vector();

				byte count = dataInputStream.readByte();

				for (int j = 0; j < count; j++) {
					byte type = dataInputStream.readByte();
					EventScript.readEvent(this.itemLists[i], dataInputStream, type);
				}
			}

			// After the shuffle in runMenu, this index still points at the same option, not at the
			// same position.
			this.selectedIndex = dataInputStream.readByte();
		} catch(IOException iOException) {
			iOException.printStackTrace();
		}
	}

	public final void runMenu()
	{
		// Swaps each position with a random one, and selectedIndex follows its option through the
		// swap. Example: with selectedIndex 2, i = 0 and random = 2, the option moves from 2 to 0,
		// so selectedIndex becomes 0. If i equals random, the first branch leaves the index
		// unchanged.
		for (int i = 0; i < (this.names.length); i++) {
			int random = GameUtil.randomInt(this.names.length);
			String t1 = this.names[i];
			this.names[i] = this.names[random];
			this.names[random] = t1;
			Vector t2 = this.itemLists[i];
			this.itemLists[i] = this.itemLists[random];
			this.itemLists[random] = t2;
			if (random == this.selectedIndex) {
				this.selectedIndex = (byte) i;
			} else if (i == this.selectedIndex) {
				this.selectedIndex = (byte) random;
			}
		}
		Image selectArrow = GameUtil.loadImage("/images/system/selectarrow.png");
		int cursor = 0;
		Display2 screen = Display2.instance;
		screen.clearKey();
		do {
			this.drawMenu(cursor, selectArrow);
			// Key -1 moves the cursor back, wrapping from 0 to the last option; -2 moves it
			// forward, wrapping from last to 0 (with 3 options, 2 + 1 gives 0); -5 confirms and
			// ends the menu.
			switch (screen.getKeyStates()) {
				case -1:
					cursor--;
					if (cursor < 0) {
						cursor = this.names.length - 1;
					}
					break;
				case -2:
					cursor = (cursor + 1) % this.names.length;
					break;
				case -5:
					// Confirming the option at selectedIndex closes the menu without dispatching
					// anything.
					if (cursor != this.selectedIndex) {
						EventScript.dispatch(this.itemLists[cursor]);
					}
					return;
			}
		} while (true);
	}

	private void drawMenu(int cursor, Image selectArrow)
	{
		int lineHeight = GameUtil.fontHeight();
		int menuY = Display2.screenHeight - UiPainter.panelHeight(3);
		Game.instance.renderFrame();
		UiPainter.drawPanel(0, menuY, Display2.screenWidth, GameUtil.fontHeight() * 3 + 8);
		Graphics graphics = Display2.graphics;
		graphics.setColor(181, 107, 48);
		// The highlight bar exists only for cursor 0 to 2, the three rows of the panel; a later
		// cursor gets the arrow and white text but no bar.
		switch (cursor) {
			case 0:
				graphics.fillRect(4, menuY + 4, Display2.screenWidth - 8, lineHeight);
				break;
			case 1:
				graphics.fillRect(4, menuY + 4 + lineHeight, Display2.screenWidth - 8, lineHeight);
				break;
			case 2:
				graphics.fillRect(4, menuY + 4 + lineHeight * 2, Display2.screenWidth - 8, lineHeight);
				break;
		}
		for (int i = 0; i < this.names.length; i++) {
			if (i == cursor) {
				graphics.drawImage(selectArrow, 4, menuY + 4 + i * lineHeight, 0);
				graphics.setColor(0xFFFFFF);
			} else {
				graphics.setColor(181, 107, 48);
			}
			graphics.drawString(this.names[i], 4 + selectArrow.getWidth() + 4, menuY + 4 + i * lineHeight, 0);
		}
		// The short sleep paces the key-polling loop in runMenu.
		GameUtil.sleepMillis(30);
		Display2.instance.flushGraphics();
	}
}
