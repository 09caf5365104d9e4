/*
 * Reads four booleans from a stream when constructed. openIfFree then hands them to a forced
 * Action started for the current player, but only when that player is not computer-controlled.
 */
package unnamed;

import java.io.DataInputStream;

public final class ActionFlags {
  public boolean[] flags;

  public ActionFlags(DataInputStream thestream) {
    this.flags = new boolean[4];
    this.readFlags(thestream);
  }

  private void readFlags(DataInputStream thestream) {
    try {
      for (byte i = 0; i < this.flags.length; i++) {
        this.flags[i] = thestream.readBoolean();
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void openIfFree() {
    NpcCharacter character = Game.instance.getCurrentPlayer();

    if (!character.computer) {
      Action action = new Action(Display2.instance, character);
      action.forced = true;
      action.start();
      action.offer(this.flags);
    }
  }
}
