/*
 * Tells the player about a newly granted achievement through the game's text dialog
 * (Game.message, drawn while Game.messageVisible): its title and marker, then its reward text,
 * for SHOW_MILLIS, or until dismiss closes it.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class AchievementNotifier {
    private static final long SHOW_MILLIS = 3000L;
    private static Timer timer;

    public static synchronized void show(byte id) {
        Game.message = Achievements.describeAchievement(id) + " " + Achievements.getRewardText(id);
        Game.messageVisible = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                dismiss();
            }
        }, SHOW_MILLIS);
    }

    public static synchronized void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Game.messageVisible = false;
        Game.message = null;
    }
}
