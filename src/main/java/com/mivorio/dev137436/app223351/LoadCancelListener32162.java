/*
 * When its dialog is cancelled while Radio32162 has a running track task, cancels that task with
 * true, clears runningTrackTask and pendingTrackItem, and removes dialog 3. With no task it does
 * nothing.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class LoadCancelListener32162 implements android.content.DialogInterface.OnCancelListener {
    final Radio32162 activity;

    LoadCancelListener32162(Radio32162 radio) {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.runningTrackTask != null) {
            activity.runningTrackTask.cancel(true);
            activity.runningTrackTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
