/*
 * A sprite tagged with a type byte and an event index; triggering it flashes the current player's
 * map cell and runs the event page loaded for that index.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EventSprite extends Sprite
{
	public byte type;
	public int eventIndex;

	public EventSprite(Image image, String xmlData, int frameWidth, int frameHeight, byte type, int eventIndex,
			int bgColor, int charW, int charH)
	{
		super(image, frameWidth, frameHeight);

		this.type = type;
		this.eventIndex = eventIndex;
	}

	public final void trigger()
	{
		// An index below zero means no event is attached, so triggering does nothing.
		if (this.eventIndex > -1) {
			NpcCharacter player;
			Game.instance.map.flashCell((player = Game.instance.getCurrentPlayer()).tileX, player.tileY);
			
			Display2.mapLoader.loadEventPage(this.eventIndex).run();
		}
	}

	public final boolean isSpecial()
	{
		// Only type 2 counts as special.
		if (this.type == 2) {
			return true;
		} else {
			return false;
		}
	}
}
