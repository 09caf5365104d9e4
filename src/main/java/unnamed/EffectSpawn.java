/*
 * Holds one effect placement read as four bytes (sheet id, repeat count, tile x, tile y); spawn
 * draws that map effect centred on the tile's isometric screen point, shifted by the camera.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectSpawn {
	public byte sheetId;

	public byte repeats;

	public byte tileX;

	public byte tileY;

	public EffectSpawn(DataInputStream ds) {
		this.load(ds);
	}

	private void load(DataInputStream ds) {
		try {
			this.sheetId = ds.readByte();
			this.repeats = ds.readByte();
			this.tileX = ds.readByte();
			this.tileY = ds.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void spawn() {
		MapEffect eft = Display2.mapLoader.loadMapEffect(this.sheetId);
		int x = MapRenderer.isoX(this.tileX, this.tileY) + Game.cameraX;
		int y = Game.instance.map.isoY(this.tileX, this.tileY) + Game.cameraY;
		eft.drawCentered(this.repeats, x, y);
	}
}
