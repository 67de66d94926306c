/*
 * Supplies the permission onboarding pages: one PermissionSlideFragment per list entry, built from
 * that entry's slide index and the list size. The pager calls getItem only when it needs a page
 * that it holds no fragment for.
 */
package study.bible.king.james;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SlidePagerAdapter extends FragmentStatePagerAdapter {
    private List<Integer> sliderPositions;

    public SlidePagerAdapter(FragmentManager fm, int behavior, List<Integer> sliderPositions) {
        super(fm, behavior);
        this.sliderPositions = sliderPositions;
    }

    public int getCount() {
        return this.sliderPositions.size();
    }

    public Fragment getItem(int position) {
        return PermissionSlideFragment.newInstance(this.sliderPositions.get(position), this.getCount());
    }
}
