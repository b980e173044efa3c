/*
 * Checks the infrared layer in three parts. IrEncoder turns stored codes into a carrier plus cycle
 * counts and into repeated forms. InfraredManager chooses an IREmitter from the Build values. Each
 * emitter then sends by its own path. The helpers build a Device with the repeat settings, wrap
 * one code in a single IrStep, and fake the build by setting manufacturer, model and display,
 * clearing the manager's cache before each lookup.
 */
package net.lorronix.android.irplus.infrared;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.IConsumerIrService;
import android.os.Build;

import com.lge.hardware.IRBlaster.IRBlaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import net.lorronix.android.irplus.IrHardware;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.userinterface.IrStep;
import net.lorronix.android.oceco.R;

@RunWith(RobolectricTestRunner.class)
public class IrEncoderTest {
    /**
     * In Pronto hex, 006D sets the carrier, 0002 counts the once-pairs and 0000 the repeat pairs,
     * and two mark/space pairs follow.
     */
    private static final String PRONTO = "0000 006D 0002 0000 0156 00AB 0015 0040";
    /**
     * In WinLIRC raw, the carrier in Hz comes first, followed by durations in microseconds, here
     * an odd count of three.
     */
    private static final String RAW = "38000 9000 4500 560";
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String encode(String code, int repeat, boolean header, IRCodeFormat format) {
        Device d = new Device();
        d.repeat = repeat;
        d.repeatheader = header;
        d.format = format;
        return IrEncoder.encode(d, code);
    }

    private static List<String> send(IREmitter emitter, String code) {
        // Returns the emitter's messages for a single step at 38 kHz. An empty list means it sent
        // without complaint.
        return new ArrayList<>(emitter.sendSteps(Collections.singletonList(new IrStep(0, 38000, code))));
    }

