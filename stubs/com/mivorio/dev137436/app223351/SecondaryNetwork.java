package com.mivorio.dev137436.app223351;

/**
 * Stand-in for an ad network's SDK (ads are not rebuilt): it never loads or shows an ad.
 */
public class SecondaryNetwork extends NoAdNetwork {
}
