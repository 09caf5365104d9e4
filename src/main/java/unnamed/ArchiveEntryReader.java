/*
 * Reads a short count, then a UTF name and an int per entry; at the first name equal to entryName
 * it skips that many bytes and stops, leaving stream there for the caller to read and close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ArchiveEntryReader {
	public DataInputStream stream;

	public ArchiveEntryReader(DataInputStream is, String entryName) {
		this.stream = is;

		try {
			short entryCount = is.readShort();

			for (int i = 0; i < entryCount; ++i) {
				String name = is.readUTF();
				int dataSize = is.readInt();
				if (name.equals(entryName)) {
					is.skip(dataSize);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void close() {
		try {
			this.stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
