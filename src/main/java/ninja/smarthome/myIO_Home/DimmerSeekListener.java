/*
 * Forwards seek-bar movement for one channel to MainActivity as text commands, and pauses the
 * activity's periodic refresh while the user drags.
 */
package ninja.smarthome.myIO_Home;

import android.util.Log;
import android.widget.SeekBar;

/**
 * Mode 0 addresses fet channels and any other value PCA channels; index is 0-based and is sent as
 * index + 1.
 */
public final class DimmerSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public final MainActivity activity;
    public final boolean logEnabled;
    public final int index;
    public final int mode;

    public DimmerSeekListener(MainActivity activity, int index, boolean logEnabled, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
        this.logEnabled = logEnabled;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Sends on every change, whether from the user or from code, since fromUser is not
        // checked. Example: mode 0, index 2, progress 128 sends fet*3=128.
        switch (mode)
        {
            case 0:
                activity.sendMessage("fet*" + (index + 1) + "=" + progress);
                if (logEnabled)
                    Log.d("SeekBar", "onProgressChanged " + "fet*" + (index + 1) + "=" + progress);
                break;
            default:
                activity.sendMessage("PCA*" + (index + 1) + "=" + progress);
                if (logEnabled)
                    Log.d("SeekBar", "onProgressChanged " + "PCA*" + (index + 1) + "=" + progress);
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        // Both branches do the same thing, so the mode has no effect here.
        switch (mode)
        {
            case 0:
                activity.setBooleanSetting("disableRefresh", true);
                activity.cancelRefreshTimer();
                break;
            default:
                activity.setBooleanSetting("disableRefresh", true);
                activity.cancelRefreshTimer();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        // Clears disableRefresh and restarts the timer, then sends a follow-up that differs by
        // mode: "!" and a newline, then ?F for fet or ?P for PCA.
        switch (mode)
        {
            case 0:
                activity.setBooleanSetting("disableRefresh", false);
                activity.startRefreshTimer();
                activity.sendMessage("!\n?F");
                break;
            default:
                activity.setBooleanSetting("disableRefresh", false);
                activity.startRefreshTimer();
                activity.sendMessage("!\n?P");
        }
    }
}
