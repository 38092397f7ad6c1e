/*
 * Builds the kotlinx.serialization descriptor for a seventeen-property record once, at class load,
 * using the INSTANCE singleton as its serializer. Names are registered in order, which fixes their
 * element indices, and all of them are optional.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmInviteSettingSerializer implements GeneratedSerializer {
    public static final KmmInviteSettingSerializer INSTANCE = new KmmInviteSettingSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    private KmmInviteSettingSerializer() {
    }

    static {
        // 17 equals the number of addElement calls that follow. The seven shared names take
        // indices 0 to 6, interviewRequest is 7 and slots is 16.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmInviteSetting", INSTANCE, 17);
        generatedSerialDescriptor.addElement("objectId", true);
        generatedSerialDescriptor.addElement("createdAt", true);
        generatedSerialDescriptor.addElement("updatedAt", true);
        generatedSerialDescriptor.addElement("className", true);
        generatedSerialDescriptor.addElement("epochUpdated", true);
        generatedSerialDescriptor.addElement("epochCreated", true);
        generatedSerialDescriptor.addElement("klassName", true);
        generatedSerialDescriptor.addElement("interviewRequest", true);
        generatedSerialDescriptor.addElement("campaign", true);
        generatedSerialDescriptor.addElement("invitedParticipant", true);
        generatedSerialDescriptor.addElement("creator", true);
        generatedSerialDescriptor.addElement("invitedUserName", true);
        generatedSerialDescriptor.addElement("nexonConsented", true);
        generatedSerialDescriptor.addElement("moderators", true);
        generatedSerialDescriptor.addElement("information", true);
        generatedSerialDescriptor.addElement("deviceType", true);
        generatedSerialDescriptor.addElement("slots", true);
        // Assigned only once every element is added, so the field is set only to a complete
        // descriptor.
        descriptor = generatedSerialDescriptor;
    }
}
