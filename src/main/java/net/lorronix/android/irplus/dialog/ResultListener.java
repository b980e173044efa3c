/*
 * Lets a dialog hand back its result along with the tag that tells results apart.
 */
package net.lorronix.android.irplus.dialog;

/**
 * Gets what a dialog returns, with the tag the dialog was opened with.
 */
public interface ResultListener {
    void onDialogResult(Object result, Object tag);
}
