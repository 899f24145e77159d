/*
 * Handles a click on a sensor by storing its index under "actualSensor" and then showing the
 * controlled-relays fragment. Modes 0 and 3, and any other unlisted value, add 100 to the index;
 * modes 1 and 2 store it unchanged.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;

public final class SensorClickListener implements View.OnClickListener
{
	public final int mode;
	public final MainActivity activity;
	public final int sensorIndex;

	public SensorClickListener(final MainActivity paramActivity, final int paramSensorIndex, final int paramMode)
	{
		mode = paramMode;
		activity = paramActivity;
		sensorIndex = paramSensorIndex;
	}

	@Override
	public final void onClick(final View v)
	{
		switch (mode)
		{
			case 0:
			{
				// Example: sensorIndex 5 is stored as 105 here, and as 5 in modes 1 and 2.
				final int t = sensorIndex + 100;
				final MainActivity mainActivity = activity;
				mainActivity.setIntSetting("actualSensor", t);
				// The setting is written before the fragment is shown, so the fragment can read
				// the new value.
				mainActivity.showControlledRelaysFragment();
				break;
			}
			case 1:
			{
				final int t = sensorIndex;
				final MainActivity mainActivity = activity;
				mainActivity.setIntSetting("actualSensor", t);
				mainActivity.showControlledRelaysFragment();
				break;
			}
			case 2:
			{
				final int t = sensorIndex;
				final MainActivity mainActivity = activity;
				mainActivity.setIntSetting("actualSensor", t);
				mainActivity.showControlledRelaysFragment();
				break;
			}
			case 3:
			// This is the last branch, so running to the end of the switch without a break has the
			// same effect as a break.
			default:
			{
				final int t = sensorIndex + 100;
				final MainActivity mainActivity = activity;
				mainActivity.setIntSetting("actualSensor", t);
				mainActivity.showControlledRelaysFragment();
			}
		}
	}
}
