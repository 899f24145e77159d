/*
 * Copies the relay screen's scroll offset into RelayFragment's static field and the
 * "scrollYRelays" setting whenever it changes.
 */
package ninja.smarthome.myIO_Home;

import android.view.ViewTreeObserver;

public final class RelayScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public  final RelayFragment fragment;
    public final MainActivity mainActivity;

    public RelayScrollListener(RelayFragment fragment  , MainActivity mainActivity   ) {

        this.fragment=fragment;
        this.mainActivity = mainActivity;

    }

    @Override
    public final void onScrollChanged(){

        // An offset of 0 is ignored, so the last nonzero position is kept.
        if( fragment.scrollView.getScrollY() != 0){

            RelayFragment.relayScrollY = fragment.scrollView.getScrollY();
            mainActivity.setIntSetting("scrollYRelays" , RelayFragment.relayScrollY );
        }


    }

}
