/*
 * Holds a single SecondPrivateConstructorToken, built once during class initialization and exposed
 * as a public constant.
 */
package com.mivorio.dev137436.app223351;

final class SecondPrivateConstructorTokenHolder {
    public static final SecondPrivateConstructorToken token;

    static {
        token = new SecondPrivateConstructorToken(((byte)0));
    }

    public SecondPrivateConstructorTokenHolder() {
        super();
    }
}
