/*
 * Builds an ACTION_SEND intent whose subject is the app name and whose text is listening_to
 * formatted with that name; it is only built here, never started.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.content.Intent;

/**
 * The text/plain message that shares the app.
 */
public final class ShareIntentFactory {
    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.listening_to, context.getString(R.string.app_name)));
        return intent;
    }
}
