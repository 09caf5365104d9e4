/*
 * Reads a counted list of event pieces from a stream, building each one from its type byte, and
 * later runs them in list order through dispatch. readEvent is also used by EventBranch to read
 * its own nested lists. dispatch is called both by run and by EventBranch.execute, so a nested
 * list runs fully inside the outer pass before the outer list moves on. isFlagSet and
 * isCounterAtLeast test the shared arrays in Display2 and treat a negative index as a condition
 * that always holds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// A list of event pieces read from a stream and run in order. Branching pieces nest further lists.
public final class EventScript {
    // Branching, conditional, simple commands, and not-so-simple events are stored here.
    public Vector events;
    public byte mode = 0;

    public EventScript(DataInputStream dis) {
        // The list is created before load so readEvent always has somewhere to add pieces; if
        // reading throws partway, the pieces read so far stay in the list and the error is only
        // printed.
        this.events = new Vector();
        load(dis);
    }

    private void load(DataInputStream dis) {
        try {
            // read event definitions
            byte eventCount = dis.readByte();
            // The count is a signed byte, so a stored value above 127 reads as negative and the
            // loop reads no pieces at all.
            int i;
            for (i = 0; i < eventCount; i++) {
                // The type byte is read here and handed over, so readEvent expects the stream to
                // sit just past it, at the start of that piece's own data.
                byte type = dis.readByte();
                readEvent(this.events, dis, type);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each constructor reads its own data from the stream, so pieces must be read strictly in
     * stored order. A type with no case here, such as 17 or 18, adds nothing and reads no further
     * bytes.
     */
    public static void readEvent(Vector eventlist, DataInputStream dis, byte type) {
        switch (type) {
            case 1: // Text dialog
                eventlist.addElement(new TextDialog(dis));
                break;
            case 2: // Timed command
                eventlist.addElement(new TimedCommand(dis));
                break;
            case 3: // Script event
                eventlist.addElement(new ScriptEvent(dis));
                break;
            case 4: // Flag
                eventlist.addElement(new Flag(dis));
                break;
            case 5: // Short array operation
                eventlist.addElement(new ShortArrayOp(dis));
                break;
            case 6: // Option dialog
                eventlist.addElement(new OptionMenu(dis));
                break;
            case 7: // Modify message
                eventlist.addElement(new MessageEntry(dis));
                break;
            case 8: // Random
                eventlist.addElement(new RandomPool(dis));
                break;
            case 9: // Conditional group
                eventlist.addElement(new ConditionalGroup(dis));
                break;
            case 10: // Sprite effect
                eventlist.addElement(new EffectSpawn(dis));
                break;
            case 11: // Fade
                eventlist.addElement(new FadeEvent(dis));
                break;
            case 12: // Image
                eventlist.addElement(new BannerImage(dis));
                break;
            case 13: // Music
                eventlist.addElement(new MusicEvent(dis));
                break;
            case 14: // Chain
                eventlist.addElement(new TriggerLink(dis));
                break;
            case 15: // Switch stage
                eventlist.addElement(new LevelLink(dis));
                break;
            case 16: // Game over
                // Game over carries no data in the stream; it is stored as the plain string
                // "GameOver", which dispatch matches with equals.
                eventlist.addElement("GameOver");
                break;
            case 19: // Action flag
                eventlist.addElement(new ActionFlags(dis));
                break;
            case 20: // Branching
                eventlist.addElement(new EventBranch(dis));
                break;
            case 21: // Map modification
                eventlist.addElement(new MapEvent(dis));
                break;
            case 22: // Trigger event
                eventlist.addElement(new TriggerEvent(dis));
                break;
            case 23: // Event condition
                eventlist.addElement(new EventCondition(dis));
                break;
        }
    }

    /**
     * A negative index means no flag to check, so the test passes; otherwise the flag counts as
     * set at 1 or more, e.g. flags[3] == 2 gives true and 0 gives false.
     */
    public static boolean isFlagSet(int flag) {
        if (flag >= 0) {
            return Display2.flags[flag] >= 1;
        } else {
            return true;
        }
    }

    /**
     * Same rule as isFlagSet: counters[5] == 4 with min 3 gives true, min 5 gives false, and index
     * -1 gives true whatever min is.
     */
    public static boolean isCounterAtLeast(int counterIndex, int min) {
        if (counterIndex >= 0) {
            return Display2.counters[counterIndex] >= min;
        } else {
            return true;
        }
    }

    public final void run() {
        dispatch(this.events);
    }

    /**
     * Walks the list by index and picks the call through an instanceof chain, so each piece
     * finishes its call before the next one starts.
     */
    public static void dispatch(Vector events) {
        int i;
        // go through the list
        for (i = 0; i < events.size(); i++) {
            Object evt;
            // TextDialog
            if ((evt = events.elementAt(i)) instanceof TextDialog) {
                ((TextDialog) evt).show();
            } // TimedCommand
            else if (evt instanceof TimedCommand) {
                ((TimedCommand) evt).execute();
            } // ScriptEvent
            else if (evt instanceof ScriptEvent) {
                ((ScriptEvent) evt).apply();
            } // Flag
            else if (evt instanceof Flag) {
                ((Flag) evt).apply();
            } // ShortArrayOp
            else if (evt instanceof ShortArrayOp) {
                ((ShortArrayOp) evt).apply();
            } // OptionMenu
            else if (evt instanceof OptionMenu) {
                ((OptionMenu) evt).runMenu();
            } // BannerImage
            else if (evt instanceof BannerImage) {
                ((BannerImage) evt).showImage();
            } // MessageEntry
            else if (evt instanceof MessageEntry) {
                ((MessageEntry) evt).changeMusic();
            } // RandomPool
            else if (evt instanceof RandomPool) {
                ((RandomPool) evt).pick();
            } // ConditionalGroup
            else if (evt instanceof ConditionalGroup) {
                ((ConditionalGroup) evt).run();
            } // EffectSpawn
            else if (evt instanceof EffectSpawn) {
                ((EffectSpawn) evt).spawn();
            } // FadeEvent
            else if (evt instanceof FadeEvent) {
                ((FadeEvent) evt).draw();
            } // MusicEvent
            else if (evt instanceof MusicEvent) {
                ((MusicEvent) evt).apply();
            } // TriggerLink
            else if (evt instanceof TriggerLink) {
                ((TriggerLink) evt).trigger();
            } // LevelLink
            else if (evt instanceof LevelLink) {
                ((LevelLink) evt).enter();
            } // String
            else if (evt instanceof String) {
                String str = (String) evt;
                // "overbattle" ends the whole list at once, with no other effect.
                if (str.equals("overbattle")) {
                    break;
                }
                // "PASSALL" fills the screen with colour 0 and the loop carries on; any string not
                // matched here is skipped.
                if (str.equals("PASSALL")) {
                    UiPainter.fillScreen(0);
                } else if (str.equals("GameOver")) {
                    // We won't process the rest of the list after this.
                    Game.instance.quitting = true;
                    // Setting quitting before the break means the pieces after GameOver in this
                    // list never run.
                    break;
                }
            } // ActionFlags
            else if (evt instanceof ActionFlags) {
                ((ActionFlags) evt).openIfFree();
            } // EventBranch
            else if (evt instanceof EventBranch) {
                ((EventBranch) evt).execute();
            } // MapEvent
            else if (evt instanceof MapEvent) {
                ((MapEvent) evt).trigger();
            } // TriggerEvent
            else if (evt instanceof TriggerEvent) {
                ((TriggerEvent) evt).runForSeason();
            } // EventCondition
            else if (evt instanceof EventCondition) {
                ((EventCondition) evt).execute();
            }
        }
    }
}
