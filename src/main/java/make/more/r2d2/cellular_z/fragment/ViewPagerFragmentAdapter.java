/*
 * Supplies a FragmentStatePagerAdapter with its pages from a list of ViewPagerFragment given at
 * construction, so the page count and the item for each position are read straight from that list.
 * getPageFragment goes through instantiateItem, so callers get the fragment instance the pager
 * manages for that position.
 */
package make.more.r2d2.cellular_z.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<ViewPagerFragment> fragments;

    /**
     * Leaves fragments null, and getCount and getItem both dereference it, so this form needs a
     * list before the pager asks for pages.
     */
    public ViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public ViewPagerFragmentAdapter(FragmentManager fm, ArrayList<ViewPagerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }


    /**
     * instantiateItem returns the fragment already attached at this position, or builds one
     * through getItem. The cast holds because every item comes from a ViewPagerFragment list.
     */
    public ViewPagerFragment getPageFragment(ViewGroup container, int position) {
        return (ViewPagerFragment) instantiateItem(container, position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
