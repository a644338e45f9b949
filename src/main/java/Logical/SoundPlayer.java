/*
 * Loads every clip listed in soundFiles into a prefetched Player during construction and plays one
 * by index on request. The SOUND_* constants are indexes into soundFiles, so the two lists must
 * stay in the same order. A clip that fails to load leaves a null player. playSound swallows the
 * resulting exception, like any playback error, and does nothing while Game.soundOn is false.
 */
package Logical;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer extends Thread
{
    Timer timer;

    private final String soundFiles[]
            = { "/disband.mid", // All soundFiles files must go in here
                "/failure.mid",
                "/splash.mid",
                "/warp.mid",
                "/shoot.mid",
                "/levelend.amr" };

    private Player players[];
    private VolumeControl volumeControls[];
    private byte[][] soundData;
    private static boolean loaded[];

    public final static int SOUND_DISBAND = 0; // and place their index here.
    public final static int SOUND_FAILURE = 1;
    public final static int SOUND_SPLASH = 2;
    public final static int SOUND_WARP = 3;
    public final static int SOUND_SHOOT = 4;
    public final static int SOUND_LEVEL_END = 5;

    public SoundPlayer()
    {
        initPlayers();
    }

    private void initPlayers()
    {
        players = new Player[soundFiles.length];
        volumeControls = new VolumeControl[soundFiles.length];

        for (int i = 0; i < soundFiles.length; i++)
        {
            try
            {
                InputStream is = this.getClass().getResourceAsStream(soundFiles[i]);
                // The level end clip is the only AMR clip.
                players[i] = Manager.createPlayer(is, (i != SOUND_LEVEL_END ? "audio/midi" : "audio/amr"));
                // Prefetching acquires the media resources up front, so start() in playSound has
                // less to do before sound begins.
                players[i].prefetch();
            }
            catch (Exception ex)
            {
                players[i] = null;
                volumeControls[i] = null;
            }
        }
    }

    public void playSound(int i)
    {
        try
        {
            if (Game.soundOn)
            {
                // A loop count of 1 plays the clip once per call.
                players[i].setLoopCount(1);
                players[i].start();
            }
        }
        catch (Exception ex) { }
    }

    private void stopSound(int index) { }

    private void releaseSound() { }
}
