/*
 * Supplies the two location pairing pages to a ViewPager2: position 0 is LocationFirstStepFragment
 * and position 1 is LocationSecondStepFragment. getItemCount fixes the count at 2, and
 * createFragment throws IndexOutOfBoundsException for any other position, so both methods must
 * change together when steps are added.
 */
package de.melledor.cop.zx1companion.pairing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.setup.LocationFirstStepFragment;
import app.setup.LocationSecondStepFragment;

class LocationPairingPagerAdapter extends FragmentStateAdapter {

    LocationPairingPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new LocationFirstStepFragment();
            case 1:
                return new LocationSecondStepFragment();
        }

        throw new IndexOutOfBoundsException(String.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
