/*
 * Builds, when the class loads, the kotlinx.serialization descriptor for a record of twenty
 * properties. The static block creates the descriptor with the shared INSTANCE as its serializer.
 * It then registers each property name in a fixed order, which becomes that name's element index,
 * and stores the result in the private field. Every element is flagged optional, so input may
 * leave any property out.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmAppTestBuildSettingSerializer implements GeneratedSerializer {
    /**
     * Declared above the static block on purpose: Java runs static initializers in textual order,
     * so INSTANCE is already non-null when the block passes it to the descriptor.
     */
    public static final KmmAppTestBuildSettingSerializer INSTANCE = new KmmAppTestBuildSettingSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    private KmmAppTestBuildSettingSerializer() {
    }

    static {
        // The element count 20 must match the number of addElement calls that follow. Indices
        // follow call order, so objectId is element 0 and installationFileURL is element 19.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmAppTestBuildSetting", INSTANCE, 20);
        generatedSerialDescriptor.addElement("objectId", true);
        generatedSerialDescriptor.addElement("createdAt", true);
        generatedSerialDescriptor.addElement("updatedAt", true);
        generatedSerialDescriptor.addElement("className", true);
        generatedSerialDescriptor.addElement("epochUpdated", true);
        generatedSerialDescriptor.addElement("epochCreated", true);
        generatedSerialDescriptor.addElement("klassName", true);
        generatedSerialDescriptor.addElement("campaign", true);
        generatedSerialDescriptor.addElement("downloadAvailable", true);
        generatedSerialDescriptor.addElement("testURL", true);
        generatedSerialDescriptor.addElement("appTypes", true);
        generatedSerialDescriptor.addElement("appSize", true);
        generatedSerialDescriptor.addElement("requiredSessionInfo", true);
        generatedSerialDescriptor.addElement("appIconURL", true);
        generatedSerialDescriptor.addElement("aosAppIconURL", true);
        generatedSerialDescriptor.addElement("customName", true);
        generatedSerialDescriptor.addElement("originalAppName", true);
        generatedSerialDescriptor.addElement("customNameAndroid", true);
        generatedSerialDescriptor.addElement("originalAppNameAndroid", true);
        generatedSerialDescriptor.addElement("installationFileURL", true);
        descriptor = generatedSerialDescriptor;
    }
}
