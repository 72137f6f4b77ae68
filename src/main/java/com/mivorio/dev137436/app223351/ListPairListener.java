/*
 * Callback interface with a single method that takes two lists, left and right.
 */
package com.mivorio.dev137436.app223351;

import java.util.List;

public interface ListPairListener {
    public abstract void onListsChanged(List left, List right);
}
