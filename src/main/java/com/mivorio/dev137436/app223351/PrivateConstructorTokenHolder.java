/*
 * Creates one PrivateConstructorToken when the class is initialized and shares it as a constant.
 */
package com.mivorio.dev137436.app223351;

final class PrivateConstructorTokenHolder {
    public static final PrivateConstructorToken token;

    static {
        token = new PrivateConstructorToken(((byte)0));
    }

    public PrivateConstructorTokenHolder() {
        super();
    }
}
