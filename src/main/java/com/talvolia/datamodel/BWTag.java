/*
 * Splits the raw tag string into a label and a colour once, in the constructor; after that both
 * are only read.
 */
package com.talvolia.datamodel;

import android.graphics.Color;

/**
 * A job tag. The SDK gives each tag as one string: the label, optionally followed by a colour
 * after a '#' ("urgent#FF0000"). Without a valid colour the tag is grey.
 */
public class BWTag {
    private String value;
    private int color = Color.GRAY;

    public BWTag(String tag) {
        value = tag == null ? "" : tag;
        // lastIndexOf finds the final '#', so "a#b#00FF00" keeps the label "a#b".
        int hash = value.lastIndexOf('#');
        if (hash >= 0) {
            try {
                color = Color.parseColor(value.substring(hash));
                // The label is cut only after parsing succeeds, so "a#xyz" stays whole and grey.
                value = value.substring(0, hash);
            } catch (IllegalArgumentException e) {
                // not a colour: the '#' belongs to the label
            }
        }
    }

    public int getColor() {
        return color;
    }

    public String getValue() {
        return value;
    }
}
