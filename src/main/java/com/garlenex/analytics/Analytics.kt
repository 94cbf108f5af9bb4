/*
 * Wraps a SnowplowUtil tracker in one shared Analytics object, which callers reach through
 * getInstance; getInstance builds the object on first use. The companion holds the string names of
 * screens, events and labels that callers pass into the tracking methods, plus a few private names
 * used only here. Most methods forward straight to one SnowplowUtil call, many of them adding a
 * fixed category constant from SnowplowUtil. tagDeepLinkLaunch is the only method that also
 * reaches the repository, and it does so on a background coroutine.
 */
package com.garlenex.analytics

import android.app.Activity
import com.garlenex.repository
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.model.rest.response.CheckoutResponse
import com.garlenex.util.logError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The constructor is private, so an instance only comes from getInstance in the companion;
 * snowplow is public, so callers holding the instance can also reach the tracker directly.
 */
class Analytics private constructor(val snowplow: SnowplowUtil) {

  /**
   * These values are plain strings handed to the tracker as screen names, event actions or labels;
   * changing a value changes what gets recorded, while renaming a property only affects callers.
   * The private entries (search, purchase completed, deep-link launch and the two membership
   * events) are read only by methods of this class.
   */
  companion object {
    val launchScreen = "Launch"
    val myTicketsScreen = "My Tickets"
    val myStarsScreen = "My Stars"
    val helpScreen = "Help"
    val browseByMapScreen = "Browse By Map"
    private val searchScreen = "Search"
    val accountScreen = "Account"
    val accountSettingsScreen = "Account Settings"
    val aboutScreen = "About"
    val homeScreen = "Home"
    val homeSectionScreen = "Home Section"
    val listingsScreen = "Listings"
    val eventDetailsScreen = "Event Details"
    val purchaseGroupScreen = "Purchase Group"
    val eventDetailsShowsScreen = "Event Details Shows"
    val eventDetailsReviewsScreen = "Event Details Reviews"
    val venueDetailsScreen = "Venue Details"
    val ticketDetailsScreen = "Ticket Details"
    val userProfileSettingsScreen = "User Profile Settings"
    val selectTicketsScreen = "Select Tickets"
    val beginCheckoutScreen = "Begin Checkout"
    val reviewPurchaseScreen = "Review Purchase"
    val creditCardListScreen = "Credit Card List"
    val addCreditCardScreen = "Add Credit Card"
    val addCreditCardLocallyScreen = "Add Credit Card Locally"
    val deleteCreditCardEvent = "Delete Credit Card"
    val addGiftCertificateScreen = "Add Gift Certificate"
    val checkoutFaqScreen = "Checkout FAQ"
    val seatingChartScreen = "Seating Chart"
    val easyCancelSelectTicketsScreen = "Easy Cancel Select Tickets"
    val easyCancelConfirmationScreen = "Easy Cancel Confirmation"
    val paymentMethodsCheckoutScreen = "Payment Methods (Checkout)"
    val shareScreen = "Share"
    val preferencesScreen = "Preferences"
    val receiptScreen = "Receipt"
    val editReviewScreen = "Edit Review"
    val tipsScreen = "Tips"
    val fullScreenPhotoScreen = "Full Screen Photo"
    val attendanceScreen = "Attendance"
    // Older venue showtimes screen (VenueShowtimesActivity)
    val venueShowtimesScreen = "Venue Showtimes"
    val onboardingWelcomeScreen = "Onboarding Welcome"
    val signupCredentialsScreen = "Signup Credentials"
    val forgotPasswordScreen = "Forgot Password"
    val loginBeginScreen = "Login Begin"
    val confirmLocationSelectionScreen = "Confirm Location Selection"
    val loginSelectLocationScreen = "Login Select Location"
    val magicLinkSentScreen = "Magic Link Sent"
    val emailLoginScreen = "Email Login"
    val userLoggedInLaterEvent = "User Logged In Later"
    val launchedApplicationEvent = "Launched Application"
    val loggedOutEvent = "Logged Out"
    val followedUserEvent = "Followed User"
    val unfollowedUserEvent = "Unfollowed User"
    // Followers list (older screens)
    val userBlockedEvent = "User Blocked"
    val userUnblockedEvent = "User Unblocked"
    val addedEventToCalendarEvent = "Added Event To Calendar"
    private val purchaseCompletedEvent = "Purchase Completed"
    val smartLockSuccessfulEvent = "Smart Lock Successful"
    val smartLockFailedEvent = "Smart Lock Failed"
    val smartLockSavedCredentialsEvent = "Smart Lock Saved Credentials"
    val userHasMobileTicketEvent = "User Has Mobile Ticket"
    val userViewedMobileTicketEvent = "User Viewed Mobile Ticket"
    val qrCodeLabel = "QR Code"
    val userViewedActualTicketEvent = "User Viewed Actual Ticket"
    val willCallLabel = "willcall"
    val qrCodeTypeLabel = "qrcode"
    val pdfLabel = "pdf"
    val otherLabel = "other"
    val indexLabel = "index"
    val detailLabel = "detail"
    val myTicketsShortcutUsedEvent = "My Tickets Shortcut Used"
    val moreToExploreCategoryEvent = "More to Explore Category"
    val userViewedEventRecommendationEvent = "User Viewed Event Recommendation"
    val userViewedDirectionsEvent = "User Viewed Directions"
    val venueWebsiteClicked = "Venue Website Clicked"
    val openedPushNotificationEvent = "Opened Push Notification"
    val unstarredEvent = "Unstarred"
    val userSkippedOnboardingEvent = "User Skipped Onboarding"
    val userStarredSuggestedCategoriesEvent = "User Starred Suggested Categories"
    val userStarredSuggestedVenuesEvent = "User Starred Suggested Venues"
    val userStarredDayOfWeekEvent = "User Starred Day of Week"
    val userCompletedOnboardingEvent = "User Completed Onboarding"
    val userEnabledPushNotificationsEvent = "User Enabled Push Notifications"
    private val launchedViaDeepLinkEvent = "Launched Application via Deep Link"
    val userCreatedFourHourHoldEvent = "User Created Four-Hour Hold"
    val userCancelledFourHourHoldEvent = "User Cancelled Four-Hour Hold"
    val userUpdatedFourHourHoldEvent = "User Updated Four-Hour Hold"
    val userPerformedEasyCancelEvent = "User Performed Easy Cancel"
    // Older card, onboarding and photo upload screens (CreditCardActivity, OnboardingActivity,
    // Suggested*Fragment, PhotoUploadFragment)
    val editCreditCardScreen = "Edit Credit Card"
    val suggestedCategoriesScreen = "Suggested Categories"
    val suggestedVenuesScreen = "Suggested Venues"
    val userSkippedSuggestedCategoriesEvent = "User Skipped Suggested Categories"
    val userSkippedSuggestedVenuesEvent = "User Skipped Suggested Venues"
    val photoSelectedEvent = "Photo Selected"
    val userReviewedEventEvent = "User Reviewed Event"
    val userDeletedReviewEvent = "User Deleted Review"
    val userChangedWillCallNameEvent = "User Changed Will-Call Name"
    val userEditedProfileEvent = "User Edited Profile"
    val userClickedMoreShowtimesEvent = "User Clicked More Showtimes"
    val clickedOtherEventSameVenueEvent = "Clicked Other Event Same Venue"
    val clickedOtherEventSameArtistEvent = "Clicked Other Event Same Artist"
    val userSetPurchaseAttendedEvent = "User Set Purchase Attended"
    val rewardsAccountPageScreen = "Rewards Account Page"
    val userViewedRewardsMarketingEvent = "User Viewed Rewards Marketing"
    val forcedAppUpdateEvent = "Forced App Update"
    val redeemedGiftCertEvent = "Redeemed Gift Cert"
    val redeemedRewardsPromoCodeEvent = "Redeemed Rewards Promo Code"
    val buyGiftCertificatesScreen = "Buy Gift Certificates"
    // Older login screens (EmailAndOrZipCodeFragment, NewAccountFragment)
    val emailZipCodeScreen = "Email Zip Code"
    val newAccountScreen = "New Account"
    val accountCreatedEvent = "Account Created"
    // Older profile screens (ProfileFragment, FollowersFragment)
    val profileScreen = "Profile"
    val followersScreen = "Followers"
    // Membership (older screens)
    val redVelvetScreen = "Red Velvet"
    val RED_VELVET_CANCEL = "Red Velvet Cancelled"
    private val redVelvetSignUpEvent = "Red Velvet Signed Up"
    private val redVelvetPlanChangeEvent = "Red Velvet Plan Changed"
    // Older listings screens
    val territoryPickerScreen = "Territory Picker"
    val datePickerScreen = "Date Picker"
    // Home-screen widget
    val widgetEnabled = "Widget Enabled"
    val widgetDisabled = "Widget Disabled"
    val widgetEventClicked = "Widget Event Clicked"
    // Comp queue (older screens)
    val compQueueItemClick = "Comp Queue Item Clicked"
    val compSignupScreen = "Comp Signup"
    val redVelvetCompsPaymentScreen = "Red Velvet Comps Payment"
    val compSignedUpEvent = "Comp Signed Up"
    // Feed (older screens)
    val articleClickedEvent = "Article Clicked"

    /**
     * Stays uninitialized until the first getInstance call; it is private and only read inside
     * getInstance after the isInitialized check, so no UninitializedPropertyAccessException can
     * reach callers.
     */
    private lateinit var instance: Analytics

    // The first SnowplowUtil passed in wins; later calls reuse the same instance.
    fun getInstance(snowplow: SnowplowUtil): Analytics {
      // Example: getInstance(a) followed by getInstance(b) builds one Analytics around a and
      // returns that same object both times.
      if (!::instance.isInitialized) {
        instance = Analytics(snowplow)
      }

      return instance
    }
  }

