package com.lorsato.jlcoil;

public final class R {
    private R() {

    }
}
