/*
 * Serves ViewPager pages from a raw list of fragments, casting each item to Fragment when asked.
 */
package ninja.smarthome.myIO_Home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the ViewPager. MainActivity.updateView replaces fragments with a new list and sets
 * the adapter again; each fragment is its own item id, so a new list brings new pages and the same
 * fragments are attached again with fresh views.
 */
public class PageAdapter extends FragmentPagerAdapter {

    public List fragments;

    public PageAdapter(FragmentManager fragmentManager, List fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // The identity hash ties the id to the fragment object rather than its index, so a
        // different fragment at the same position is not mistaken for the stored one.
        return System.identityHashCode(fragments.get(position));
    }
}
