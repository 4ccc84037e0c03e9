/*
 * Reads a "nowplaying-info-list" XML stream with Android's pull parser and returns the artist and
 * title of its first "nowplaying-info" entry. parse positions the parser on the root tag and hands
 * it to readFeed, which scans the root's children and passes the first matching entry to
 * readModel. The stream is closed in finally, while parse and I/O errors propagate to the caller.
 */
package com.bridania.master.radio;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OSLRadioXmlParser implements RadioXmlParser {
    private static final String TAG = OSLRadioXmlParser.class.getSimpleName();

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream source) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(source, null);
            parser.nextTag();
            return readFeed(parser);
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }

    protected AudioPlayer.RadioHistorySongItem readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        AudioPlayer.RadioHistorySongItem value = null;

        // require throws unless the current start tag is "nowplaying-info-list", so any other root
        // fails the parse.
        parser.require(XmlPullParser.START_TAG, null, "nowplaying-info-list");
        // The scan stops at the first "nowplaying-info" start tag or at the first END_TAG it
        // meets. Any other start tag is only logged; next() then walks into it, so its end tag
        // ends the loop and null is returned.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("nowplaying-info")) {
                value = readModel(parser);
                break;
            } else {
                Log.e(TAG, "No available xml");
            }
        }

        return value;
    }

    /**
     * Expects two leading property children in a fixed order: the artist ("track_artist_name")
     * first, then the title ("cue_title"). The album is never read and stays null.
     */
    public AudioPlayer.RadioHistorySongItem readModel(XmlPullParser parser) throws XmlPullParserException, IOException {
        String title = null;
        String artist = null;
        String album = null;
        parser.nextTag();

        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("property") && parser.getAttributeValue(null, "name").equalsIgnoreCase("track_artist_name")) {
            // next() moves onto the property's text and nextTag() onto its end tag, so the
            // following nextTag lands on the next property.
            parser.next();
            artist = parser.getText();
            parser.nextTag();
        }

        parser.nextTag();

        int eventType = parser.getEventType();

        if (parser.getName().equalsIgnoreCase("property") && parser.getAttributeValue(null, "name").equalsIgnoreCase("cue_title")) {
            parser.next();
            title = parser.getText();
            parser.nextTag();
        }

        return new AudioPlayer.RadioHistorySongItem(title, artist, album);
    }
}
