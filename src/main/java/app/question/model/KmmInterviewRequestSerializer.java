/*
 * Sets up the kotlinx.serialization descriptor for the largest record in this group, with
 * fifty-four properties. Static initializers run in textual order, so INSTANCE is created first
 * and then handed to the descriptor constructor together with the element count. Each addElement
 * call appends one property name, so call order fixes element indices. Each name is flagged
 * optional, so decoding tolerates its absence. The finished descriptor is stored in the private
 * field as the last step.
 */
package app.question.model;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class KmmInterviewRequestSerializer implements GeneratedSerializer {
    /**
     * Keep this declaration above the static block; if it were moved below it, INSTANCE would
     * still be null when passed to the descriptor.
     */
    public static final KmmInterviewRequestSerializer INSTANCE = new KmmInterviewRequestSerializer();
    /**
     * Written once, at the end of the static block, after all 54 elements are in place.
     */
    private static final PluginGeneratedSerialDescriptor descriptor;

    private KmmInterviewRequestSerializer() {
    }

    static {
        // The count 54 sizes the descriptor and has to equal the number of addElement calls below,
        // so adding or dropping a property means changing this number too.
        PluginGeneratedSerialDescriptor generatedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.lorralor.sharedmodule.model.KmmInterviewRequest", INSTANCE, 54);
        // Elements 0 to 6 are the same seven names, in the same order, that open several other
        // descriptors in this package.
        generatedSerialDescriptor.addElement("objectId", true);
        generatedSerialDescriptor.addElement("createdAt", true);
        generatedSerialDescriptor.addElement("updatedAt", true);
        generatedSerialDescriptor.addElement("className", true);
        generatedSerialDescriptor.addElement("epochUpdated", true);
        generatedSerialDescriptor.addElement("epochCreated", true);
        generatedSerialDescriptor.addElement("klassName", true);
        // Properties specific to this record start here, at index 7.
        generatedSerialDescriptor.addElement("interviewSession", true);
        generatedSerialDescriptor.addElement("startTime", true);
        generatedSerialDescriptor.addElement("endTime", true);
        generatedSerialDescriptor.addElement("business", true);
        generatedSerialDescriptor.addElement("customer", true);
        generatedSerialDescriptor.addElement("interviewSessionStatus", true);
        generatedSerialDescriptor.addElement("payRate", true);
        generatedSerialDescriptor.addElement("customerRate", true);
        generatedSerialDescriptor.addElement("businessChatCheck", true);
        generatedSerialDescriptor.addElement("customerChatCheck", true);
        generatedSerialDescriptor.addElement("isArchived", true);
        generatedSerialDescriptor.addElement("status", true);
        generatedSerialDescriptor.addElement("interviewType", true);
        generatedSerialDescriptor.addElement("customerIsRated", true);
        generatedSerialDescriptor.addElement("businessIsRated", true);
        generatedSerialDescriptor.addElement("instruction", true);
        generatedSerialDescriptor.addElement("campaign", true);
        generatedSerialDescriptor.addElement("focusGroupName", true);
        generatedSerialDescriptor.addElement("participantsGivenRating", true);
        generatedSerialDescriptor.addElement("participants", true);
        generatedSerialDescriptor.addElement("participantsStatus", true);
        generatedSerialDescriptor.addElement("customers", true);
        generatedSerialDescriptor.addElement("businesses", true);
        generatedSerialDescriptor.addElement("focusGroupLength", true);
        generatedSerialDescriptor.addElement("memo", true);
        generatedSerialDescriptor.addElement("ratedParticipants", true);
        generatedSerialDescriptor.addElement("inviteSetting", true);
        generatedSerialDescriptor.addElement("campaignParticipant", true);
        generatedSerialDescriptor.addElement("isManualSchedule", true);
        generatedSerialDescriptor.addElement("viaJanus", true);
        generatedSerialDescriptor.addElement("tags", true);
        generatedSerialDescriptor.addElement("compensationDetail", true);
        generatedSerialDescriptor.addElement("interviewDuration", true);
        generatedSerialDescriptor.addElement("appScreenOrientation", true);
        generatedSerialDescriptor.addElement("noShowUserIds", true);
        generatedSerialDescriptor.addElement("janusArchive", true);
        generatedSerialDescriptor.addElement("useExtensionForWebSharing", true);
        generatedSerialDescriptor.addElement("moderators", true);
        generatedSerialDescriptor.addElement("observers", true);
        generatedSerialDescriptor.addElement("interpreters", true);
        generatedSerialDescriptor.addElement("actionBy", true);
        generatedSerialDescriptor.addElement("deviceType", true);
        generatedSerialDescriptor.addElement("screenShareType", true);
        generatedSerialDescriptor.addElement("consentedParticipants", true);
        generatedSerialDescriptor.addElement("acceptDeadline", true);
        generatedSerialDescriptor.addElement("enableAcceptDeadline", true);
        // isPrescreen is the last element, index 53, one less than the declared count.
        generatedSerialDescriptor.addElement("isPrescreen", true);
        descriptor = generatedSerialDescriptor;
    }
}
