/*
 * Holds the kotlinx.serialization descriptor for a twenty-property record, built once when the
 * class loads. The static block passes the already created INSTANCE to the descriptor and adds the
 * names in order, so each position becomes the element index. It assigns the field last. All
 * twenty elements are optional.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmCampaignItemSerializer implements GeneratedSerializer {
    public static final KmmCampaignItemSerializer INSTANCE = new KmmCampaignItemSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    /**
     * Private, so INSTANCE is the only object of this class and the one the descriptor names as
     * its serializer.
     */
    private KmmCampaignItemSerializer() {
    }

    static {
        // The first seven names open several descriptors in this package in the same order, so
        // here too they take indices 0 to 6; itemType is 7 and availableForAll is 19.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmCampaignItem", INSTANCE, 20);
        generatedSerialDescriptor.addElement("objectId", true);
        generatedSerialDescriptor.addElement("createdAt", true);
        generatedSerialDescriptor.addElement("updatedAt", true);
        generatedSerialDescriptor.addElement("className", true);
        generatedSerialDescriptor.addElement("epochUpdated", true);
        generatedSerialDescriptor.addElement("epochCreated", true);
        generatedSerialDescriptor.addElement("klassName", true);
        generatedSerialDescriptor.addElement("itemType", true);
        generatedSerialDescriptor.addElement("campaign", true);
        generatedSerialDescriptor.addElement("title", true);
        generatedSerialDescriptor.addElement("descriptions", true);
        generatedSerialDescriptor.addElement("startAvailable", true);
        generatedSerialDescriptor.addElement("endAvailable", true);
        generatedSerialDescriptor.addElement("imageAssetIds", true);
        generatedSerialDescriptor.addElement("isVisible", true);
        generatedSerialDescriptor.addElement("isDeleted", true);
        generatedSerialDescriptor.addElement("isSuspended", true);
        generatedSerialDescriptor.addElement("user", true);
        generatedSerialDescriptor.addElement("toParticipants", true);
        generatedSerialDescriptor.addElement("availableForAll", true);
        descriptor = generatedSerialDescriptor;
    }
}
