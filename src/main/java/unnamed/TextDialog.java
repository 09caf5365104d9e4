/*
 * Shows text in a panel, revealing one more character per frame at a chosen speed, three lines per
 * page, with an optional face image and colored character ranges. The content comes from a stream
 * or from the show methods. formatTemplate substitutes values into a template and records their
 * spans in static fields that drawCharAt reads, so every show method calls clearHighlights first.
 * The two Wait variants follow the text with a yes/no choice.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextDialog
{
	public String text;
	public String faceName;
	public byte alignment;
	public boolean autoAdvance;
	public byte speed;
	/**
	 * Each row is {color, first index, end index exclusive}, as drawCharAt tests them.
	 */
	public int[][] colorRanges;
	/**
	 * These spans are static and shared by every dialog; a start of -1 means no span.
	 */
	public static int nameStart;
	public static int nameLength;
	public static int dataStart;
	public static int dataLength;
	public static int moneyStart;
	public static int moneyLength;
	public static int goldStart;
	public static int goldLength;

	public TextDialog()
	{
		this.alignment = 2;
		this.autoAdvance = true;
		this.speed = 1;
		this.faceName = "face02.png";
	}

	/**
	 * Unlike the default constructor, this one leaves speed to readFrom, so speed stays 0 if
	 * reading fails early.
	 */
	public TextDialog(DataInputStream dataInputStream)
	{
		this.alignment = 2;
		this.autoAdvance = true;
		this.readFrom(dataInputStream);
	}

	private void readFrom(DataInputStream dataInputStream)
	{
		try {
			this.colorRanges = new int[dataInputStream.readByte()][3];

			for(int i = 0; i < this.colorRanges.length; i++) {
				this.colorRanges[i][0] = dataInputStream.readInt();
				this.colorRanges[i][1] = dataInputStream.readInt();
				this.colorRanges[i][2] = dataInputStream.readInt();
			}

			this.text = dataInputStream.readUTF();
			this.faceName = dataInputStream.readUTF();
			this.alignment = dataInputStream.readByte();
			this.autoAdvance = dataInputStream.readBoolean();
			this.speed = dataInputStream.readByte();
		} catch(IOException iOException) {
			iOException.printStackTrace();
		}

	}

	// Show UI Dialog Basic
	public final void show()
	{
		this.clearHighlights();
		this.runTextLoop(true, null);
	}

	public final void showText(String text)
	{
		this.clearHighlights();
		this.text = text;
		this.runTextLoop(true, null);
	}

	public final void showTextWithFace(String text, String faceName)
	{
		this.clearHighlights();
		this.faceName = faceName;
		this.text = text;
		this.runTextLoop(true, null);
	}

	public final void showFormatted(String name, String money, String gold, String template, String faceName)
	{
		this.clearHighlights();
		this.faceName = faceName;
		this.text = this.formatTemplate(name, null, money, gold, template);
		this.runTextLoop(true, null);
	}

	public final byte showWithResult(String text)
	{
		this.clearHighlights();
		this.text = text;
		return this.runTextLoop(true, null);
	}

	/**
	 * Every 'n', 'm', '$' or 'd' in the template, not only placeholders, is replaced by its value
	 * when that value is non-null. The index then skips past the inserted text so its letters are
	 * not replaced again. Example: "n has m" with name "Al" and money "5" gives "Al has 5", with
	 * nameStart 0, nameLength 2, moneyStart 7 and moneyLength 1. A repeated letter keeps only its
	 * last span.
	 */
	private String formatTemplate(String name, String data, String money, String gold, String template) {
		StringBuffer buffer = new StringBuffer(template);
		for (int i = 0; i < buffer.length(); i++) {
			if (buffer.charAt(i) == 'n' && name != null) {
				buffer.deleteCharAt(i);
				buffer.insert(i, name);
				TextDialog.nameStart = i;
				TextDialog.nameLength = name.length();
				i += name.length() - 1;
				continue;
			}
			if (buffer.charAt(i) == 'm' && money != null) {
				buffer.deleteCharAt(i);
				buffer.insert(i, money);
				TextDialog.moneyStart = i;
				TextDialog.moneyLength = money.length();
				i += money.length() - 1;
				continue;
			}
			if (buffer.charAt(i) == '$' && gold != null) {
				buffer.deleteCharAt(i);
				buffer.insert(i, gold);
				TextDialog.goldStart = i;
				TextDialog.goldLength = gold.length();
				i += gold.length() - 1;
				continue;
			}
			if (buffer.charAt(i) == 'd' && data != null) {
				buffer.deleteCharAt(i);
				buffer.insert(i, data);
				TextDialog.dataStart = i;
				TextDialog.dataLength = data.length();
				i += data.length() - 1;
				continue;
			}
		}
		return buffer.toString();
	}

	private byte runTextLoop(boolean waitForKey, Image aboveItem) {
		// Alignment is forced to 2 on every call, so the box is placed at the bottom whatever
		// value was read.
		alignment = 2;
		Display2 screen = Display2.instance;
		screen.clearKey();
		int startPos = 0, startX;
		int y = 0, currentPos = 0;
		Image _face = null;
		int rightPadding = 0;
		if (!faceName.equals("")) {
			_face = GameUtil.loadImage("/images/face/" + this.faceName);
			rightPadding = _face.getWidth();
		}
		// Line width is measured in wide CJK glyphs across the screen, minus the face width and a
		// 10 px margin.
		int charsPerLine = GameUtil.charsFitting(Display2.screenWidth - rightPadding - 10, '天');
		startX = rightPadding;
		switch (this.alignment) {
			case 0:
				y = 0;
				break;
			case 1:
				y = (Display2.screenHeight - UiPainter.panelHeight(3)) / 2;
				break;
			case 2:
				y = Display2.screenHeight - UiPainter.panelHeight(3);
				break;
		}
		int triangleX = startX + charsPerLine * GameUtil.cjkCharWidth() - 6;
		int triangleY = y + UiPainter.panelHeight(3) - 18;
		// Each pass reveals one more character: drawPage draws from currentPos, the page start,
		// through startPos.
		for (startPos = 0; startPos < this.text.length(); startPos++) {
			int frameTime = Game.instance.renderFrame();
			boolean lineComplete = drawPage(_face, y, startX, currentPos, startPos, charsPerLine);
			if (aboveItem != null) {
				Display2.graphics.drawImage(aboveItem, 0, Display2.screenHeight - aboveItem.getHeight(), 0);
			}
			screen.flushGraphics();
			// Speed 0, 1 and 2 give a minimum frame time of 10, 50 and 100 ms; any other value
			// adds no delay.
			switch (this.speed) {
				case 0: {
					if (frameTime < 10) {
						GameUtil.sleepMillis(10 - frameTime);
					}
					break;
				}
				case 1: {
					if (frameTime < 50) {
						GameUtil.sleepMillis(50 - frameTime);
					}
					break;
				}
				case 2: {
					if (frameTime < 100) {
						GameUtil.sleepMillis(100 - frameTime);
					}
					break;
				}
			}
			int keyStates = screen.getKeyStates();
			// Key -6 abandons the dialog and returns 0; a normal finish returns -1.
			if (keyStates == -6) {
				return 0;
			}
			// Key -5 skips ahead. A page holds 3 × charsPerLine − 1 characters, because the third
			// line holds one fewer. If the whole text fits on one page, revealing stops. Otherwise
			// startPos jumps to the next page boundary: with charsPerLine 10 (a 29-character page)
			// and startPos 5, tar is 34 and startPos becomes 34 − 5 = 29.
			if (keyStates == -5) {
				if (this.text.length() <= charsPerLine * 3 - 1) {
					break;
				}
				lineComplete = true;
				int tar;
				if ((startPos = (tar = startPos + charsPerLine * 3 - 1) - tar % (charsPerLine * 3 - 1)) >= this.text.length()) {
					break;
				}
			}
			if (lineComplete) {
				int pulse = 0;
				int pulseTriangleY = triangleY;
				keyStates = screen.getKeyStates();
				// The marker flickers while no key is held: it drops 2 px once pulse passes 10. At
				// pulse 21 the counter resets and the marker sits 1 px above its base until pulse
				// passes 10 again.
				while (keyStates == 0) {
					if (++pulse > 10) {
						pulseTriangleY = triangleY + 2;
					}
					if (pulse > 20) {
						pulse = 0;
						pulseTriangleY = triangleY - 1;
					}
					Game.instance.renderFrame();
					drawPage(_face, y, startX, currentPos, startPos, charsPerLine);
					Graphics graphics = Display2.graphics;
					graphics.fillTriangle(triangleX, pulseTriangleY, triangleX + 5, pulseTriangleY + 5,
							triangleX + 10, pulseTriangleY);
					if (aboveItem != null) {
						graphics.drawImage(aboveItem, 0, Display2.screenHeight - aboveItem.getHeight(), 0);
					}
					screen.flushGraphics();
					GameUtil.sleepMillis(30);
					keyStates = screen.getKeyStates();
				}
				// The next page starts at the first character that did not fit.
				currentPos = startPos;
			}
		}
		Game.instance.renderFrame();
		drawPage(_face, y, startX, currentPos, this.text.length() - 1, charsPerLine);
		if (aboveItem != null) {
			Display2.graphics.drawImage(aboveItem, 0, Display2.screenHeight - aboveItem.getHeight(), 0);
		}
		screen.flushGraphics();
		// When waitForKey is false, the finished text stays drawn so waitForInput can add buttons
		// under it.
		if (waitForKey) {
			while (screen.getKeyStates() == 0) {
				int frameTime = Game.instance.renderFrame();
				drawPage(_face, y, startX, currentPos, this.text.length() - 1, charsPerLine);
				if (aboveItem != null) {
					Display2.graphics.drawImage(aboveItem, 0, Display2.screenHeight - aboveItem.getHeight(), 0);
				}
				screen.flushGraphics();
				if (frameTime < 30) {
					GameUtil.sleepMillis(30 - frameTime);
				}
			}
		}
		System.gc();
		return -1;
	}

	/**
	 * Draws characters startPos to endPos in up to three lines. The first two lines take
	 * charsPerLine characters each and the third takes one fewer. Returns true when some character
	 * in the range did not fit, which tells runTextLoop to wait for a key and start a new page.
	 */
	private boolean drawPage(Image face, int startY, int startX, int startPos, int endPos, int charsPerLine) {
		int line = 0;
		int columnIndex = 0;
		int charWidth = GameUtil.cjkCharWidth();
		short screenWidth = Display2.screenWidth;
		
		int panelHeight = UiPainter.panelHeight(3);
		boolean lineComplete = false;
		// Despite its name, autoAdvance only decides whether the panel background is drawn.
		if (this.autoAdvance) {
			UiPainter.drawPanel(0, startY, screenWidth, panelHeight);
		}
		if (face != null) {
			Display2.graphics.drawImage(face, 0, startY + (panelHeight - 4 - face.getHeight()), 0);
		}
		for (int i = startPos; i <= endPos; i++) {
			if (line < 3) {
				drawCharAt(i, 4 + startX + columnIndex * charWidth, 4 + startY + line * GameUtil.fontHeight());
				columnIndex++;
				if (line == 2) {
					if (columnIndex >= charsPerLine - 1) {
						line++;
						columnIndex = 0;
					}
				} else if (columnIndex >= charsPerLine) {
					line++;
					columnIndex = 0;
				}
			} else {
				lineComplete = true;
			}
		}
		return lineComplete;
	}

	/**
	 * Later checks override earlier ones: a gold span overrides the name, data and money spans,
	 * and colorRanges, applied last, override all of them. Among overlapping colorRanges, the last
	 * row wins.
	 */
	private void drawCharAt(int charIndex, int x, int y) {
		Graphics graphics = Display2.graphics;
		graphics.setColor(UiPainter.textColor);
		if (nameStart != -1 && charIndex >= nameStart && charIndex < nameStart + nameLength) {
			graphics.setColor(5, 179, 90);
		}
		if (dataStart != -1 && charIndex >= dataStart && charIndex < dataStart + dataLength) {
			graphics.setColor(5, 179, 90);
		}
		if (moneyStart != -1 && charIndex >= moneyStart && charIndex < moneyStart + moneyLength) {
			graphics.setColor(5, 179, 90);
		}
		if (goldStart != -1 && charIndex >= goldStart && charIndex < goldStart + goldLength) {
			graphics.setColor(116, 13, 0);
		}
		if (this.colorRanges != null) {
			for (int i = 0; i < this.colorRanges.length; i++) {
				if (charIndex >= this.colorRanges[i][1] && charIndex < this.colorRanges[i][2]) {
					graphics.setColor(this.colorRanges[i][0]);
				}
			}
		}
		graphics.drawChar(this.text.charAt(charIndex), x, y, 0);
	}

	public final boolean showFormattedAndWait(String name, String money, String gold, String template, String faceName)
	{
		this.clearHighlights();
		this.text = this.formatTemplate(name, null, money, gold, template);
		this.faceName = faceName;
		return this.waitForInput(this.text);
	}

	public final boolean showTextAndWait(String text, String faceName)
	{
		this.clearHighlights();
		this.faceName = faceName;
		return this.waitForInput(text);
	}

	/**
	 * startY is computed before runTextLoop forces alignment to 2. The text is then shown without
	 * the final key wait, followed by a yes/no loop: -3 selects true, -4 selects false and -5
	 * returns the current choice, which starts as true.
	 */
	private boolean waitForInput(String text) {
		int startY = 0;
		switch (this.alignment) {
			case 0:
				startY = 0;
				break;
			case 1:
				startY = (Display2.screenHeight - UiPainter.panelHeight(3)) / 2;
				break;
			case 2:
				startY = Display2.screenHeight - UiPainter.panelHeight(3);
				break;
		}
		this.text = text;
		this.runTextLoop(false, null);
		Display2 screen = Display2.instance;
		screen.clearKey();
		boolean selected = true;
		do {
			// The buttons sit a four-line panel height below startY.
			UiPainter.drawYesNoButtons(startY + UiPainter.panelHeight(4), selected);
			screen.flushGraphics();
			int keyStates = screen.getKeyStates();
			switch (keyStates) {
				case -5: {
					return selected;
				}
				case -3: {
					selected = true;
					break;
				}
				case -4: {
					selected = false;
					break;
				}
			}
			GameUtil.sleepMillis(30);
		} while (true);
	}

	/**
	 * Only the start fields are reset; the stale lengths are harmless because drawCharAt checks
	 * each start against -1 first.
	 */
	private void clearHighlights()
	{
		TextDialog.nameStart = -1;
		TextDialog.dataStart = -1;
		TextDialog.moneyStart = -1;
		TextDialog.goldStart = -1;
	}
}
