/*
 * Four-slot widget that supplies the four-button layout to the shared provider.
 */
package net.lorronix.android.irplus.widget;

import net.lorronix.android.oceco.R;

public class FourButtonWidget extends ButtonWidgetProvider {
	public FourButtonWidget() {
		super(R.layout.widget_four_button);
	}
}
