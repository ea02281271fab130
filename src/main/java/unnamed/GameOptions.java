/*
 * Game-wide switches read by the hero: flags[3] doubles the experience gained and flags[8] lifts
 * the level-60 cap. Nothing in the game turns them on, so both stay off.
 */
package unnamed;

public final class GameOptions {
    public static boolean[] flags = new boolean[9];
}
