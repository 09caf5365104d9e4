package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

// Runs one of several event lists, chosen by the current player or by who shares its tile
public final class EventBranch {
    // 0: Based on the current player (1P, 2P, 3P)
    // 1: Based on which other players stand on the current player's tile
    public byte mode;

    // Group of event pieces
    public Vector[] branches;

    public EventBranch(DataInputStream dis) {
        load(dis);
    }

    private void load(DataInputStream dis) {
        try {
            this.mode = dis.readByte();

            // Branches
            byte branchCount = dis.readByte();
            this.branches = new Vector[branchCount];
            for (int i = 0; i < this.branches.length; i++) {
                byte evCount;
                if ((evCount = dis.readByte()) > 0) {
                    this.branches[i] = new Vector();
                }

                for (int j = 0; j < evCount; j++) {
                    EventScript.readEvent(this.branches[i], dis, dis.readByte());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void execute() {
        int evIndex = -1;
        Vector events;
        if (this.mode == 0) {
            if (this.branches[Game.instance.currentPlayer] != null) {
                events = this.branches[Game.instance.currentPlayer];
            } else {
                return;
            }
        } else if (this.mode == 1) {
            if ((evIndex = resolveBranchIndex()) != -1) {
                if (this.branches[evIndex] != null) {
                    events = this.branches[evIndex];
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        EventScript.dispatch(events);
    }

    private static int resolveBranchIndex() {
        NpcCharacter current = Game.instance.getCurrentPlayer();
        NpcCharacter sameTile = null;
        int occupants = 0;

        // Look for other characters in the same tile
        for (int i = 0; i < Game.instance.players.size(); i++) {
            NpcCharacter others;
            if (!(others = (NpcCharacter) Game.instance.players.elementAt(i)).equals(current) && current.tileX == others.tileX && current.tileY == others.tileY) {
                sameTile = others;
                occupants++;
            }
        }

        // being on the same tile as two other characters
        if (occupants == 2) {
            return 2;
        } // being on the same tile as one other character => branch chosen by the pair
        else if (occupants == 1) {
            switch (Game.instance.currentPlayer) {
                case 0: // P1
                    if (Game.instance.players.indexOf(sameTile) == 1) {
                        return 0;
                    } else if (Game.instance.players.indexOf(sameTile) == 2) {
                        return 1;
                    }
                    break;

                case 1: // P2
                    if (Game.instance.players.indexOf(sameTile) == 0) {
                        return 0;
                    }
                    break;

                case 2: // P3
                    if (Game.instance.players.indexOf(sameTile) == 0) {
                        return 1;
                    }
                    break;
            }
        }
        return -1;
    }
}
