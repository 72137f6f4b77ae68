package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.content.Intent;

/**
 * ActionBarSherlock's share provider under the short names that the screens call.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
    public ShareActionProvider(Context context) {
        super(context);
    }

    public void a(String shareHistoryFileName) {
        setShareHistoryFileName(shareHistoryFileName);
    }

    public void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
