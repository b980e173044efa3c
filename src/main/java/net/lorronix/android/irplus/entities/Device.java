/*
 * Holds a remote control's send settings and its ordered list of buttons as public fields,
 * serializable so the whole device can be stored as one object. getButtonByLabel searches the list
 * in order. Labels are not forced to be unique, so with duplicates only the first match is found,
 * and a missing label gives null.
 */
package net.lorronix.android.irplus.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A remote control: its buttons and how their codes are sent.
 */
public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    public String deviceName = "";
    /** "" is the global room. */
    public String roomName = "";
    public List<DButton> buttons = new ArrayList<>();
    public int columns = 4;
    /** Rows on the left side of the split landscape layout; -1 splits in the middle. */
    public int rowSplit = -1;
    public float scaleRatio = 1f;
    /**
     * The carrier in Hz when the codes do not carry one; IrEncoder.getFrequency falls back to it.
     */
    public int frequency = 38000;
    /** How often a code is sent per press. */
    public int repeat = 1;
    /** Repetitions repeat the header (the first mark and space) too. */
    public boolean repeatheader = false;
    public IRCodeFormat format = IRCodeFormat.PRONTO_HEX;
    public String hw_button_volup_label = "";
    public String hw_button_voldown_label = "";

    /**
     * The first button with the given label, or null.
     */
    public DButton getButtonByLabel(String label) {
        for (DButton b : buttons) {
            if (b.buttonLabel.equals(label)) {
                return b;
            }
        }
        return null;
    }
}
