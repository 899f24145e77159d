/*
 * Handles a dialog button click in one of two modes fixed by type at construction. With type 0 it
 * copies the EditText's text into the name of the current home icon, then saves and redraws. With
 * any other type it adds an element whose code is a two-character prefix picked by type, followed
 * by the spinner's selected item text. It then saves, detaches the fragment held by the
 * ElementKindListener and shows the icon list fragment. target and source are stored loosely
 * typed, so the casts in onClick hold only if the constructor used matches the type.
 */
package ninja.smarthome.myIO_Home;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public final class RenameListener implements DialogInterface.OnClickListener {

        /**
         * Chooses the onClick branch; any value other than 0 to 4, including negative ones,
         * reaches the default branch with prefix 04.
         */
        public final int type;
        public final Object target;
        public final KeyEvent.Callback source;

        /**
         * For type 0, source holds the activity and target holds the EditText. The meaning of
         * these two fields changes with type.
         */
        public RenameListener(MainActivity activity, EditText editText) {
                this.type = 0;
                this.source = activity;
                this.target = editText;
        }

        /**
         * For any type other than 0, listener must be an ElementKindListener, or the cast in onClick throws
         * ClassCastException.
         */
        public RenameListener(View.OnClickListener listener, Spinner spinner, int type) {
                this.type = type;
                this.target = listener;
                this.source = spinner;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
                switch (this.type) {
                        case 0: {
                                MainActivity activity = (MainActivity) this.source;
                                // The name is written to the icon at index actualIcon of the
                                // per-server list at index actualServer, and saving comes after
                                // the write so the stored data includes it.
                                String name = ((EditText) this.target).getText().toString();
                                ((MainActivity.HomeIcons) ((ArrayList) activity.homeIconsList.get(activity.actualServer)).get(activity.actualIcon)).name = name;
                                activity.saveHomeIcons();
                                activity.updateView();
                                return;
                        }
                        case 1: {
                                ElementKindListener kindListener = (ElementKindListener) this.target;
                                MainActivity activity = kindListener.activity;
                                Spinner spinner = (Spinner) this.source;
                                // For example, with type 1 and a selected item "Lamp", addElement
                                // receives "01Lamp" and the same string is logged under tag chain.
                                activity.addElement("01" + spinner.getSelectedItem().toString());
                                Log.d("chain", "01" + spinner.getSelectedItem().toString());
                                kindListener.activity.saveHomeIcons();
                                // The element is added and saved before the fragment in
                                // kindListener.fragment.self is detached, and the icon list
                                // fragment is shown last.
                                kindListener.activity.getFragmentManager().beginTransaction().detach(kindListener.fragment.self).commit();
                                kindListener.activity.showIconListFragment();
                                return;
                        }
                        case 2: {
                                ElementKindListener kindListener = (ElementKindListener) this.target;
                                MainActivity activity = kindListener.activity;
                                Spinner spinner = (Spinner) this.source;
                                // Type 2 uses prefix 07 and logs the code under tag PCA.
                                activity.addElement("07" + spinner.getSelectedItem().toString());
                                Log.d("PCA", "07" + spinner.getSelectedItem().toString());
                                kindListener.activity.saveHomeIcons();
                                kindListener.activity.getFragmentManager().beginTransaction().detach(kindListener.fragment.self).commit();
                                kindListener.activity.showIconListFragment();
                                return;
                        }
                        case 3: {
                                ElementKindListener kindListener = (ElementKindListener) this.target;
                                // Type 3 uses prefix 02, logs nothing, and otherwise follows the
                                // same add, save, detach, show order.
                                kindListener.activity.addElement("02" + ((Spinner) this.source).getSelectedItem().toString());
                                kindListener.activity.saveHomeIcons();
                                kindListener.activity.getFragmentManager().beginTransaction().detach(kindListener.fragment.self).commit();
                                kindListener.activity.showIconListFragment();
                                return;
                        }
                        case 4: {
                                ElementKindListener kindListener = (ElementKindListener) this.target;
                                // From type 4 on, the activity is taken from the fragment's
                                // getActivity instead of kindListener.activity and cast to
                                // MainActivity.
                                MainActivity activity = (MainActivity) kindListener.fragment.getActivity();
                                activity.addElement("03" + ((Spinner) this.source).getSelectedItem().toString());
                                activity.saveHomeIcons();
                                activity.getFragmentManager().beginTransaction().detach(kindListener.fragment.self).commit();
                                activity.showIconListFragment();
                                return;
                        }
                        default: {
                                ElementKindListener kindListener = (ElementKindListener) this.target;
                                MainActivity activity = (MainActivity) kindListener.fragment.getActivity();
                                // Default branch: prefix 04, same steps as type 4.
                                activity.addElement("04" + ((Spinner) this.source).getSelectedItem().toString());
                                activity.saveHomeIcons();
                                activity.getFragmentManager().beginTransaction().detach(kindListener.fragment.self).commit();
                                activity.showIconListFragment();
                                return;
                        }
                }
        }
}
