/*
 * Wraps one AppContext built in the constructor and forwards user-info requests, key events and
 * score submissions to it.
 */
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MBoxClient {
    private AppContext engine;

    public MBoxClient(MIDlet midlet, Display display, Displayable displayable, InfoListener listener, int mode, int level,  String token) {
        // The values 320, 240, -6 and -7 are fixed here; callers supply only the platform objects,
        // listener, mode, level and token.
        engine = new AppContext(midlet, display, displayable, listener, 320, 240, -6, -7, mode, level, token);
    }
    
    public final OppUserInfo getUserInfo() {
        return engine.getUserInfo();
    }

    public final void requestOppUserInfo() {
        engine.requestOppUserInfo(1002);
    }

    public final void handleKey(int keyEvent, int keyCode) {
        engine.onKeyEvent(keyEvent, keyCode);
    }

    /**
     * All seven values go unchanged to AppContext.startConnect.
     */
    public final void sendScore(int score, String oppUin, int oppScore, int winner, String dataKey, String dataValue, String extInfo) {
        engine.startConnect(score, oppUin, oppScore, winner, dataKey, dataValue, extInfo);
    }
}
