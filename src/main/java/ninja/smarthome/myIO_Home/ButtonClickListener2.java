package ninja.smarthome.myIO_Home;

import android.view.View;

/**
 * Click handler for one icon button of ButtonPanelFragment. The mode decides which drawable
 * resource id and which slot number go to selectIcon. Mode 10 only closes the panel, and any mode
 * outside 0 to 17 falls through to the default icon.
 */
public final class ButtonClickListener2 implements View.OnClickListener {

    /**
     * Fixed at construction. ButtonPanelFragment hands out 0 to 18, one per button.
     */
    public final int mode;
    public final ButtonPanelFragment fragment;

    public ButtonClickListener2(ButtonPanelFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View t) {
        // Every branch that picks an icon runs the same steps in this order: selectIcon, then
        // detach the panel, then updateView. The choice is therefore stored before the view is
        // redrawn. commit only schedules the detach; it does not run it at once.
        switch (this.mode) {
            case 0: {
                // Assumes the fragment is attached to a MainActivity, or the cast fails.
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                // Slot numbers follow the mode. Modes 0 to 9 pass slots 9 to 18, modes 11 to 17
                // pass slots 1 to 7, and default passes slot 8. For example, mode 3 selects slot
                // 12.
                activity.selectIcon(2131165284, 9);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165277, 10);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165279, 11);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165282, 12);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165295, 13);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165283, 14);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165278, 15);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165289, 16);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 8: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165291, 17);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 9: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165293, 18);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 10:
                // close the panel without choosing an icon
                ((MainActivity) this.fragment.getActivity()).getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                // No updateView here, since nothing was selected.
                break;
            case 11: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165287, 1);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 12: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165294, 2);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 13: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165298, 3);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 14: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165280, 4);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 15: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165296, 5);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 16: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165297, 6);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            case 17: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165288, 7);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
            // Mode 18, given to the temp_plus button, lands here and selects slot 8. An unexpected
            // mode also selects this icon rather than doing nothing.
            default: {
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                activity.selectIcon(2131165292, 8);
                activity.getFragmentManager().beginTransaction().detach(this.fragment.self).commit();
                activity.updateView();
                break;
            }
        }
    }
}
