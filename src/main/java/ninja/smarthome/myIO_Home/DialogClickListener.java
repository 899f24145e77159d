/*
 * Carries out the confirmed action when a dialog's positive button is pressed, choosing the action
 * only from the mode fixed at construction. Mode 0 edits the current server's home-icon list in
 * MainActivity and saves it, and modes 1 to 7 ask MainActivity to remove the element at the
 * listener's position. Any other mode quiets a running alarm's player and vibrator. Each of modes
 * 0 to 7 ends by calling updateView so the screen shows the change.
 */
package ninja.smarthome.myIO_Home;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Positive-button handler for confirmation dialogs. target must be a PositionLongClickListener for
 * mode 0, a ConfirmLongClickListener for modes 1 to 7, and an ActionRunnable whose target is a
 * VibrateTimerTask otherwise.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Cast in onClick to the type that mode requires, so a mismatch shows up as a
     * ClassCastException only when the button is pressed, not at construction.
     */
    public final Object target;
    public final int mode;

    public DialogClickListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The dialog and which arguments are ignored, so the same action runs for whatever button
        // this listener is attached to.
        switch (mode)
        {
            case 0:
                PositionLongClickListener owner1;
                owner1 = (PositionLongClickListener) target;
                // The long-click listener's fragment is cast to HomeFragment, so mode 0 requires a
                // listener created for a HomeFragment.
                HomeFragment owner = (HomeFragment) owner1.fragment;
                MainActivity activity1 = (MainActivity)owner.getActivity();
                int pos = owner1.position;

                // Index 0 is never removed: the first icon's zero flag is set instead, so the list
                // keeps its head entry. Any other position is removed and later icons shift down
                // by one; for example, removing 2 from five icons leaves indices 0 to 3.
                if (pos == 0)
                    activity1.homeIconsList.get(activity1.actualServer).get(0).zero = true;
                else
                    activity1.homeIconsList.get(activity1.actualServer).remove(pos);

                // Persists the edited list before redrawing.
                activity1.saveHomeIcons();
                activity1.updateView();
                break;

            case 1:
                ConfirmLongClickListener owner2 = (ConfirmLongClickListener) target;
                MainActivity activity2 = (MainActivity) owner2.fragment.getActivity();
                // Modes 1 to 5 run identical bodies; mode 7 adds only a debug log, and mode 6 also
                // detaches a fragment.
                activity2.removeElement(owner2.position);
                activity2.updateView();
                break;

            case 2:
                ConfirmLongClickListener owner3 = (ConfirmLongClickListener) target;
                MainActivity activity3 = (MainActivity) owner3.fragment.getActivity();
                activity3.removeElement(owner3.position);
                activity3.updateView();
                break;

            case 3:
                ConfirmLongClickListener owner4 = (ConfirmLongClickListener) target;
                MainActivity activity4 = (MainActivity) owner4.fragment.getActivity();
                activity4.removeElement(owner4.position);
                activity4.updateView();
                break;

            case 4:
                ConfirmLongClickListener owner5 = (ConfirmLongClickListener) target;
                MainActivity activity5 = (MainActivity) owner5.fragment.getActivity();
                activity5.removeElement(owner5.position);
                activity5.updateView();
                break;

            case 5:
                ConfirmLongClickListener owner6 = (ConfirmLongClickListener) target;
                MainActivity activity6 = (MainActivity) owner6.fragment.getActivity();
                activity6.removeElement(owner6.position);
                activity6.updateView();
                break;

            case 6:
                ConfirmLongClickListener owner7 = (ConfirmLongClickListener) target;
                MainActivity activity7 = (MainActivity) owner7.fragment.getActivity();
                Log.d("deleteElement", "deleteElement: "+owner7.position);
                activity7.removeElement(owner7.position);
                // Only mode 6 also detaches the fragment's self after removing the
                // element.
                activity7.getFragmentManager().beginTransaction().detach(owner7.fragment.self).commit();
                activity7.updateView();
                break;

            case 7:
                ConfirmLongClickListener owner8 = (ConfirmLongClickListener) target;
                MainActivity activity8 = (MainActivity) owner8.fragment.getActivity();
                Log.d("deleteElement", "deleteElement: "+owner8.position);
                activity8.removeElement(owner8.position);
                activity8.updateView();
                break;

            default:
                // Stops the alarm in this order: looping is turned off, the player is paused,
                // then vibration is cancelled. The player stays usable for the alarm's end and
                // the next alarm.
                ActionRunnable owner9;
                // Reached for any mode outside 0 to 7, including negative values.
                owner9 = (ActionRunnable) target;
                ((VibrateTimerTask)owner9.target).mediaPlayer.setLooping(false);
                ((VibrateTimerTask)owner9.target).mediaPlayer.pause();
                ((VibrateTimerTask)owner9.target).vibrator.cancel();
        }
    }
}
