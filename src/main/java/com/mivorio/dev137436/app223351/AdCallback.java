package com.mivorio.dev137436.app223351;

/**
 * Told by a network about the ad it loads.
 */
public interface AdCallback {
}
