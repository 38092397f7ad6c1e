/*
 * Builds the kotlinx.serialization descriptor for a five-property record at class load, with
 * INSTANCE as its serializer and every property optional. Unlike most descriptors here, it has
 * none of the seven shared leading names.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmSectionSequenceSerializer implements GeneratedSerializer {
    public static final KmmSectionSequenceSerializer INSTANCE = new KmmSectionSequenceSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    private KmmSectionSequenceSerializer() {
    }

    static {
        // Five elements, indexed in call order: sectionId is 0 and sFalse is 4.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmSectionSequence", INSTANCE, 5);
        generatedSerialDescriptor.addElement("sectionId", true);
        generatedSerialDescriptor.addElement("items", true);
        generatedSerialDescriptor.addElement("condition", true);
        generatedSerialDescriptor.addElement("sTrue", true);
        generatedSerialDescriptor.addElement("sFalse", true);
        descriptor = generatedSerialDescriptor;
    }
}
