/*
 * Supplies a fixed two-page pager and builds a fresh fragment each time the state adapter asks for
 * one.
 */
package jp.co.evvatec.hokutonobooth.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of InfoActivity: page 0 is the info page, page 1 the credits.
 */
public class InfoStatePagerAdapter extends FragmentStatePagerAdapter {

    public InfoStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new InfoFragment();
            // Any position other than 0 gives the credits page, and getCount keeps positions at 0
            // and 1.
            default:
                return new CreditFragment();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
