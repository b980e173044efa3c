/*
 * Nine-slot widget that supplies the nine-button layout to the shared provider.
 */
package net.lorronix.android.irplus.widget;

import net.lorronix.android.oceco.R;

public class NineButtonWidget extends ButtonWidgetProvider {
	public NineButtonWidget() {
		super(R.layout.widget_nine_button);
	}
}
