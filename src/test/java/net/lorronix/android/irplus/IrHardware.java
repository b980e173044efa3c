/*
 * Stands in for the consumer IR system service in Robolectric tests. install registers a fresh
 * instance under CONSUMER_IR_SERVICE and resets the emitter cache and device store, and each
 * transmit appends to the public lists so that a test can assert what went out.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.hardware.IConsumerIrService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowServiceManager;

import net.lorronix.android.irplus.infrared.InfraredManager;

/**
 * The phone's IR emitter under Robolectric: the platform ConsumerIrManager talks to this service,
 * which records what it transmits. install() also starts each test with no cached emitter and no
 * held devices.
 */
public class IrHardware extends IConsumerIrService.Stub {
    /**
     * Pattern i and frequency i come from the same transmit call, and the synchronized transmit
     * keeps the two lists aligned.
     */
    public final List<int[]> patterns = new ArrayList<>();
    public final List<Integer> frequencies = new ArrayList<>();

    public static IrHardware install() {
        IrHardware hardware = new IrHardware();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, hardware);
        InfraredManager.getInstance().clearCache();
        DeviceStore.getInstance().clear();
        return hardware;
    }

    @Override
    public boolean hasIrEmitter() {
        return true;
    }

    @Override
    public synchronized void transmit(String packageName, int carrierFrequency, int[] pattern) {
        frequencies.add(carrierFrequency);
        patterns.add(pattern);
    }

    @Override
    public int[] getCarrierFrequencies() {
        return new int[]{30000, 60000};
    }
}
