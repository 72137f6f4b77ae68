package com.mivorio.dev137436.app223351;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled clip, opened by the screen with getAssets().openFd(...); the task
 * closes the descriptor when done.
 */
final class AssetLoadTask extends TagReadTask<AssetFileDescriptor> {
    AssetLoadTask(ItemInfoCallback callback) {
        super(callback);
    }

    @Override
    void setSource(MediaMetadataRetriever retriever, AssetFileDescriptor asset) {
        try {
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        } finally {
            try {
                asset.close();
            } catch (IOException e) {
                // the retriever has taken its own copy of the descriptor
            }
        }
    }
}
