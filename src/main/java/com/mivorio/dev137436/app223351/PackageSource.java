package com.mivorio.dev137436.app223351;

/**
 * The model whose entries AppRanker ranks.
 */
final class PackageSource {
}
