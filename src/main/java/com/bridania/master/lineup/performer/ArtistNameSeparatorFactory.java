/*
 * Decides where a letter heading goes between performers in a list and builds that heading view,
 * ignoring a leading "the " and letter case when comparing names.
 */
package com.bridania.master.lineup.performer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.garravik.data.model.Performer;

import java.util.Locale;

/**
 * This class is used by the ArtistAdapter to insert dividers in the ListView to separate
 * letter groups (A, B, C, etc.)
 */
public class ArtistNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Performer> {


    private final LayoutInflater mInflater;

    public ArtistNameSeparatorFactory(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Performer previousItem, Performer newItem) {
        // With no previous item a separator is needed for any non-empty name other than exactly
        // "the "; the previous-item branch below can overrule this.
        boolean needsSeparator = newItem.getName() != null && !newItem.getName().isEmpty()
                && !"the ".equalsIgnoreCase(newItem.getName());

        if (previousItem != null) {
            String name1 = previousItem.getName();
            // newItem is dereferenced without a check whenever previousItem is non-null.
            String name2 = newItem.getName();
            // A previous or new item without a name never gets a separator.
            if (name1 == null) {
                return false;
            }
            if (name2 == null) {
                return false;
            }

            name1 = name1.toLowerCase(Locale.US);
            name2 = name2.toLowerCase(Locale.US);

            if (name1.startsWith("the ")) {
                name1 = name1.substring("the ".length());
            }
            if (name2.startsWith("the ")) {
                name2 = name2.substring("the ".length());
            }

            // Example: "The Beatles" then "Bob" both reduce to 'b', so no separator; "Adele" then
            // "Bjork" differ, so one is added. An empty stripped name maps to 0.
            char letter1 = name1.isEmpty() ? 0 : name1.charAt(0);
            char letter2 = name2.isEmpty() ? 0 : name2.charAt(0);

            if (letter1 == letter2 || name2.isEmpty()) {
                needsSeparator = false;
            }
        }

        return needsSeparator;
    }

    @Override
    public View makeSeparator(Performer data, View convertView) {
        if (convertView == null) {
            // Reuses convertView when given; inflation happens only when none is passed.
            convertView = mInflater.inflate(R.layout.list_separator_default, null);
        }

        // Shows the upper-cased first letter after stripping "the ", so "The Beatles" gives "B";
        // this expects a name with at least one character after that prefix.
        String name = data.getName().toLowerCase(Locale.getDefault());
        if (name.startsWith("the ")) {
            name = name.substring("the ".length());
        }
        char letter = Character.toUpperCase(name.charAt(0));

        final TextView separatorTextView = (TextView) convertView.findViewById(R.id.text);
        separatorTextView.setText("" + letter);

        return convertView;

    }
}
