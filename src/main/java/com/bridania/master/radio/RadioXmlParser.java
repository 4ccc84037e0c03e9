package com.bridania.master.radio;

import java.io.InputStream;

/**
 * Reads the song now playing from the radio's now-playing XML. AudioPlayer picks the
 * implementation by the global radio parse mode.
 */
public interface RadioXmlParser {

    /**
     * Returns the current song, or null when the stream holds none.
     */
    AudioPlayer.RadioHistorySongItem parse(InputStream source) throws Exception;
}
