/*
 * Connects the game to an online score service through a single static client and a private
 * listener instance. connect must run first, because submitRecord, sendCommand and disconnect all
 * use client. The listener callback turns upload results into the game's dialog state and
 * refreshes the stored user info.
 */
package unnamed;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;

public final class ScoreReporter implements InfoListener {
    private static ScoreReporter bridge = null;
    public static MBoxClient client = null;
    private static byte reserved = 10;
    public static OppUserInfo userInfo = null;
    public static int refreshInterval = 140;
    public static int retryLimit = 16;

    private ScoreReporter() {
    }

    @Override
    public final void onInfo(int infoType, ResponseInfo info) {
        String errMsg = null;
        switch (infoType) {
            case 3:
                switch (info.getCode()) {
                    case -1:
                        errMsg = "T\u1ea3i d\u1eef li\u1ec7u l\u00ean th\u1ea5t b\u1ea1i";
                        break;
                    case 0:
                        errMsg = info.getMessage();
                        break;
                }
                break;
            case 8:
                userInfo = client.getUserInfo();
                break;
        }
        // Only a waiting caller is updated; clearing the flag means one reply ends one wait.
        if (Game.awaitingResponse) {
            Game.loading = false;
            Game.messageVisible = true;
            Game.message = errMsg;
            Game.awaitingResponse = false;
        }
    }

    public static void connect() {
        bridge = new ScoreReporter();
        // refreshInterval and retryLimit are read only here, so changes to them affect only later
        // calls to connect.
        client = new MBoxClient(CMIDlet.instance, Display.getDisplay(CMIDlet.instance), CMIDlet.canvas, bridge, refreshInterval, retryLimit, " ");
    }

    public static final void submitRecord(int mapId, String name, int score, int rank, String username, String timestamp) {
        // Set before sending, whatever the upload result turns out to be.
        Game.recordSubmitted = true;
        StringBuffer summary = new StringBuffer();
        summary.append(Game.player.attributes[6]).append("|").append(Game.player.motion[0]).append("|").append(Game.player.motion[6]).append("|").append(Game.player.motion[7]).append("|").append(Game.player.motion[3]).append("|").append(Game.player.motion[34]).append("|").append(Game.player.motion[35]).append("|").append(Game.player.motion[36]).append("|").append(Game.player.motion[37]).append("|").append(Game.player.motion[39]).append("|").append(Game.player.equipSlots[0][0]).append("|").append(Game.player.equipSlots[1][0]).append("|").append(Game.player.equipSlots[2][0]).append("|").append(Game.player.equipSlots[3][0]).append("|").append(Game.player.equipSlots[4][0]).append("|").append(Game.player.equipSlots[4][1]).append("|");
        // The summary ends with the animOffsets count and each value, every field ending in a
        // pipe: {5, 9} appends 2|5|9|, and null appends 0|.
        if (Game.player.animOffsets == null) {
            summary.append("0|");
        } else {
            summary.append(Integer.toString(Game.player.animOffsets.length)).append("|");
            for (int j = 0; j < Game.player.animOffsets.length; j++) {
                summary.append(Integer.toString(Game.player.animOffsets[j])).append("|");
            }
        }
        client.sendScore(mapId, name, score, rank, username, summary.toString(), timestamp);
    }

    public static void sendCommand(int cmd) {
        // Passes 2 as the request type along with the command code.
        client.handleKey(2, cmd);
    }

    public static void disconnect() {
        client.requestOppUserInfo();
    }
}
