package com.solvodor.api;

/**
 * Loads the native libraries of the echo filter; AudioPlayer calls it once in init.
 */
public interface InitLibrary {
    void loadLibrary();
}
