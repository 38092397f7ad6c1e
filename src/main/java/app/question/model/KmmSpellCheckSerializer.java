/*
 * Builds, once at class load, the kotlinx.serialization descriptor for a two-property record whose
 * elements are both optional, with INSTANCE as its serializer.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmSpellCheckSerializer implements GeneratedSerializer {
    public static final KmmSpellCheckSerializer INSTANCE = new KmmSpellCheckSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    private KmmSpellCheckSerializer() {
    }

    static {
        // Two matches the calls below: possible is index 0 and correct is index 1.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmSpellCheck", INSTANCE, 2);
        generatedSerialDescriptor.addElement("possible", true);
        generatedSerialDescriptor.addElement("correct", true);
        descriptor = generatedSerialDescriptor;
    }
}