  fun setUserId(userId: String?) {
    snowplow.setUserId(userId)
  }

  fun setUserEmail(email: String?) {
    snowplow.trackStarred(email)
  }

  fun setUserType(type: String) {
    snowplow.trackPushNotification(type)
  }

  fun setUserProfile(category: String?, action: String?, label: String?) {
    snowplow.trackShare(category, action, label)
  }

  fun setReferrer(source: String) {
    snowplow.trackPurchaseSource(source)
  }

  fun trackAppLaunch(activity: Activity?) {
    // The screen view goes out before the search-open call, with category 0 passed explicitly.
    this.trackScreenView(activity, searchScreen, 0)
    snowplow.trackSearchOpen()
  }

  /** Makes [activity] the screen that the tracker's screen state names; a null activity changes nothing. */
  fun attachActivity(activity: Activity?) {
    activity?.let { snowplow.setScreen(it) }
  }

  fun startSession() {
    snowplow.trackDeviceInfo()
  }

  fun trackUserFollowed() {
    snowplow.trackUserFollowed()
  }

  /**
   * Records the deep-link launch action under the application category right away, then reports
   * the raw request, which may be null, to the repository without waiting for the result.
   */
  fun tagDeepLinkLaunch(deepLinkRequest: String?) {
    snowplow.trackStructuredEvent(
      SnowplowUtil.applicationCategory,
      Analytics.launchedViaDeepLinkEvent
    )

    // A fresh scope with no dispatcher runs on Dispatchers.Default and is stored nowhere, so this
    // method returns before the report finishes and nothing here can cancel it.
    CoroutineScope(SupervisorJob()).launch {
      try {
        repository.trackDeepLink(deepLinkRequest)
      } catch (throwable: Throwable) {
        // Inside launch, this refers to the coroutine scope, not the Analytics object, so that
        // scope is what logError receives as its first argument; the failure is only logged and
        // does not propagate.
        logError(this, "Error tracking deep link", throwable)
      }
    }
  }

