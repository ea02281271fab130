/*
 * Tells the player about a newly granted achievement through the game's text dialog
 * (Game.message, drawn while Game.messageVisible): its title and marker, then its reward text.
 */
package unnamed;

public final class AchievementNotifier {

    public static void show(byte id) {
        Game.message = Achievements.describeAchievement(id) + " " + Achievements.getRewardText(id);
        Game.messageVisible = true;
    }

    public static void dismiss() {
        Game.messageVisible = false;
        Game.message = null;
    }
}
