/*
 * Plays looping background music whose tracks are packed end to end in the single resource
 * /bin/music.bin. The first construction builds one shared Player per track from that file.
 * playTrack starts a track and rebuilds its Player on demand if the first pass left it null, and
 * stopAll halts them all. currentTrack keeps the last requested track so that playCurrent can
 * start it again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    /**
     * Set by every playTrack call, even when sound is off.
     */
    public static int currentTrack;
    private static Player[] players;
    // Byte offsets of each track inside /bin/music.bin
    private static int[] trackOffsets = {0, 11878, 30527, 43025};
    /**
     * One format per track: three tracks bounded by four offsets, with track i running from offset
     * i up to offset i+1.
     */
    private static String[] trackFormats = {"mid", "mid", "mid"};

    public MusicPlayer() {
        // players is static, so only the first instance loads; if loading fails it stays null and
        // the next construction tries again.
        if (players == null) {
            players = loadAllPlayers();
        }
    }

    /**
     * Maps a format name by its ending to the MIME type passed to Manager.createPlayer; an unknown
     * ending yields an empty string.
     */
    private static String mimeTypeFor(String s) {
        if (s.endsWith("amr")) {
            return "audio/amr";
        }
        if (s.endsWith("mid")) {
            return "audio/midi";
        }
        if (s.endsWith("wav")) {
            return "audio/x-wav";
        }
        if (s.endsWith("aac")) {
            return "audio/3gp";
        }
        return "";
    }

    private static Player loadPlayer(int track) {
        Player player = null;
        InputStream inputStream = AndroidAssetStream.openAsset("".getClass(), "/bin/music.bin");
        if (inputStream == null) {
            System.out.println("Vui lòng kiểm tra lại các tập tin nhạc nhập vào!");
            return null;
        }
        try {
            // Seeks to the track's start, and its size is the gap to the next offset, e.g. track 1
            // is 30527 - 11878 = 18649 bytes.
            DataInputStream data = new DataInputStream(inputStream);
            data.skipBytes(trackOffsets[track]);
            byte[] trackData = new byte[trackOffsets[track + 1] - trackOffsets[track]];
            data.readFully(trackData);
            inputStream.close();
            try {
                // The Player reads from an in-memory copy rather than the resource stream; if
                // realize or prefetch fails, whatever Player was created is still returned.
                player = Manager.createPlayer(new DataInputStream(new ByteArrayInputStream(trackData)), mimeTypeFor(trackFormats[track]));
                player.realize();
                player.prefetch();
                return player;
            } catch (MediaException e) {
                e.printStackTrace();
                System.out.println("Vui lòng kiểm tra lại chế độ khởi tạo nhạc!");
                return player;
            } catch (IOException e2) {
                e2.printStackTrace();
                System.out.println("Vui lòng kiểm tra lại chế độ khởi tạo nhạc!");
                return player;
            }
        } catch (IOException e3) {
            System.out.println("Vui lòng kiểm tra lại quá trình đọc các tập tin nhạc!");
            return null;
        }
    }

    public static void playCurrent() {
        playTrack(currentTrack);
    }

    public static void playTrack(int track) {
        currentTrack = track;
        // With sound off nothing is loaded or played, though the track is still recorded above.
        if (Game.musicEnabled) {
            if (players[track] == null) {
                players[track] = loadPlayer(track);
            }
            try {
                // A track that is already running is left alone, so a repeated request does not
                // restart it.
                if (players[track].getState() == Player.STARTED) {
                    return;
                }
                // A loop count of -1 makes the Player repeat without end.
                players[track].setLoopCount(-1);
                players[track].start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Player[] loadAllPlayers() {
        Player[] loaded = null;
        InputStream inputStream = AndroidAssetStream.openAsset("".getClass(), "/bin/music.bin");
        if (inputStream == null) {
            System.out.println("Vui lòng kiểm tra lại các tập tin nhạc nhập vào!");
            return null;
        }
        try {
            loaded = new Player[3];
            DataInputStream data = new DataInputStream(inputStream);
            for (int i = 0; i < 3; i++) {
                // Tracks are read one after another with no skip, which matches the layout because
                // offsets start at 0 and each track begins where the previous one ends.
                byte[] trackData = new byte[trackOffsets[i + 1] - trackOffsets[i]];
                data.readFully(trackData);
                try {
                    // A track that fails here stays null in the array and is loaded on its own by
                    // playTrack when it is first requested.
                    loaded[i] = Manager.createPlayer(new DataInputStream(new ByteArrayInputStream(trackData)), mimeTypeFor(trackFormats[i]));
                    loaded[i].realize();
                    loaded[i].prefetch();
                } catch (MediaException e) {
                    e.printStackTrace();
                    System.out.println("Vui lòng kiểm tra lại chế độ khởi tạo nhạc!");
                } catch (IOException e2) {
                    e2.printStackTrace();
                    System.out.println("Vui lòng kiểm tra lại chế độ khởi tạo nhạc!");
                }
            }
            inputStream.close();
        } catch (IOException e3) {
            System.out.println("Vui lòng kiểm tra lại quá trình đọc các tập tin nhạc!");
            return null;
        }
        return loaded;
    }

    public static void stopAll() {
        // Each stop has its own try, so one failing Player does not keep the rest playing.
        for (int i = 0; i < players.length; i++) {
            try {
                players[i].stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
