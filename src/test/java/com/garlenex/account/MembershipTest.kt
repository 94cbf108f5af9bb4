/*
 * Drives RedVelvetViewModel directly, without its screen. loaded creates and initializes a model,
 * then polls until its state LiveData has a value with no initError. save sets a selection, calls
 * saveRedVelvetSelection and polls until the state holds either a finished state or a processing
 * error. until settles the app between checks so that the model's background work can finish, and
 * membership is then read back from the repository's account.
 */
package com.garlenex.account

import com.garlenex.GoldstarApplication
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.redvelvet.RedVelvetFinishedState
import com.garlenex.ui.redvelvet.RedVelvetSelection
import com.garlenex.ui.redvelvet.RedVelvetState
import com.garlenex.ui.redvelvet.RedVelvetViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The older membership screen's model (RedVelvetViewModel, no current job opens it): buying a plan
 * is charged to the saved card as checkout is, so the billing service declines it unless it
 * answers paid; a member's change to "cancel" ends the membership.
 */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {

    private val repository get() = GoldstarApplication.app.repository

    private fun loaded(app: AppDriver): RedVelvetViewModel =
        RedVelvetViewModel(GoldstarApplication.app).apply {
            initialize(repository, GoldstarApplication.app.analytics, false)
            loadRedVelvetInfo()
            until(app) { stateLiveData.value != null }
            assertNull(stateLiveData.value!!.initError)
        }

    private fun RedVelvetViewModel.save(app: AppDriver, selection: RedVelvetSelection): RedVelvetState {
        this.selection = selection
        saveRedVelvetSelection()
        until(app) { stateLiveData.value!!.run { redVelvetFinishedState != null || processingError != null } }
        return stateLiveData.value!!
    }

    private fun until(app: AppDriver, done: () -> Boolean) {
        // Makes at most 60 checks with settle(300) between them, so a state that never arrives
        // fails with "never done" instead of hanging.
        repeat(60) { if (done()) return; app.settle(300) }
        error("never done")
    }

    private fun isMember() = runBlocking { repository.getAccount(useCache = true) }!!.hasRedVelvetMembership

    @Test
    fun aPlanIsBoughtOnlyWhenBillingAnswersPaidAndEndsWithACancel() {
        val app = AppDriver.signedIn()
        val model = loaded(app)
        assertFalse(model.stateLiveData.value!!.account!!.hasRedVelvetMembership)
        assertEquals("Plus Monthly", model.stateLiveData.value!!.redVelvetPlans?.plans?.monthly?.planName)

        val declined = model.save(app, RedVelvetSelection.MONTHLY)
        assertNotNull("the billing service declines", declined.processingError)
        assertFalse(declined.isProcessingRedVelvet)
        assertFalse(isMember())

        TestServer.server.setBillingPaid(true)
        try {
            // The earlier decline left processingError set; without clearing it, the wait in save
            // would end at once on that old error.
            model.stateLiveData.value = model.stateLiveData.value!!.copy(processingError = null)
            assertTrue(model.save(app, RedVelvetSelection.MONTHLY).redVelvetFinishedState is RedVelvetFinishedState.FinishedWithSelection)
        } finally {
            // Restored in finally so that a failed assertion doesn't leave billing answering paid
            // for later tests.
            TestServer.server.setBillingPaid(false)
        }
        assertTrue(isMember())
        assertEquals("monthly", runBlocking { repository.fetchRedVelvetInfo() }!!.plan)

        // A freshly loaded model reads the account that is now a member, and choosing cancel is
        // expected to end the membership.
        val cancelled = loaded(app).save(app, RedVelvetSelection.CANCEL).redVelvetFinishedState
        assertTrue((cancelled as RedVelvetFinishedState.FinishedWithSelection).cancelling)
        assertFalse(isMember())
    }
}
