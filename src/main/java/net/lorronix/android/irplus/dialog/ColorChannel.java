/*
 * Selects which colour field to refresh, with ALL for all three at once.
 */
package net.lorronix.android.irplus.dialog;

/**
 * Which colour field of the colour chooser to refresh.
 */
enum ColorChannel {
    RED, GREEN, BLUE, ALL
}
