// Stand-in for com.spoledge.aacdecoder.MultiPlayer (aacdecoder-android, not served). The real
// player decodes AAC/MP3 with a native library (libaacdecoder.so) and plays it on an AudioTrack;
// there is no native decoder here, so this one does NO audio decoding or playback. It opens the
// stream, reads it, and reports the player callbacks: started, ICY metadata (the icy-name and
// icy-genre headers, and StreamTitle etc. from the in-band metadata when icy-metaint is given),
// buffer progress now and then, exceptions and stop.
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {

    public static final int DEFAULT_AUDIO_BUFFER_CAPACITY_MS = 1500;
    private static final int DEFAULT_BITRATE_KBPS = 128;
    private static final Pattern META_FIELD = Pattern.compile("(\\w+)='(.*?)';");

    private volatile PlayerCallback mCallback;
    /** Bumped by every play and stop; a playing thread ends once it no longer matches. */
    private volatile int mGeneration;
    private volatile URLConnection mConnection;

    public MultiPlayer() {
    }

    public MultiPlayer(PlayerCallback callback) {
        mCallback = callback;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        mCallback = callback;
    }

    public PlayerCallback getPlayerCallback() {
        return mCallback;
    }

    public void playAsync(final String url) {
        final int generation;
        synchronized (this) {
            generation = ++mGeneration;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(url, generation);
            }
        }, "MultiPlayer").start();
    }

    public void stop() {
        synchronized (this) {
            mGeneration++;
        }
        URLConnection connection = mConnection;
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    private void play(String url, int generation) {
        PlayerCallback callback = mCallback;
        boolean started = false;
        InputStream in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            mConnection = connection;
            in = connection.getInputStream();
            if (generation != mGeneration) {
                return;
            }
            started = true;
            if (callback != null) {
                callback.playerStarted();
                reportHeader(connection, "icy-name", callback);
                reportHeader(connection, "icy-genre", callback);
            }
            int metaInt = intHeader(connection, "icy-metaint", 0);
            int bitrate = intHeader(connection, "icy-br", DEFAULT_BITRATE_KBPS);
            readStream(in, metaInt, bitrate, generation, callback);
        } catch (Throwable t) {
            if (generation == mGeneration && callback != null) {
                callback.playerException(t);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // perf is the decoder's speed figure in the real player; nothing is decoded here.
            if (started && callback != null) {
                callback.playerStopped(0);
            }
        }
    }

    private void readStream(InputStream in, int metaInt, int bitrateKbps, int generation,
            PlayerCallback callback) throws IOException {
        byte[] buffer = new byte[4096];
        int untilMeta = metaInt;
        long bytesSinceFeed = 0;
        long totalMs = 0;
        while (generation == mGeneration) {
            int want = metaInt > 0 ? Math.min(buffer.length, untilMeta) : buffer.length;
            int n = in.read(buffer, 0, want);
            if (n < 0) {
                return;
            }
            bytesSinceFeed += n;
            if (metaInt > 0 && (untilMeta -= n) == 0) {
                readMetadata(in, callback);
                untilMeta = metaInt;
            }
            // Audio milliseconds received, worked out from the stream bitrate.
            long ms = bytesSinceFeed * 8 / Math.max(1, bitrateKbps);
            if (ms >= DEFAULT_AUDIO_BUFFER_CAPACITY_MS / 3 && callback != null) {
                totalMs += ms;
                bytesSinceFeed = 0;
                callback.playerPCMFeedBuffer(totalMs >= DEFAULT_AUDIO_BUFFER_CAPACITY_MS,
                        (int) Math.min(totalMs, DEFAULT_AUDIO_BUFFER_CAPACITY_MS),
                        DEFAULT_AUDIO_BUFFER_CAPACITY_MS);
            }
        }
    }

    /** An ICY metadata block: one length byte (times 16), then "Key='value';" fields. */
    private void readMetadata(InputStream in, PlayerCallback callback) throws IOException {
        int length = in.read();
        if (length < 0) {
            throw new IOException("Stream ended in metadata");
        }
        byte[] block = new byte[length * 16];
        int read = 0;
        while (read < block.length) {
            int n = in.read(block, read, block.length - read);
            if (n < 0) {
                throw new IOException("Stream ended in metadata");
            }
            read += n;
        }
        if (block.length == 0 || callback == null) {
            return;
        }
        Matcher m = META_FIELD.matcher(new String(block, "UTF-8").trim());
        while (m.find()) {
            callback.playerMetadata(m.group(1), m.group(2));
        }
    }

    private static void reportHeader(URLConnection connection, String name, PlayerCallback callback) {
        String value = connection.getHeaderField(name);
        if (value != null) {
            callback.playerMetadata(name, value);
        }
    }

    private static int intHeader(URLConnection connection, String name, int def) {
        try {
            return Integer.parseInt(connection.getHeaderField(name).trim());
        } catch (Exception e) {
            return def;
        }
    }
}
