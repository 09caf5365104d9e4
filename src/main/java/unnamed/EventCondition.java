/*
 * Reads a threshold and three event lists from a stream, then runs one of those lists by comparing
 * the first player's money with the threshold. More money picks list 0, equal money picks list 1,
 * and less money picks list 2. A list whose count is zero stays null and is skipped at run time.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class EventCondition
{
	public int threshold;
	public Vector[] actionLists;

	public EventCondition(DataInputStream dataInputStream)
	{
		this.readFrom(dataInputStream);
	}

	private void readFrom(DataInputStream dataInputStream)
	{
		try {
			this.threshold = dataInputStream.readInt();
			this.actionLists = new Vector[3];

			for(int i = 0; i < this.actionLists.length; i++) {
				byte count;
				// A count of zero or less leaves this slot null, and the inner loop then reads
				// nothing for it.
				if((count = dataInputStream.readByte()) > 0) {
					this.actionLists[i] = new Vector();
				}

				for(int i1 = 0; i1 < count; i1++) {
					byte type = dataInputStream.readByte();
					EventScript.readEvent(this.actionLists[i], dataInputStream, type);
				}
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void execute()
	{
		NpcCharacter firstPlayer;
		int index;
		// Example: with threshold 100, money 150 gives index 0, money 100 gives index 1 and money
		// 50 gives index 2.
		if((firstPlayer = (NpcCharacter)Game.instance.players.firstElement()).money > this.threshold) {
			index = 0;
		} else if(firstPlayer.money == this.threshold) {
			index = 1;
		} else {
			index = 2;
		}

		if(this.actionLists[index] != null) {
			EventScript.dispatch(this.actionLists[index]);
		}
	}
}
