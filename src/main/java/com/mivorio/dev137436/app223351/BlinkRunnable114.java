package com.mivorio.dev137436.app223351;

final class BlinkRunnable114 implements Runnable {

    final Radio100114 radio;

    BlinkRunnable114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingRestart) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            radio.pendingRestart = !radio.pendingRestart;
        }
    }
}
