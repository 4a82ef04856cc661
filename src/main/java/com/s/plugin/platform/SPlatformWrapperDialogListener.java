/*
 * Handles a dialog button click: it closes the dialog and reports a cancelled payment through the
 * wrapper's pay-failure callback.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.task.PlatformMessages;

class SPlatformWrapperDialogListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    SPlatformWrapperDialogListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        wrapper.notifyPayFailure(PlatformMessages.cancelledError());
    }
}
