/*
 * Shows or hides the main layout's ad_banner view as the activity moves through its lifecycle:
 * resume shows it unless hiding was requested, pause leaves it as it is, and destroy always hides
 * it.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.view.View;

import net.lorronix.android.oceco.R;

/**
 * Stand-in for an ad SDK's banner: no ads are loaded; the main layout's plain placeholder view
 * R.id.ad_banner is shown unless hidden.
 */
public class AdBannerController {
    private final View banner;
    private final boolean hide;

    public AdBannerController(Activity activity, boolean hide) {
        this.banner = activity.findViewById(R.id.ad_banner);
        this.hide = hide;
    }

    public void resume() {
        banner.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void pause() {
    }

    public void destroy() {
        banner.setVisibility(View.GONE);
    }
}
