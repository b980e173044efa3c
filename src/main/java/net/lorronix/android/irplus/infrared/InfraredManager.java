/*
 * Chooses and caches a single IREmitter per process. getService tests these in order: the app_name
 * string against the audio and network flavour names, an LGE manufacturer whose model contains an
 * LgIrService model id, an SDK below KitKat, then Lollipop or later, and finally KitKat. The first
 * match builds the emitter, and every branch stores it in cachedService before returning. Later
 * calls return that object until clearCache, so FORCE_PULSE_IR_MODE and the Build values only
 * matter when a new emitter is built.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.oceco.R;

public class InfraredManager {

    private IREmitter cachedService = null;
    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private static InfraredManager INSTANCE = new InfraredManager();

    private InfraredManager() {
    }

    public static InfraredManager getInstance() {
        return INSTANCE;
    }

    public IREmitter getService(Context context) {
        if (cachedService != null) {
            return cachedService;
        } else {
            int sdkVersion = Build.VERSION.SDK_INT;
            String osVersion = Build.VERSION.RELEASE;
            String buildVersion = Build.DISPLAY;
            String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
            String model = Build.MODEL.toUpperCase(Locale.ENGLISH);

            if (context.getResources().getString(R.string.app_name).equals(AppNames.AUDIO_APP_NAME)) {
                cachedService = new AudioTrackEmitter(context);
                return cachedService;
            }

            if (context.getResources().getString(R.string.app_name).equals(AppNames.NETWORK_APP_NAME)) {
                cachedService = new HttpIREmitter(context);
                return cachedService;
            }

            if (manufacturer.equalsIgnoreCase("LGE")) {
                for (String lgModel : LgIrService.getModels()) {
                    // This is a substring match on the upper-cased model, so a model such as
                    // LG-D855 matches the entry D855.
                    if (model.toUpperCase().contains(lgModel)) {
                        cachedService = new LgIrService(context);

                        return cachedService;
                    }
                }
            }

            if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                // The audio emitter is the default here. Each later manufacturer test that matches
                // replaces it, so the last match among SAMSUNG, HTC and SONY wins.
                cachedService = new AudioTrackEmitter(context);

                if (manufacturer.contains("SAMSUNG")) {
                    cachedService = new IrdaService(context);
                }
                if (manufacturer.contains("HTC")) {
                    cachedService = new HTCIRService(context);
                }

                if (manufacturer.contains("SONY")) {
                    cachedService = new FallbackIrService(context);
                }

                return cachedService;
            }

            boolean forcePulseIr = (Boolean) AppSettings.getInstance(context).get("FORCE_PULSE_IR_MODE", false);

            try {
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    if (manufacturer.contains("HTC")) {
                        // Only HTC builds whose Build.DISPLAY starts with cm_ or lineage_ get
                        // ConsumerIrService; any other HTC build gets WinLircLearner.
                        if (buildVersion.startsWith("cm_") || buildVersion.startsWith("lineage_")) {
                            cachedService = new ConsumerIrService(context, !forcePulseIr);
                        } else {
                            cachedService = new WinLircLearner(context);
                        }

                        return cachedService;
                    } else {
                        if (manufacturer.contains("SAMSUNG")) {
                            cachedService = new ConsumerIrService(context, !forcePulseIr, true);
                            return cachedService;
                        }
                    }

                    cachedService = new ConsumerIrService(context, !forcePulseIr);
                    return cachedService;
                } else {
                    // Takes the single character after the last dot of the release string: 4.4.2
                    // gives 2 and 4.4 gives 4. A release with no dot reads its first character,
                    // and a non-digit or a trailing dot throws, which lands in the catch below.
                    int versionNumber = Integer.parseInt(String.valueOf(osVersion.charAt((osVersion.lastIndexOf(".")) + 1)));
                    List<String> samsungLegacyModulationFix = new ArrayList<>();
                    samsungLegacyModulationFix.add("G900FXXU1");
                    samsungLegacyModulationFix.add("I9195XXUC");

                    boolean applyModulation = true;
                    // A display id containing either pattern turns modulation off for the later
                    // branches that pass applyModulation.
                    for (String pattern : samsungLegacyModulationFix) {
                        if (Build.DISPLAY.contains(pattern)) {
                            applyModulation = false;
                        }
                    }

                    if (manufacturer.contains("TCT") && versionNumber < 3) {
                        cachedService = new ConsumerIrService(context, !forcePulseIr);
                            return cachedService;
                    }

                    if (manufacturer.contains("LENOVO")) {
                        cachedService = new ConsumerIrService(context, !forcePulseIr);
                            return cachedService;
                    }

                    if (versionNumber >= 3) {
                        cachedService = new ConsumerIrService(context, !forcePulseIr, applyModulation);
                            return cachedService;
                    }

                    cachedService = new ConsumerIrService(context, forcePulseIr, applyModulation);
                    return cachedService;
                }
            } catch (Exception e) {
                // Any exception in the selection above, including the release parse, falls back to
                // a ConsumerIrService with modulation off.
                cachedService = new ConsumerIrService(context, !forcePulseIr);
                    return cachedService;
            }
        }
    }

    public void clearCache() {
        // The next getService call runs the whole selection again and builds a new emitter.
        cachedService = null;
    }
}
