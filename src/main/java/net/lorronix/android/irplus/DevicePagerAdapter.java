/*
 * Supplies the main pager with one RemoteTabFragment per device, in list order. With an empty list
 * it still reports one page, which is built with a null device and has an empty title. The adapter
 * keeps a reference to the given list, so the counts and titles it reports follow that list's
 * current contents.
 */
package net.lorronix.android.irplus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import net.lorronix.android.irplus.entities.Device;

/**
 * One page per device; one page showing the add button when there are none.
 */
public class DevicePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Device> devices;

    public DevicePagerAdapter(MainTabbedActivity activity, FragmentManager fm, List<Device> devices) {
        super(fm);
        this.devices = devices;
    }

    @Override
    public Fragment getItem(int position) {
        return RemoteTabFragment.newInstance(devices.isEmpty() ? null : devices.get(position));
    }

    @Override
    public int getCount() {
        // Never below one, so the pager always has a page; with three devices the count is 3.
        return Math.max(1, devices.size());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return devices.isEmpty() ? "" : devices.get(position).deviceName;
    }
}