  fun setLoginMethod(method: String?) {
    snowplow.trackCategoryViewed(method)
  }

  fun setRevenue(value: Double) {
    // Do nothing
  }

  fun setProperty(key: String, propertyValue: String?) {
    snowplow.trackOrderValidationError(key, propertyValue)
  }

  fun setTrackingEnabled(trackingEnabled: Boolean) {
    snowplow.trackEnabledToggle(trackingEnabled)
  }

  /**
   * category defaults to 0, the same value trackAppLaunch passes explicitly.
   */
  fun trackScreenView(activity: Activity?, screen: String, category: Int = 0) {
    snowplow.trackScreenView(screen, category)
  }

  fun trackPageView(event: String) {
    snowplow.trackEvent(event)
  }

  fun trackContext(json: JSONObject) {
    snowplow.trackJsonObject(json)
  }

  /**
   * A null throwable sends nothing, so callers can pass an optional error without checking it
   * first.
   */
  fun trackException(throwable: Throwable?) {
    if (throwable != null) {
      snowplow.trackError(throwable)
    }
  }

  fun trackSettingsEvent(event: String) {
    snowplow.trackStructuredEvent(SnowplowUtil.userCategory, event)
  }

  fun trackAccountEvent(event: String) {
    snowplow.trackStructuredEvent(SnowplowUtil.easyCancelCategory, event)
  }

