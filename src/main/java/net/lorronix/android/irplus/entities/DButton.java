/*
 * Holds one button's label, code and look as public fields, serialized together with its device.
 * The defaults give an empty label and code, a white 12-size label on dark grey, one column, and
 * no image or padding.
 */
package net.lorronix.android.irplus.entities;

import android.graphics.Color;

import java.io.Serializable;

/**
 * One button of a device: its label, code and look.
 */
public class DButton implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored buttons readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public String buttonLabel = "";
    public String infraredCode = "";
    /** The code holds macro steps ("[device];label;{ms};") instead of an IR code. */
    public boolean isMacro = false;
    public int backgroundColor = Color.DKGRAY;
    public int labelColor = Color.WHITE;
    public float labelSize = 12f;
    /** Columns the button takes in its row. */
    public int span = 1;
    /** Base64 image shown above the label, or null. */
    public String bitmap = null;
    public int bitmapHeight = 0;
    /** Left, top, right, bottom in pixels, or null. */
    public int[] padding = null;
}
