package com.mivorio.dev137436.app223351;

/**
 * Receives what MetadataFetchTask learnt of a stream: its status line, or the failure's code
 * (followed by StreamInfo.empty()).
 */
interface TrackLoadListener {
    void onResult(StreamInfo info);

    /** code: -1 the page is no status line, -2 the station can't be reached, -3 an HTTP error. */
    void onError(String url, int code);
}
