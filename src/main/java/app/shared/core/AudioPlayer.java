package app.shared.core;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * The app's one audio player: plays audio bytes through a file in the cache directory, and queued
 * audio after it, one after another.
 */
public class AudioPlayer {
    /**
     * One instance serves the whole app; getInstance creates it only on the first call.
     */
    private static AudioPlayer instance;

    private File file;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private MediaPlayer player;

    private AudioPlayer() { }

    /** The player, writing its audio to the cache directory of the given context. */
    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        // Set again on every call, so the latest caller's cache directory wins, and every play
        // overwrites this one file.
        instance.file = new File(context.getCacheDir(), "speech.wav");
        return instance;
    }

    public synchronized boolean isPlaying() {
        // Non-null from a started play until the queue runs dry, stop() is called, or a start
        // fails.
        return player != null;
    }

    /** Plays the audio now; null or empty audio is skipped. */
    public synchronized void play(byte[] audio) {
        if (audio == null || audio.length == 0) {
            return;
        }
        // The current player is released before the file it reads from is overwritten.
        release();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Each completion releases this player and starts the next queued audio, if there
                // is any.
                playNext();
            }
        });
        try {
            player.setDataSource(file.getPath());
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            player.start();
        } catch (IOException ex) {
            ex.printStackTrace();
            // A failed start leaves player null, so isPlaying() reads false.
            release();
        }
    }

    /** Plays the audio after what is playing and what is queued. */
    public synchronized void enqueue(byte[] audio) {
        if (audio == null || audio.length == 0) {
            return;
        }
        // With nothing playing, no completion will ever take from the queue, so the audio must
        // start at once.
        if (player == null) {
            play(audio);
        } else {
            queue.add(audio);
        }
    }

    public synchronized void stop() {
        queue.clear();
        release();
    }

    private synchronized void playNext() {
        release();
        byte[] next = queue.poll();
        if (next != null) {
            play(next);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
