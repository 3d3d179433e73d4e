package com.obtatec.freya.gallery.plugin.cipher.safebox;

public final class SafePassword {
    public SafePassword(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public final String first;
    public final String second;
}
