/*
 * Maps each icon button of ButtonPanelFragment to a MainActivity.selectIcon call with a drawable
 * id and a slot number, then removes the panel and has the activity redraw. All state lives in
 * MainActivity: this listener holds only its panel and mode, and reads the activity afresh on each
 * click.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;

/**
 * Click handler for one icon button of ButtonPanelFragment. The mode decides which drawable
 * resource id and which slot number go to selectIcon. Mode 10 only closes the panel, and any mode
 * outside 0 to 17 falls through to the default icon.
 */
public final class IconChoiceListener implements View.OnClickListener {

    /**
     * Fixed at construction. ButtonPanelFragment hands out 0 to 18, one per button.
     */
    public final int mode;
    /**
     * Must still be attached to a MainActivity when onClick runs, since every branch reads its
     * activity and its self reference.
     */
    public final ButtonPanelFragment fragment;

    public IconChoiceListener(ButtonPanelFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View t) {
        // Every branch that picks an icon runs the same steps in this order: selectIcon, then
        // detach the panel, then updateView. The choice is therefore stored before the view is
        // redrawn. commit only schedules the detach; it does not run it at once.
        switch (this.mode) {
            // The braces give each case its own scope, so every case can declare its own local
            // named activity.
            case 0: {
                // Assumes the fragment is attached to a MainActivity, or the cast fails.
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                // Slot numbers follow the mode. Modes 0 to 9 pass slots 9 to 18, modes 11 to 17
                // pass slots 1 to 7, and default passes slot 8. For example, mode 3 selects slot
                // 12.
                activity.selectIcon(R.drawable.icon_temp_minus, 9);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                // updateView runs at once, before the scheduled detach takes effect, so the redraw
                // happens while the panel is still attached.
                activity.updateView();
                break;
            }
            // In the first block the slot is mode + 9: mode 1 gives 10, mode 0 gives 9.
            case 1: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_temp_set, 10);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_co2, 11);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_comon, 12);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_pir_c, 13);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_bulb, 14);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_tv, 15);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_theatre, 16);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 8: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_music, 17);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            // Mode 9 ends the first block: 9 + 9 = 18, the highest slot any mode selects.
            case 9: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_run, 18);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 10:
                // close the panel without choosing an icon
                ((MainActivity) this.fragment.getActivity()).getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                // No updateView here, since nothing was selected.
                break;
            // In the second block the slot is mode - 10: mode 11 gives slot 1, placing slots 1 to
            // 7 before the default's 8 and the 9 to 18 block.
            case 11: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_press, 1);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 12: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_wet, 2);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 13: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_gas, 3);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 14: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_powerbat, 4);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 15: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_tempcel, 5);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 16: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_raindrops, 6);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            // Mode 17 ends the second block: 17 - 10 = 7, leaving slot 8 to the default case.
            case 17: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_luminosity, 7);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            // Mode 18, given to the temp_plus button, lands here and selects slot 8. An unexpected
            // mode also selects this icon rather than doing nothing.
            default: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(R.drawable.icon_temp_plus, 8);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
        }
    }
}
