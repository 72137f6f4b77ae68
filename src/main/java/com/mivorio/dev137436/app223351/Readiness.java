/*
 * Single-method contract through which an implementer reports whether it is ready.
 */
package com.mivorio.dev137436.app223351;

public interface Readiness {

    public abstract boolean isReady();
}
