/*
 * Converts a Device and its buttons to the XML device file and back. toXml writes each field as an
 * attribute through attribute and escape, colours as #AARRGGBB hex, and each button's code as
 * element text. fromXml parses with the platform DOM parser and falls back to defaults for missing
 * attributes. Numbers go through String.valueOf and parseInt or parseFloat, which ignore the
 * locale, so a file written on one phone reads back on another.
 */
package net.lorronix.android.irplus.loader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.IrEncoder;

/**
 * The device file format:
 * <pre>
 * &lt;device name="TV" room="" columns="4" rowSplit="-1" scale="1.0" frequency="38000" repeat="1"
 *         repeatHeader="false" format="PRONTO_HEX" volUp="Vol+" volDown="Vol-"&gt;
 *   &lt;button label="Power" background="#FF444444" color="#FFFFFFFF" size="12.0" span="1"
 *           macro="false" bitmap="base64" bitmapHeight="0" padding="1,2,3,4"&gt;CODE&lt;/button&gt;
 * &lt;/device&gt;
 * </pre>
 */
public class InfraredCodeFormatter {

    /**
     * Escapes the characters that would break attribute or element text. A newline becomes &#10;
     * because a parser turns a raw newline inside an attribute into a space. Null is written as an
     * empty string.
     */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Appends name="value" with a leading space. String.valueOf lets ints, floats and booleans go
     * straight in, so a float 1.0 is written as 1.0 and a boolean as true.
     */
    private static void attribute(StringBuilder sb, String name, Object value) {
        sb.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
    }

    /**
     * Formats all 32 bits as eight uppercase hex digits, alpha first; a negative int prints as its
     * unsigned bits, so -1 becomes #FFFFFFFF.
     */
    private static String color(int color) {
        return String.format(Locale.US, "#%08X", color);
    }

    /**
     * Writes the device; with nativeCodes each code is written as IrEncoder encodes it for sending
     * (repeats included, so the file says repeat 1).
     */
    public static String toXml(Device device, boolean nativeCodes) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<device");
        attribute(sb, "name", device.deviceName);
        attribute(sb, "room", device.roomName);
        attribute(sb, "columns", device.columns);
        attribute(sb, "rowSplit", device.rowSplit);
        attribute(sb, "scale", device.scaleRatio);
        attribute(sb, "frequency", device.frequency);
        attribute(sb, "repeat", nativeCodes ? 1 : device.repeat);
        attribute(sb, "repeatHeader", device.repeatheader);
        // Without a format the attribute is left out, and fromXml then reads the format back as
        // null.
        if (device.format != null) {
            attribute(sb, "format", device.format.name());
        }
        attribute(sb, "volUp", device.hw_button_volup_label);
        attribute(sb, "volDown", device.hw_button_voldown_label);
        sb.append(">\n");
        for (DButton b : device.buttons) {
            sb.append("  <button");
            attribute(sb, "label", b.buttonLabel);
            attribute(sb, "background", color(b.backgroundColor));
            attribute(sb, "color", color(b.labelColor));
            attribute(sb, "size", b.labelSize);
            attribute(sb, "span", b.span);
            attribute(sb, "macro", b.isMacro);
            if (b.bitmap != null) {
                attribute(sb, "bitmap", b.bitmap);
            }
            attribute(sb, "bitmapHeight", b.bitmapHeight);
            // Arrays.toString gives [1, 2, 3, 4]; removing brackets and spaces leaves 1,2,3,4, the
            // form fromXml splits on commas.
            if (b.padding != null) {
                attribute(sb, "padding", java.util.Arrays.toString(b.padding).replaceAll("[\\[\\] ]", ""));
            }
            String code = b.infraredCode;
            // Macro buttons and empty codes are written unchanged, whatever nativeCodes says.
            if (nativeCodes && !b.isMacro && !code.isEmpty()) {
                code = IrEncoder.encode(device, code);
            }
            sb.append('>').append(escape(code)).append("</button>\n");
        }
        return sb.append("</device>\n").toString();
    }

    private static String text(Element e, String name, String fallback) {
        return e.hasAttribute(name) ? e.getAttribute(name) : fallback;
    }

    /**
     * Drops the leading # and parses the rest as a long, so eight hex digits above 7FFFFFFF do not
     * overflow. The cast keeps the low 32 bits: #FFFFFFFF gives 4294967295 and then -1.
     */
    private static int color(Element e, String name, int fallback) {
        return e.hasAttribute(name) ? (int) Long.parseLong(e.getAttribute(name).substring(1), 16) : fallback;
    }

    /**
     * Reads a device file; throws when the stream holds none.
     */
    public static Device fromXml(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        if (!root.getTagName().equals("device")) {
            throw new IllegalArgumentException("no device");
        }
        Device d = new Device();
        d.deviceName = text(root, "name", d.deviceName);
        d.roomName = text(root, "room", d.roomName);
        // Missing numeric attributes fall back to the defaults shown here; present but non-numeric
        // ones throw NumberFormatException out of fromXml.
        d.columns = Integer.parseInt(text(root, "columns", "4"));
        d.rowSplit = Integer.parseInt(text(root, "rowSplit", "-1"));
        d.scaleRatio = Float.parseFloat(text(root, "scale", "1"));
        d.frequency = Integer.parseInt(text(root, "frequency", "38000"));
        d.repeat = Integer.parseInt(text(root, "repeat", "1"));
        // Boolean.parseBoolean gives true only for "true" in any letter case; every other value
        // reads as false.
        d.repeatheader = Boolean.parseBoolean(text(root, "repeatHeader", "false"));
        // valueOf throws IllegalArgumentException for a name that is not an IRCodeFormat constant.
        d.format = root.hasAttribute("format") ? IRCodeFormat.valueOf(root.getAttribute("format")) : null;
        d.hw_button_volup_label = text(root, "volUp", "");
        d.hw_button_voldown_label = text(root, "volDown", "");
        // getElementsByTagName collects button elements at any depth below the root, in document
        // order, which keeps the button order of the file.
        NodeList buttons = root.getElementsByTagName("button");
        for (int i = 0; i < buttons.getLength(); i++) {
            Element e = (Element) buttons.item(i);
            DButton b = new DButton();
            b.buttonLabel = text(e, "label", "");
            // The whole text content is trimmed, so indentation around the code is dropped.
            b.infraredCode = e.getTextContent().trim();
            b.backgroundColor = color(e, "background", b.backgroundColor);
            b.labelColor = color(e, "color", b.labelColor);
            b.labelSize = Float.parseFloat(text(e, "size", "12"));
            b.span = Integer.parseInt(text(e, "span", "1"));
            b.isMacro = Boolean.parseBoolean(text(e, "macro", "false"));
            b.bitmap = e.hasAttribute("bitmap") ? e.getAttribute("bitmap") : null;
            b.bitmapHeight = Integer.parseInt(text(e, "bitmapHeight", "0"));
            if (e.hasAttribute("padding")) {
                // The array length follows the number of comma-separated values, and spaces around
                // each value are allowed.
                String[] values = e.getAttribute("padding").split(",");
                b.padding = new int[values.length];
                for (int p = 0; p < values.length; p++) {
                    b.padding[p] = Integer.parseInt(values[p].trim());
                }
            }
            d.buttons.add(b);
        }
        return d;
    }
}
