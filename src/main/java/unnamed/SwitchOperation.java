/*
 * Reads a two-byte mode and amount pair and applies it to a Property as a raise or a drop of its
 * level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SwitchOperation {
	public byte mode;
	public byte value;

	public SwitchOperation(DataInputStream dataInputStream) {
		readFrom(dataInputStream);
	}

	private void readFrom(DataInputStream dataInputStream) {
		// If a read fails, the fields keep their default of 0.
		try {
			this.mode = dataInputStream.readByte();
			this.value = dataInputStream.readByte();
		} catch(IOException iOException) {
			iOException.printStackTrace();
		}

	}

	public final void applyTo(Property switchProperty)
	{
		// Only mode 0 raises the level; any other mode byte lowers it by value.
		if(this.mode == 0) {
			switchProperty.addLevel(this.value);
		} else {
			switchProperty.reduceLevel(this.value);
		}

	}
}