  fun trackTicketEvent(event: String) {
    snowplow.trackStructuredEvent(SnowplowUtil.eventCategory, event)
  }

  fun trackSocialEvent(event: String) {
    snowplow.trackStructuredEvent(SnowplowUtil.paymentMethodsCategory, event)
  }

  fun trackNotificationEvent(event: String) {
    snowplow.trackStructuredEvent(SnowplowUtil.purchaseCategory, event)
  }

  fun trackCheckoutEvent(event: String) {
    snowplow.trackStructuredEvent(SnowplowUtil.onboardingCategory, event)
  }

  fun trackBrowseEvent(event: String) {
    snowplow.trackStructuredEvent(SnowplowUtil.checkoutCategory, event)
  }

  /**
   * Sends the purchase as an id string plus revenue as a Double, then sends a screen view named by
   * the private purchase-completed constant. A missing revenue is sent as 0.0, so a response whose
   * revenue is null still records a purchase worth 0.0 rather than being skipped.
   */
  fun trackPurchase(checkout: CheckoutResponse, paymentMethod: PaymentMethod?) {
    snowplow.trackPurchase(
      checkout.purchaseId.toString(),
      checkout.revenue?.toDouble() ?: 0.0
    )

    // The purchase id goes in the second argument, the slot where trackScreenView above passes its
    // Int category.
    snowplow.trackScreenView(purchaseCompletedEvent, checkout.purchaseId)
  }

  fun flushQueue() {
    snowplow.flushEvents()
  }

  // Membership (older screens): the plan name, and where the sign-up started
  fun trackRedVelvetSignUp(plan: String, source: String) {
    // Both strings go to the tracker as extra arguments after the action, plan first and source
    // second; trackRedVelvetPlanChange below sends only the plan.
    snowplow.trackStructuredEvent(SnowplowUtil.purchaseCategory, redVelvetSignUpEvent, plan, source)
  }

  fun trackRedVelvetPlanChange(plan: String) {
    snowplow.trackStructuredEvent(SnowplowUtil.purchaseCategory, redVelvetPlanChangeEvent, plan)
  }

  // Feed (older screens): a tap on an article, with its type
  fun trackArticleClick(articleType: String?) {
    // A null articleType is passed through unchanged as the extra argument after the action.
    snowplow.trackStructuredEvent(SnowplowUtil.eventCategory, articleClickedEvent, articleType)
  }
}
