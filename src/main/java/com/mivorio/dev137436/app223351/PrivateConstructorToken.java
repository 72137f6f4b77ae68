/*
 * Constructed only through the package-private byte constructor, whose value is ignored.
 */
package com.mivorio.dev137436.app223351;

public final class PrivateConstructorToken {
  private PrivateConstructorToken() {
    super();
  }

  PrivateConstructorToken(byte marker) {
    this();
  }
}
