/*
 * Sends and learns infrared codes on LG phones through the IRBlaster library, and uses
 * ConsumerIrManager for plain codes when it reports an emitter. The constructor builds an
 * IRBlaster with a callback, then looks up ConsumerIrManager in a separate try so one failure does
 * not stop the other. Learning needs onLearnStart first, because it stores the activity that
 * learnIRCompleted later hands the learned id and bytes to. sendCode accepts either a
 * UEI_LG_LEARNED string or a code for IrEncoder.decode, and always returns true, reporting
 * failures through errors.
 */
package net.lorronix.android.irplus.infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.oceco.R;

public class LgIrService extends IREmitter {
    private IRBlaster irBlaster;
    private LearnDeviceActivity learnActivity;
    private IRBlasterCallback callback;
    private ConsumerIrManager consumerIrManager;

    public LgIrService(Context context) {
        super();

        this.context = context;
        enabled = true;

        try {
            // Only learnIRCompleted acts; the ready, device id and failure events are ignored.
            callback = new IRBlasterCallback() {
                @Override
                public void IRBlasterReady() {

                }

                @Override
                public void newDeviceId(int i) {

                }

                @Override
                public void failure(int i) {

                }

                @Override
                public void learnIRCompleted(int i) {
                    // Uses learnActivity, which is null until onLearnStart or onLearnStop has set
                    // it.
                    byte[] rawData = irBlaster.getLearnedData().Data;
                    int id = irBlaster.getLearnedData().Id;
                    learnActivity.onLearnedBytes(id, rawData);
                }
            };

            irBlaster = IRBlaster.getIRBlaster(context, callback);
        } catch (Exception e) {
            // If this fails, irBlaster stays null. Later calls that reach it then throw inside the
            // try blocks of sendCode and the learning methods, which add the message to errors.
            errors.add(context.getResources().getString(R.string.error_external_lib) + ":" + e.getMessage());
        }

        try {
            consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_external_lib) + ":" + e.getMessage());
        }
    }

    public static List<String> getModels() {
        // Builds a new list on every call; InfraredManager.getService checks whether the
        // upper-cased Build.MODEL contains any entry.
        List<String> targetModels = new ArrayList<>();

        String[] gFamily1 = new String[]{"D800", "D801", "D802", "D805", "F320", "LS980"};
        String[] gFamily1_1 = new String[]{"D838", "F350"};
        String[] gFamily2 = new String[]{"AS985", "AS990", "D850", "D851", "D852", "D855", "F400", "US990", "VS985"};
        String[] gFamily3 = new String[]{"F460", "F410", "F490", "LS990", "D859", "D858"};
        String[] gFamily3_1 = new String[]{"D722", "D724"};
        String[] gFamily4 = new String[]{"AS986", "AS811", "AS991", "H815", "H818", "H819", "H811", "H812", "H810", "LS991",
                "F500", "VS986", "LS885", "US991"};
        String[] gFamily5 = new String[]{"F600", "H900", "H901", "H960", "H961", "H962", "H968", "VS990"};
        String[] gFamily6 = new String[]{"F800", "H910", "H915", "H918", "H990", "LS997", "US996", "VS995"};
        String[] gFamily7 = new String[]{"AS995", "F510K", "F510L", "F510S", "H950", "H955", "LS996", "US995", "H959"};
        String[] gFamily8 = new String[]{"H820", "H830", "H840", "H848", "H850", "H860", "VS987", "LS992"};

        Collections.addAll(targetModels, gFamily1);
        Collections.addAll(targetModels, gFamily1_1);
        Collections.addAll(targetModels, gFamily2);
        Collections.addAll(targetModels, gFamily3);
        Collections.addAll(targetModels, gFamily3_1);
        Collections.addAll(targetModels, gFamily4);
        Collections.addAll(targetModels, gFamily5);
        Collections.addAll(targetModels, gFamily6);
        Collections.addAll(targetModels, gFamily7);
        Collections.addAll(targetModels, gFamily8);
        return targetModels;
    }

    @Override
    public void onLearnStart(LearnDeviceActivity activity) {
        learnActivity = activity;
        try {
            irBlaster.startIrLearning();
        } catch (Exception e) {
            errors.add(e.getMessage());
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected boolean sendCode(int frequency, String code) {
        try {
            if (!super.sendCode(frequency, code)) {
                if (code.startsWith("UEI_LG_LEARNED")) {
                    // The expected layout is UEI_LG_LEARNED:id:[b, b, ...]. For example,
                    // UEI_LG_LEARNED:7:[12, -3, 40] gives sendId 7 and the bytes 12, -3 and 40.
                    // Each value must fit a signed byte, -128 to 127, or parseByte throws.
                    String[] parts = code.split(":");
                    int sendId = Integer.parseInt(parts[1]);

                    String[] stringArray = parts[2].replace("[", "").replace("]", "").split(", ");
                    byte[] byteArray = new byte[stringArray.length];

                    for (int i = 0; i < stringArray.length; i++)
                        byteArray[i] = Byte.parseByte(stringArray[i]);

                    irBlaster.sendIrWithLearnedData(byteArray, sendId, 200, true);
                } else {
                    int[] intTimings = IrEncoder.decode(code);
                    int[] arrayParsed  = Arrays.copyOfRange(intTimings, 1, intTimings.length - 1);

                    // Unlike ConsumerIrService, scaling here is unconditional. After the first and
                    // last entries are dropped, each remaining entry is multiplied by 1000000 /
                    // intTimings[0] using integer division, so a first entry of 40000 gives a
                    // factor of 25.
                    for (int i = 0; i < arrayParsed.length; i++) {
                        arrayParsed[i] *= 1000000 / intTimings[0];
                    }

                    // A null consumerIrManager makes this call throw into the catch below, so the
                    // code is not sent by either path.
                    if (!consumerIrManager.hasIrEmitter()) {
                        irBlaster.sendIRPattern(frequency, arrayParsed);
                    } else {
                        consumerIrManager.transmit(frequency, arrayParsed);
                    }
                }
            }
        } catch (Exception e) {
            errors.add(e.getMessage());
        }
        return true;
    }

    @Override
    public void onLearnStop(LearnDeviceActivity activity) {
        // Also replaces the stored activity, so a learnIRCompleted arriving afterwards goes to the
        // activity passed here.
        learnActivity = activity;
        try {
            irBlaster.stopIrLearning();
        } catch (Exception e) {
            errors.add(e.getMessage());
        }
    }
}
