/*
 * Cancels the dialog on click, so the dialog's own cancel handling runs whichever button was
 * pressed.
 */
package ninja.smarthome.myIO_Home;

import android.content.DialogInterface;

/**
 * The No/Cancel button of the dialogs: it cancels the dialog. mode tells the callers apart.
 */
public final class CancelListener implements DialogInterface.OnClickListener {

    public final int mode;

    public CancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
