/*
 * Feeds the two same-Wi-Fi pairing steps to a ViewPager2. Position 0 gives a new first-step
 * fragment and position 1 a new second-step fragment.
 */
package de.melledor.cop.zx1companion.pairing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.setup.SameWifiSecondStepFragment;

class SameWifiPairingPagerAdapter extends FragmentStateAdapter
{
    SameWifiPairingPagerAdapter(
        FragmentActivity fragmentActivity)
    {
        // FragmentStateAdapter hosts the page fragments with the given activity's fragment manager
        // and lifecycle.
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position)
    {
        // Positions run 0..getItemCount()-1, so adding a page needs both a new case here and a
        // higher count.
        switch (position)
        {
            case 0:
                return new SameWifiFirstStepFragment();
            case 1:
                return new SameWifiSecondStepFragment();
            default:
                // Any position outside 0..1 throws.
                throw new IndexOutOfBoundsException(String.valueOf(position));
        }
    }

    @Override
    public int getItemCount()
    {
        // Must equal the number of cases above, since the pager requests every position from 0 up
        // to this value minus one.
        return 2;
    }
}
