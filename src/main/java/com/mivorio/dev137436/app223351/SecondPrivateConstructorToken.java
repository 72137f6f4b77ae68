/*
 * Constructed only via the package-private byte overload; the byte itself is never read.
 */
package com.mivorio.dev137436.app223351;

public final class SecondPrivateConstructorToken {
  private SecondPrivateConstructorToken() {
    super();
  }

  SecondPrivateConstructorToken(byte marker) {
    this();
  }
}
