package com.tencent.mbox;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** Test MIDlet for the portal's screen tests: shows a game screen, from which the tests open the portal. */
public class PortalMIDlet extends MIDlet {
    static volatile PortalMIDlet instance;
    static Canvas game;

    protected void startApp() {
        game = new Canvas() {
            protected void paint(Graphics g) {
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
            }
        };
        Display.getDisplay(this).setCurrent(game);
        instance = this;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
