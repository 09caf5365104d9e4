/*
 * Loads numbered binary records stored as classpath resources, with one folder per kind of record,
 * and hands each opened stream to the matching type's constructor to parse. Each loader returns
 * null when the resource is absent, and only missing map content also shows a message to the user.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class MapDataLoader
{
	public final MapData loadMapContent(int mapID)
	{
		InputStream inputStream;
		// The path is absolute from the classpath root, so ID 12 looks up /file/mapcontent/12.
		if((inputStream = getClass().getResourceAsStream(new StringBuffer().append("/file/mapcontent/").append(mapID).toString())) != null) {
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			// Parsing happens inside the constructor, so the stream must stay open until it
			// returns.
			MapData mapData = new MapData(dataInputStream);

			try {
				// A failure while closing is only printed, and the object already built is still
				// returned.
				dataInputStream.close();
			} catch(Exception exception) {
				exception.printStackTrace();
			}

			return mapData;
		} else {
			// The message names the missing ID before null is returned to the caller.
			UiPainter.showMessage(new StringBuffer().append("地圖元件").append(mapID).append("沒有資料").toString());
			return null;
		}
	}

	public final MapEffect loadMapEffect(int effectID)
	{
		InputStream inputStream;
		if((inputStream = getClass().getResourceAsStream(new StringBuffer().append("/file/mapeffect/").append(effectID).toString())) != null) {
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			MapEffect mapEffect = new MapEffect(dataInputStream);

			try {
				dataInputStream.close();
			} catch(Exception exception) {
				exception.printStackTrace();
			}

			return mapEffect;
		} else {
			return null;
		}
	}

	public final EventScript loadEventPage(int pageID)
	{
		InputStream inputStream;
		if((inputStream = getClass().getResourceAsStream(new StringBuffer().append("/file/eventpage/").append(pageID).toString())) != null) {
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			EventScript eventScript = new EventScript(dataInputStream);

			try {
				dataInputStream.close();
			} catch(Exception exception) {
				exception.printStackTrace();
			}

			return eventScript;
		} else {
			return null;
		}
	}

	public final EventScript loadDataEventPage(int pageID)
	{
		InputStream inputStream;
		// This uses the same lookup as loadEventPage but a separate folder, so the same ID can
		// name two different scripts.
		if((inputStream = getClass().getResourceAsStream(new StringBuffer().append("/file/dataeventpage/").append(pageID).toString())) != null) {
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			EventScript eventScript = new EventScript(dataInputStream);

			try {
				dataInputStream.close();
			} catch(Exception exception) {
				exception.printStackTrace();
			}

			return eventScript;
		} else {
			return null;
		}
	}
}
