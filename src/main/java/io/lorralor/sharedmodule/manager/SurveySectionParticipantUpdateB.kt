/*
 * A private function object that passes a possibly null participant straight to
 * KmmThinkerDataManager.updateParticipant.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmCampaignParticipant

private object SurveySectionParticipantUpdateB : (KmmCampaignParticipant?) -> Unit {
    override fun invoke(participant: KmmCampaignParticipant?) {
        KmmThinkerDataManager.updateParticipant(participant)
    }
}
