/*
 * Creates, when the class loads, the kotlinx.serialization descriptor for a twenty-one-property
 * record. The static block relies on INSTANCE already being set, since its declaration comes
 * first. It adds every name as an optional element in a fixed order and stores the result in the
 * private field.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmMobileUXSerializer implements GeneratedSerializer {
    public static final KmmMobileUXSerializer INSTANCE = new KmmMobileUXSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    /**
     * Private, keeping INSTANCE as the single object of this class.
     */
    private KmmMobileUXSerializer() {
    }

    static {
        // The count 21 matches the calls below: the seven shared names sit at indices 0 to 6,
        // followed by preSurvey at 7 through creator at 20.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmMobileUX", INSTANCE, 21);
        generatedSerialDescriptor.addElement("objectId", true);
        generatedSerialDescriptor.addElement("createdAt", true);
        generatedSerialDescriptor.addElement("updatedAt", true);
        generatedSerialDescriptor.addElement("className", true);
        generatedSerialDescriptor.addElement("epochUpdated", true);
        generatedSerialDescriptor.addElement("epochCreated", true);
        generatedSerialDescriptor.addElement("klassName", true);
        generatedSerialDescriptor.addElement("preSurvey", true);
        generatedSerialDescriptor.addElement("postSurvey", true);
        generatedSerialDescriptor.addElement("allowRedo", true);
        generatedSerialDescriptor.addElement("downloadAvailable", true);
        generatedSerialDescriptor.addElement("appIconURL", true);
        generatedSerialDescriptor.addElement("customName", true);
        generatedSerialDescriptor.addElement("originalName", true);
        generatedSerialDescriptor.addElement("tasks", true);
        generatedSerialDescriptor.addElement("testAppSetting", true);
        generatedSerialDescriptor.addElement("customURIScheme", true);
        generatedSerialDescriptor.addElement("appTypes", true);
        generatedSerialDescriptor.addElement("installationFileURL", true);
        generatedSerialDescriptor.addElement("transcriptionLocale", true);
        generatedSerialDescriptor.addElement("creator", true);
        // Last step; the field is only ever given the fully populated descriptor.
        descriptor = generatedSerialDescriptor;
    }
}