    private IREmitter pick(String manufacturer, String model, String display) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        // Clearing the cache is needed because getService keeps returning the first emitter it
        // chose, as the assertSame below shows.
        InfraredManager.getInstance().clearCache();
        return InfraredManager.getInstance().getService(ctx);
    }

    /**
     * Handed out as the "irda" system service in the IrdaService test. It keeps the last string
     * passed to write_irsend in sent.
     */
    public static class Irda {
        String sent;

        public void write_irsend(String code) {
            sent = code;
        }
    }

    /** Job 2: Pronto hex and WinLIRC raw decode to carrier and cycles; anything else is refused. */
    @Test
    public void decodeReadsProntoAndRawCodesAndRejectsOthers() {
        // Pronto words convert directly: 0x156 = 342, 0xAB = 171, 0x15 = 21, 0x40 = 64, and 006D
        // gives 38029 Hz. Raw durations become cycles at 38 kHz: 9000 → 342, 4500 → 171, 560 → 21.
        // The odd count gets a 40000 µs gap, which is 1520 cycles.
        assertArrayEquals(new int[]{38029, 342, 171, 21, 64}, IrEncoder.decode(PRONTO));
        assertArrayEquals(new int[]{38000, 342, 171, 21, 1520}, IrEncoder.decode(RAW));
        // The refused inputs are an empty string, text that is not numeric, a Pronto header
        // claiming three pairs with one present, a zero carrier word, and a raw carrier of 0.
        // getFrequency returns the given default for each.
        for (String bad : new String[]{"", "abc", "0000 006D 0003 0000 0156 00AB", "0000 0000 0001 0000 0001 0001", "0 10 10"}) {
            try {
                IrEncoder.decode(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
            assertEquals(36000, IrEncoder.getFrequency(bad, 36000));
        }
    }

    /** Job 2: the device's repeats and repeat header; learned LG and HTTP_GET codes get their format name. */
    @Test
    public void encodeAppliesRepeatsAndNamesLearnedAndHttpCodes() {
        // A Pronto code is upper-cased and, with one repeat, otherwise left as it is.
        assertEquals(PRONTO, encode(PRONTO.toLowerCase(), 1, false, IRCodeFormat.PRONTO_HEX));
        // Without the repeat-header flag, the first pair is sent once and the rest repeated, so 3
        // repeats give 1 + 3 = 4 pairs. With the flag the whole sequence is copied, giving 2 × 2 =
        // 4. Every result declares 0000 repeat pairs.
        assertEquals("0000 006D 0004 0000 0156 00AB 0015 0040 0015 0040 0015 0040", encode(PRONTO, 3, false, IRCodeFormat.PRONTO_HEX));
        assertEquals("0000 006D 0004 0000 0156 00AB 0015 0040 0156 00AB 0015 0040", encode(PRONTO, 2, true, IRCodeFormat.PRONTO_HEX));
        assertEquals("0000 006D 0003 0000 0156 00AB 0015 0040 0015 0040", encode("0000 006D 0001 0001 0156 00AB 0015 0040", 3, true, IRCodeFormat.PRONTO_HEX));
        assertEquals("0000 006D 0002 0000 0015 0040 0015 0040", encode("0000 006D 0000 0001 0015 0040", 2, false, IRCodeFormat.PRONTO_HEX));
        // Raw repeats are joined by a 40000 µs gap and end with one. Without the repeat-header
        // flag, the 9000 4500 pair is left out of the copy.
        assertEquals(RAW + " 40000 560 40000", encode(RAW, 2, false, IRCodeFormat.WINLIRC_RAW));
        assertEquals(RAW + " 40000 9000 4500 560 40000", encode(RAW, 2, true, IRCodeFormat.WINLIRC_RAW));
        // Learned LG codes and HTTP URLs get their format name as a prefix and no repeats. A code
        // that already carries the prefix is kept as it is, whatever the device's format.
        assertEquals("UEI_LG_LEARNED:5:[1, 2]", encode("5:[1, 2]", 2, false, IRCodeFormat.UEI_LG_LEARNED));
        assertEquals("UEI_LG_LEARNED:5:[1, 2]", encode("UEI_LG_LEARNED:5:[1, 2]", 1, false, IRCodeFormat.PRONTO_HEX));
        assertEquals("HTTP_GEThttp://tv/on", encode("http://tv/on", 2, false, IRCodeFormat.HTTP_GET));
    }

    /** Job 7: InfraredManager picks the emitter by manufacturer, model, display and SDK level. */
    @Test
    public void emitterChoiceFollowsTheBuild() {
        IrHardware.install();
        // A plain device gets a ConsumerIrService that scales pulses and does not modulate; a
        // Samsung device turns modulation on.
        ConsumerIrService plain = (ConsumerIrService) pick("Google", "Pixel", "x");
        assertTrue(plain.scalePulses && !plain.applyModulation);
        assertTrue(((ConsumerIrService) pick("samsung", "SM-G900F", "x")).applyModulation);
        // On HTC the display string decides: a lineage build uses ConsumerIrService and HTC-1.0
        // uses WinLircLearner.
        assertEquals(ConsumerIrService.class, pick("HTC", "One", "lineage_m7-userdebug").getClass());
        assertEquals(WinLircLearner.class, pick("HTC", "One", "HTC-1.0").getClass());
        // The LG-H815 model gets the LG service, while the LG-K10 gets the platform one.
        assertEquals(LgIrService.class, pick("LGE", "LG-H815", "x").getClass());
        assertEquals(ConsumerIrService.class, pick("LGE", "LG-K10", "x").getClass());
        // Setting FORCE_PULSE_IR_MODE turns pulse scaling off.
        AppSettings.getInstance(ctx).put("FORCE_PULSE_IR_MODE", true);
        assertFalse(((ConsumerIrService) pick("Google", "Pixel", "x")).scalePulses);
        assertSame(InfraredManager.getInstance().getService(ctx), InfraredManager.getInstance().getService(ctx));
        // At SDK 18 the older emitters are chosen: the audio emitter, Samsung IrDA, the HTC API,
        // or the fallback for any other maker.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        assertEquals(AudioTrackEmitter.class, pick("Google", "Nexus", "x").getClass());
        assertEquals(IrdaService.class, pick("samsung", "GT-I9505", "x").getClass());
        assertEquals(HTCIRService.class, pick("HTC", "One", "x").getClass());
        assertEquals(FallbackIrService.class, pick("Sony", "Z", "x").getClass());
    }

    /** Job 7: each emitter sends through its own way, or reports why it cannot. */
    @Test
    public void eachEmitterRunsItsOwnCodeToItsEnd() {
        String noEmitter = ctx.getString(R.string.error_no_infrared_emitter);
        assertEquals(Collections.singletonList(noEmitter), send(new FallbackIrService(ctx), RAW));

        Irda irda = new Irda();
        // Through the faked irda service, the code is written as carrier and cycle counts joined
        // by commas, without the trailing 1520-cycle gap. Without that service, IrdaService
        // reports that there is no emitter.
        assertEquals(Collections.emptyList(), send(new IrdaService(new ContextWrapper(ctx) {
            @Override public Object getSystemService(String name) { return "irda".equals(name) ? irda : super.getSystemService(name); }
        }), RAW));
        assertEquals("38000,342,171,21", irda.sent);
        assertEquals(Collections.singletonList(noEmitter), send(new IrdaService(ctx), RAW));

        HTCIRService htc = new HTCIRService(ctx);
        // With libraryLoaded false the HTC service returns no message. Set to true, it returns the
        // HTC API error text.
        assertEquals(Collections.emptyList(), send(htc, RAW));
        htc.libraryLoaded = true;
        assertEquals(Collections.singletonList("UnsatisfiedLinkError/HTC-api not found! Use Stock-HTC or 4.4 CustomROM"), send(htc, RAW));

        // A one-element array, so hasIrEmitter can be switched after the binder has been
        // registered.
        boolean[] platformEmitter = {true};
        IrHardware hw = new IrHardware() {
            @Override public boolean hasIrEmitter() { return platformEmitter[0]; }
        };
        // hw answers the CONSUMER_IR_SERVICE binder calls and records each pattern it is asked to
        // send.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, hw);
        assertEquals(Collections.emptyList(), send(new WinLircLearner(ctx), RAW));
        // Cycles become microseconds at 26 per cycle: 342 × 26 = 8892, 171 × 26 = 4446, 21 × 26 =
        // 546. The gap is not sent.
        assertArrayEquals(new int[]{8892, 4446, 546}, hw.patterns.get(0));
        platformEmitter[0] = false;
        // With no platform emitter, LgIrService sends through IRBlaster, using the same
        // microsecond pattern.
        assertEquals(Collections.emptyList(), send(new LgIrService(ctx), RAW));
        assertArrayEquals(new int[]{8892, 4446, 546}, (int[]) IRBlaster.getLastCreated().getLastSent());
    }
}
