package com.callalin.platform.games;

import androidx.annotation.Nullable;

/**
 * Where the player is in the game: server, character, world and channel. Each is null until the
 * game sets it.
 */
public interface GameIdentifiers {
    @Nullable
    String getNXCMDServerID();

    @Nullable
    String getCharacterID();

    @Nullable
    String getWorldID();

    @Nullable
    String getChannelID();
}
