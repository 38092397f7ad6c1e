package com.callalin.core.android;

/**
 * The SDK's settings that the host app gives in its manifest, and the servers and environments
 * they name.
 */
public interface NXPApplicationConfigInterface {

    enum ServerType {
        Bolt,
        Community,
        BoaraServer,
        Incart,
        InfaceSdkApi,
        Gtable,
        Push,
        Store,
        InSign,
        Page,
        TrustedDevice,
        Lorralor,
        Commerce,
        BatchNotice,
        ArenaFront,
        Plex
    }

    enum ServerEnvironment {
        Live,
        QA,
        Pre,
        Alpha
    }

    String getServiceId();

    String getClientId();

    String getStoreType();

    ServerEnvironment getServerEnvironment();

    String getServerURL(ServerType serverType);
}
