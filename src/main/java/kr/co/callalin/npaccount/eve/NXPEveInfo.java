package kr.co.callalin.npaccount.eve;

/**
 * Which event page to show: the placement (where in the game it is shown) and the game character it
 * is shown to; for the wizard pages also the event type ("events" when blank) and the page id.
 */
public class NXPEveInfo {
    private final String placementID;
    private final String characterID;
    private final String eventType;
    private final String pageID;

    public NXPEveInfo(String placementID, String characterID) {
        this(placementID, characterID, null, null);
    }

    public NXPEveInfo(String placementID, String characterID, String eventType, String pageID) {
        this.placementID = placementID;
        this.characterID = characterID;
        this.eventType = eventType;
        this.pageID = pageID;
    }

    public String getPlacementID() {
        return placementID;
    }

    public String getCharacterID() {
        return characterID;
    }

    public String getEventType() {
        return eventType;
    }

    public String getPageID() {
        return pageID;
    }
}
