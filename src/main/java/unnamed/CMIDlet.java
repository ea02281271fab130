/*
 * The MIDlet that MicroEmulator starts. instance is the running MIDlet and appId the game's
 * canvas, the screen that the portal client returns to.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    public static Displayable appId;

    protected void startApp() {
        if (instance == null) {
            instance = this;
            Game.screen = new Game();
            appId = Game.screen;
        }
        Display.getDisplay(this).setCurrent(appId);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
