package com.callalin.platform.games;

import androidx.annotation.NonNull;

/**
 * Told when the game identifiers change.
 */
public interface GameIdentifiersObserver {
    void onChange(@NonNull GameIdentifiers gameIdentifiers);
}
