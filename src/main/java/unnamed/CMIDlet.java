/*
 * The MIDlet that MicroEmulator starts. instance is the running MIDlet and canvas the game's
 * canvas, the screen that the portal client returns to. Its first start makes the canvas, shows
 * it, connects the portal client and starts the main loop; destroying it ends the loop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    public static Displayable canvas;

    protected void startApp() {
        if (instance != this) {
            instance = this;
            canvas = new Game();
            ScoreReporter.connect();
            new Thread(Game.screen).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        MusicPlayer.stopAll();
    }

    protected void destroyApp(boolean unconditional) {
        Game.screen = null;
        MusicPlayer.stopAll();
    }
}
