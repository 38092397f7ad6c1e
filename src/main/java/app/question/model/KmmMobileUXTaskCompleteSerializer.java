/*
 * Defines, at class load, the kotlinx.serialization descriptor for a thirteen-property record. It
 * is created with INSTANCE as its serializer and filled with optional elements whose order fixes
 * their indices.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmMobileUXTaskCompleteSerializer implements GeneratedSerializer {
    /**
     * Already created when the static block runs, since its declaration comes first.
     */
    public static final KmmMobileUXTaskCompleteSerializer INSTANCE = new KmmMobileUXTaskCompleteSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    private KmmMobileUXTaskCompleteSerializer() {
    }

    static {
        // 13 equals the number of addElement calls below. The seven shared names fill indices 0 to
        // 6, and transcriptions through taskStatus fill 7 to 12.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete", INSTANCE, 13);
        generatedSerialDescriptor.addElement("objectId", true);
        generatedSerialDescriptor.addElement("createdAt", true);
        generatedSerialDescriptor.addElement("updatedAt", true);
        generatedSerialDescriptor.addElement("className", true);
        generatedSerialDescriptor.addElement("epochUpdated", true);
        generatedSerialDescriptor.addElement("epochCreated", true);
        generatedSerialDescriptor.addElement("klassName", true);
        generatedSerialDescriptor.addElement("transcriptions", true);
        generatedSerialDescriptor.addElement("mobileUx", true);
        generatedSerialDescriptor.addElement("completedTaskIds", true);
        generatedSerialDescriptor.addElement("isMobileUxEnd", true);
        generatedSerialDescriptor.addElement("participant", true);
        generatedSerialDescriptor.addElement("taskStatus", true);
        // Assigned after all 13 names are added.
        descriptor = generatedSerialDescriptor;
    }
}
