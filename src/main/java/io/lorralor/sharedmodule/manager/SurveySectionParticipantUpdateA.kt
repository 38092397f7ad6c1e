/*
 * A private function object that passes a participant, which may be null, straight to
 * KmmThinkerDataManager.updateParticipant.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmCampaignParticipant

private object SurveySectionParticipantUpdateA : (KmmCampaignParticipant?) -> Unit {
    override fun invoke(participant: KmmCampaignParticipant?) {
        KmmThinkerDataManager.updateParticipant(participant)
    }
}
