package com.mivorio.dev137436.app223351;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of one source with MediaMetadataRetriever and hands them to the callback on the
 * UI thread, or null when the source can't be read. Subclasses set the retriever's source.
 */
abstract class TagReadTask<P> extends InfoTask<P> {
    private final ItemInfoCallback callback;

    TagReadTask(ItemInfoCallback callback) {
        this.callback = callback;
    }

    /** Points the retriever at the source; it throws IllegalArgumentException when it can't. */
    abstract void setSource(MediaMetadataRetriever retriever, P source);

    @Override
    protected Object doInBackground(P... sources) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setSource(retriever, sources[0]);
            String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if (year == null) {
                year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            }
            // The retriever has no key for a comment tag.
            return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), year, "");
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing more to free
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onTrackInfo((TrackInfo) result);
    }
}
