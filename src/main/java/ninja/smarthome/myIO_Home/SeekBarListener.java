/*
 * Sends a seek bar's position as a message: "PCA*index=progress" in mode 0,
 * "fet*(index+1)=progress" in any other mode. While the bar is touched, refreshing is turned off
 * and the refresh timer is cancelled. On release, both are restored and a mode-specific query
 * message is sent.
 */
package ninja.smarthome.myIO_Home;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final int mode;
	public final MainActivity activity;
	public final int sensorIndex;

	public SeekBarListener(final MainActivity paramActivity, final int paramSensorIndex, final int paramMode)
	{
		mode = paramMode;
		activity = paramActivity;
		sensorIndex = paramSensorIndex;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean value)
	{
		switch (mode)
		{
			case 0:
			{
				// Example: sensorIndex 2 and progress 40 give "PCA*2=40" here, and "fet*3=40" in
				// the other branch, which adds one to the index.
				final String t = "PCA*" + sensorIndex + '=' + progress;
				// A message is sent for every progress change. The third parameter, named value,
				// is not checked, so changes made from code are sent as well.
				activity.sendMessage(t);
				break;
			}
			case 1:
			default:
			{
				final String t = "fet*" + (sensorIndex + 1) + '=' + progress;
				activity.sendMessage(t);
				break;
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
		switch (mode)
		{
			case 0:
			{
				final MainActivity mainActivity = activity;
				// The setting is stored before the timer is cancelled, and the order is reversed
				// in onStopTrackingTouch.
				mainActivity.setBooleanSetting("disableRefresh", true);
				mainActivity.cancelRefreshTimer();
				break;
			}
			default:
			{
				final MainActivity mainActivity = activity;
				mainActivity.setBooleanSetting("disableRefresh", true);
				mainActivity.cancelRefreshTimer();
				break;
			}
		}
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		switch (mode)
		{
			case 0:
			{
				final MainActivity mainActivity = activity;
				mainActivity.setBooleanSetting("disableRefresh", false);
				mainActivity.startRefreshTimer();
				// Sends "!\n?P" after a mode 0 drag, while other modes send "!\n?F".
				mainActivity.sendMessage("!\n?P");
				break;
			}
			case 1:
			default:
			{
				final MainActivity mainActivity = activity;
				mainActivity.setBooleanSetting("disableRefresh", false);
				mainActivity.startRefreshTimer();
				mainActivity.sendMessage("!\n?F");
				break;
			}
		}
	}
}
