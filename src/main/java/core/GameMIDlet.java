/*
 * MIDlet entry point that keeps itself in a static instance, sets up the Display and starts the
 * game through Display2 when first started; quit calls the GameUtil release and website helpers,
 * then notifies destruction.
 */
package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Display2;
import unnamed.GameUtil;

public class GameMIDlet extends MIDlet {

    public Display display;
    public static GameMIDlet instance;

    public GameMIDlet () {}

    public void startApp() {
        // The null check means a startApp call after a pause does nothing, so Display2 is built
        // only once.
        if (display == null) {
            instance = this;
            display = Display.getDisplay(this);

            new Display2();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean arg) {
    }

    public final void quit() {
        GameUtil.releasePlayer();
        GameUtil.openWebsite();
        destroyApp(true);
        notifyDestroyed();
    }
}
