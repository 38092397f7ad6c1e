/*
 * Declares the kotlinx.serialization descriptor for a four-property record, built once in the
 * static block with INSTANCE as its serializer and every property optional.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmBranchLogicSerializer implements GeneratedSerializer {
    public static final KmmBranchLogicSerializer INSTANCE = new KmmBranchLogicSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;

    private KmmBranchLogicSerializer() {
    }

    static {
        // Four matches the four addElement calls below; nextQuestion gets index 0 and reserved
        // gets index 3.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmBranchLogic", INSTANCE, 4);
        generatedSerialDescriptor.addElement("nextQuestion", true);
        generatedSerialDescriptor.addElement("answers", true);
        generatedSerialDescriptor.addElement("condition", true);
        generatedSerialDescriptor.addElement("reserved", true);
        descriptor = generatedSerialDescriptor;
    }
}
