package com.callalin.platform.games;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's current identifiers and game server code, shared by the request headers and the logs.
 */
public class Games implements GameIdentifiers {
    private static final Games INSTANCE = new Games();

    private final List<GameIdentifiersObserver> observers = new CopyOnWriteArrayList<>();

    @Nullable
    private volatile String nxcmdServerID;
    @Nullable
    private volatile String characterID;
    @Nullable
    private volatile String worldID;
    @Nullable
    private volatile String channelID;
    @Nullable
    private volatile String gameServerCode;

    private Games() {
    }

    @NonNull
    public static Games getInstance() {
        return INSTANCE;
    }

    @Nullable
    @Override
    public String getNXCMDServerID() {
        return nxcmdServerID;
    }

    @Nullable
    @Override
    public String getCharacterID() {
        return characterID;
    }

    @Nullable
    @Override
    public String getWorldID() {
        return worldID;
    }

    @Nullable
    @Override
    public String getChannelID() {
        return channelID;
    }

    /**
     * Sets all four identifiers at once and tells every observer.
     */
    public void setGameIdentifiers(@Nullable String nxcmdServerID, @Nullable String characterID,
                                   @Nullable String worldID, @Nullable String channelID) {
        this.nxcmdServerID = nxcmdServerID;
        this.characterID = characterID;
        this.worldID = worldID;
        this.channelID = channelID;
        for (GameIdentifiersObserver observer : observers) {
            observer.onChange(this);
        }
    }

    @Nullable
    public String getGameServerCode() {
        return gameServerCode;
    }

    public void setGameServerCode(@Nullable String gameServerCode) {
        this.gameServerCode = gameServerCode;
    }

    /**
     * An observer added twice is told once.
     */
    public void addGameIdentifiersChangeObserver(@NonNull GameIdentifiersObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }
}
