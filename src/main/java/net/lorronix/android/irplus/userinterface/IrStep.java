/*
 * Mutable holder whose three public fields a sender reads; the constructor only assigns them.
 */
package net.lorronix.android.irplus.userinterface;

/**
 * One step of a send: a code at a carrier frequency, or a pause of delay ms.
 */
public class IrStep {
    public int delay;
    public int frequency;
    public String code;

    public IrStep(int delay, int frequency, String code) {
        this.delay = delay;
        this.frequency = frequency;
        this.code = code;
    }
}
