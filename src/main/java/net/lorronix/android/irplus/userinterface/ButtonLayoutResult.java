/*
 * Plain result holder: the built layout plus a map from each button to its view.
 */
package net.lorronix.android.irplus.userinterface;

import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.entities.DButton;

/**
 * What DeviceLayoutBuilder builds: the layout and the view of each button.
 */
public class ButtonLayoutResult {
    public LinearLayout layout;
    public Map<DButton, View> buttonViews = new HashMap<>();
}
