/*
 * The field is static, so the index outlives any one activity instance and all listeners write the
 * same slot.
 */
package ninja.smarthome.myIO_Home;

import androidx.viewpager.widget.ViewPager;

// Keeps the page that the user selects in MainActivity.selectedPage, which each full refresh shows again
public final class SelectedPageListener extends ViewPager.SimpleOnPageChangeListener {

    @Override
    public void onPageSelected(int position) {
        MainActivity.selectedPage = position;
    }
}
