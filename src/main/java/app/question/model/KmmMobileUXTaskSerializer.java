/*
 * Prepares the kotlinx.serialization descriptor for a twelve-property record once per class load,
 * using INSTANCE as its serializer and marking every element optional.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmMobileUXTaskSerializer implements GeneratedSerializer {
    public static final KmmMobileUXTaskSerializer INSTANCE = new KmmMobileUXTaskSerializer();
    /**
     * Set once, at the end of the static block, to the completed descriptor.
     */
    private static final PluginGeneratedSerialDescriptor descriptor;

    private KmmMobileUXTaskSerializer() {
    }

    static {
        // The count 12 must track the addElement calls. After the seven shared names at 0 to 6,
        // mobileUx is 7 and status is 11.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmMobileUXTask", INSTANCE, 12);
        generatedSerialDescriptor.addElement("objectId", true);
        generatedSerialDescriptor.addElement("createdAt", true);
        generatedSerialDescriptor.addElement("updatedAt", true);
        generatedSerialDescriptor.addElement("className", true);
        generatedSerialDescriptor.addElement("epochUpdated", true);
        generatedSerialDescriptor.addElement("epochCreated", true);
        generatedSerialDescriptor.addElement("klassName", true);
        generatedSerialDescriptor.addElement("mobileUx", true);
        generatedSerialDescriptor.addElement("taskDescription", true);
        generatedSerialDescriptor.addElement("isDeleted", true);
        generatedSerialDescriptor.addElement("sequence", true);
        generatedSerialDescriptor.addElement("status", true);
        descriptor = generatedSerialDescriptor;
    }
}
