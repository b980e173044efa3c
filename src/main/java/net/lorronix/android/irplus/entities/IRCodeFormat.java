package net.lorronix.android.irplus.entities;

/**
 * How the infrared codes of a device are written.
 */
public enum IRCodeFormat {
    /** Pronto hex words, e.g. "0000 006D 0022 0002 0156 00AB …". */
    PRONTO_HEX,
    /** Carrier in Hz, then mark/space durations in microseconds, space separated. */
    WINLIRC_RAW,
    /** Used by the macro device, whose buttons hold macro steps. */
    IRP_NOTATION,
    /** "id:[bytes]" as learned by the LG blaster. */
    UEI_LG_LEARNED,
    /** An address that is requested with HTTP GET. */
    HTTP_GET
}
