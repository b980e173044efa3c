/*
 * One-slot widget that supplies the single-button layout to the shared provider.
 */
package net.lorronix.android.irplus.widget;

import net.lorronix.android.oceco.R;

public class SingleButtonWidget extends ButtonWidgetProvider {
	public SingleButtonWidget() {
		super(R.layout.widget_single_button);
	}
}
