/*
 * Six-slot widget that supplies the six-button layout to the shared provider.
 */
package net.lorronix.android.irplus.widget;

import net.lorronix.android.oceco.R;

public class SixButtonWidget extends ButtonWidgetProvider {
	public SixButtonWidget() {
		super(R.layout.widget_six_button);
	}
}
