/*
 * Relays a track load outcome for one AudioItem to Radio32162. A StreamInfo result goes to
 * showTrackInfo together with the stored item, and some errors keep their text.
 */
package com.mivorio.dev137436.app223351;

final class AudioItemCallback32162 implements TrackLoadListener {
    final Radio32162 activity;

    AudioItemCallback32162(Radio32162 radio, AudioItem audioitem) {
        activity = radio;
        item = audioitem;
    }

    @Override
    public final void onError(String s, int i) {
        String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Only codes -3 and -1 store the message s in lastInfoHtml; any other code changes
        // nothing.
        switch (i) {
            case -3:
            case -1:
                activity.lastInfoHtml = s;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResult(StreamInfo streaminfo) {
        activity.showTrackInfo(item, streaminfo);
    }

    final AudioItem item;
}
