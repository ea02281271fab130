/*
 * Android side of the game's music: resumes the game's background music through its MusicPlayer.
 */
package sound;

import unnamed.MusicPlayer;

public class AndroidSound {

	/**
	 * Plays the game's current track again, looping as all its tracks do; a track that already
	 * plays goes on undisturbed, so the call may repeat on every touch.
	 */
	public static void playLooped(boolean looped) {
		MusicPlayer.playCurrent();
	}
}
