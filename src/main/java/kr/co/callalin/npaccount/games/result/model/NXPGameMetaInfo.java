package kr.co.callalin.npaccount.games.result.model;

import java.util.Map;

/**
 * Game meta info the game stored for a user: world, character and free key/value pairs.
 */
public class NXPGameMetaInfo {
    public String              worldId;
    public String              characterId;
    public Map<String, String> meta;
}
