/*
 * Parses a radio "now playing" XML stream with SAX and returns the title, artist and album of the
 * last SONG element as a song item. parse builds a namespace-aware reader and turns off external
 * entity resolution when the reader allows it. It then attaches an anonymous handler whose start
 * and end callbacks raise and lower one flag per element, while characters() appends text to the
 * matching buffer. The handler writes into a three-slot array that parse reads after the reader
 * returns. Configuration, SAX and I/O failures are printed and yield null, and the stream is
 * closed on every path.
 */
package com.bridania.master.radio;

import android.util.Log;

import com.bridania.master.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultRadioXmlParser implements RadioXmlParser {
    public static final String TAG = DefaultRadioXmlParser.class.getSimpleName();

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream source) throws Exception {
        try {
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handler compares localName, which SAX fills only with namespace processing
            // (Android's parser does it by default; others must be asked).
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();

            /* Keep external entities from being resolved. */
            try {
                // If the first call throws, the second is skipped and parsing goes on with the
                // reader's default entity handling.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // The reader does not support these features; parse as before.
            }

            /* Create a new ContentHandler and apply it to the XML-Reader*/
            final String[] result = new String[3];

            // Each flag marks which element's text is being collected. A parser may deliver one
            // element's text in several characters() calls, each from offset start of ch, so text
            // is appended rather than assigned.
            ContentHandler contentHandler = new DefaultHandler() {
                // A flag is raised only in startElement and lowered only in the matching
                // endElement, so text outside these elements is dropped.
                private boolean mInSongTag = false;
                private boolean mInArtistTag = false;
                private boolean mInTitleTag = false;
                private boolean mInAlbumTag = false;
                private boolean mInLabelTag = false;
                // These buffers are cleared at each SONG start, so one song's text never carries
                // into the next.
                private StringBuilder mTitle = new StringBuilder();
                private StringBuilder mArtist = new StringBuilder();
                private StringBuilder mAlbum = new StringBuilder();
                private StringBuilder mLabel = new StringBuilder();

                // Only the first raised flag in this order receives the text, so if ARTIST were
                // nested inside TITLE, the nested text would go to the artist buffer alone.
                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    if(mInArtistTag) {
                        for(int x = 0; x < length; x++) {
                            mArtist.append(ch[start + x]);
                        }
                    } else if(mInTitleTag) {
                        for(int x = 0; x < length; x++) {
                            mTitle.append(ch[start + x]);
                        }
                    } else if(mInAlbumTag) {
                        for(int x = 0; x < length; x++) {
                            mAlbum.append(ch[start + x]);
                        }
                    } else if(mInLabelTag) {
                        for(int x = 0; x < length; x++) {
                            mLabel.append(ch[start + x]);
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {

                    if (mInArtistTag && localName.equalsIgnoreCase("ARTIST")){
                        mInArtistTag = false;
                    }
                    if (mInTitleTag && localName.equalsIgnoreCase("TITLE")) {
                        mInTitleTag = false;
                    }
                    if (mInAlbumTag && localName.equalsIgnoreCase("ALBUM")) {
                        mInAlbumTag = false;
                    }
                    if (mInLabelTag && localName.equalsIgnoreCase("LABEL")) {
                        mInLabelTag = false;
                    }

                    // Each SONG end overwrites the result array, so with several SONG elements the
                    // last one wins; with none, all three slots stay null.
                    if (mInSongTag && localName.equalsIgnoreCase("SONG")) {
                        mInSongTag = false;
                        Log.d(TAG, "Data: " + mTitle.toString());
                        String tmpTitle = mTitle.toString();
                        String tmpArtist = mArtist.toString();
                        String tmpAlbum = mAlbum.toString();
                        String tmpLabel = mLabel.toString();

                        result[0] = mTitle.toString();
                        result[1] = mArtist.toString();
                        result[2] = mAlbum.toString();

                        // The album slot falls back to LABEL only when the ALBUM text is empty and
                        // the LABEL text is not. For example, album "" and label "Label A" give
                        // result[2] = "Label A", while album "B" keeps "B" whatever the label.
                        if ((tmpAlbum == null || "".equalsIgnoreCase(tmpAlbum)) && tmpLabel != null && !"".equalsIgnoreCase(tmpLabel)) {
                            result[2] = mLabel.toString();
                        }
                    }
                }

                @Override
                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) throws SAXException {
                    // Starting a SONG also empties the buffers, so any text gathered before the
                    // first SONG start is discarded.
                    if (localName.equalsIgnoreCase("SONG")) {
                        mInSongTag = true;
                        mTitle.setLength(0);
                        mArtist.setLength(0);
                        mAlbum.setLength(0);
                        mLabel.setLength(0);
                    }
                    // Matching ignores case on localName, so <artist> and <ARTIST> are handled
                    // alike.
                    if (localName.equalsIgnoreCase("ARTIST")) {
                        mInArtistTag = true;
                    }
                    if (localName.equalsIgnoreCase("TITLE")) {
                        mInTitleTag = true;
                    }
                    if (localName.equalsIgnoreCase("ALBUM")) {
                        mInAlbumTag = true;
                    }
                    if (localName.equalsIgnoreCase("LABEL")) {
                        mInLabelTag = true;
                    }
                }

            };
            xr.setContentHandler(contentHandler);

            /* Parse the xml-data from the stream. */
            xr.parse(new InputSource(source));

            // This is reached only after the whole document parsed; a document with no SONG passes
            // three nulls to make.
            return AudioPlayer.RadioHistorySongItem.make(result[0], result[1], result[2]);
        } catch (ParserConfigurationException e) {
            // These failures are only printed; control runs through finally and the method then
            // returns null.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here on success and failure alike, so callers must not reuse it
            // after parse.
            if (source != null) {
                Utils.close(source);
            }
        }
        return null;
    }
}
