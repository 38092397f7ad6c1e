/*
 * Builds, at class load, the kotlinx.serialization descriptor for a three-property record, with
 * INSTANCE as its serializer and all three elements optional.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class SectionLayoutSerializer implements GeneratedSerializer {
    public static final SectionLayoutSerializer INSTANCE = new SectionLayoutSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    private SectionLayoutSerializer() {
    }

    static {
        // Three elements, indexed in call order: question is 0, item is 1 and grids is 2.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.SectionLayout", INSTANCE, 3);
        generatedSerialDescriptor.addElement("question", true);
        generatedSerialDescriptor.addElement("item", true);
        generatedSerialDescriptor.addElement("grids", true);
        descriptor = generatedSerialDescriptor;
    }
}
