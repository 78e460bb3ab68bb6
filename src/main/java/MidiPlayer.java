import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One MIDI resource played through the device's MMAPI. play() starts it only while soundEnabled
 * is on.
 */
public class MidiPlayer {
    public static boolean soundEnabled = true;
    private Player player;

    public MidiPlayer(String path) throws Exception {
        player = Manager.createPlayer(MidiPlayer.class.getResourceAsStream(path), "audio/midi");
        // A player the device could not open is left closed.
        if (player.getState() == Player.CLOSED) {
            throw new MediaException("cannot play " + path);
        }
        player.prefetch();
    }

    public void play() {
        if (soundEnabled) {
            try {
                player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        try {
            // A player that has played to its end is no longer started.
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
        player.close();
    }
}
