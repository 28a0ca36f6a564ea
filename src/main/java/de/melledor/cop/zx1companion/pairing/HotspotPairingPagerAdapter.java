/*
 * Feeds the three hotspot pairing steps to a ViewPager2. Each position maps to one step fragment,
 * which is created new whenever the pager asks for it.
 */
package de.melledor.cop.zx1companion.pairing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.setup.HotspotFirstStepFragment;
import app.setup.HotspotThirdStepFragment;

class HotspotPairingPagerAdapter extends FragmentStateAdapter {
    HotspotPairingPagerAdapter(FragmentActivity fragmentActivity) {
        // FragmentStateAdapter takes the activity's fragment manager and lifecycle to host the
        // page fragments.
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        // Cases must stay in step with getItemCount. Any position outside 0..2 throws.
        switch (position) {
            case 0:
                return new HotspotFirstStepFragment();
            case 1:
                return new HotspotSecondStepFragment();
            case 2:
                return new HotspotThirdStepFragment();
        }

        throw new IndexOutOfBoundsException(String.valueOf(position));
    }

    @Override
    public int getItemCount() {
        // The pager only asks for positions below this count, so the throw in createFragment is
        // reached only if the count and the cases drift apart.
        return 3;
    }
}
