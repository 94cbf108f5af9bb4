/*
 * Runs a gift purchase against a BigCommerce store through Repository. setup fetches remote
 * config, initializes the API and seeds a quantity map per variant. submitCart turns that map into
 * a cart, updateBillingAddress sends the shared billingAddress, and performCheckout pays with the
 * held card fields using values taken from the stored cart. Each network step runs in
 * viewModelScope, sets loading around the call, and reports results through LiveData, with
 * one-shot streams for success and error events.
 */
package com.garlenex.ui.gifts

import androidx.core.util.PatternsCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.analytics.Analytics
import com.garlenex.api.bigcommerce.BillingAddress
import com.garlenex.api.bigcommerce.Cart
import com.garlenex.api.bigcommerce.ProductVariant
import com.garlenex.helper.FirebaseHelper
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.OneShotLiveData
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import kotlinx.coroutines.launch

class GiftsViewModel(private val repository: Repository,
                     private val analytics: Analytics): GoldstarViewModel() {

    /**
     * Stays null until setup succeeds; once it is set, later setup calls skip reloading products.
     */
    val cartSelections = MutableLiveData<ObservableMap<ProductVariant, Int>>()
    val addToCartSuccess = OneShotLiveData<Boolean>()
    val errors = OneShotLiveData<GiftsError>()
    val loading = MutableLiveData(false)
    val cart = MutableLiveData<Cart>()
    val billingValid = MutableLiveData(false)
    val cartNotEmpty = MutableLiveData(false)
    val billingUpdated = OneShotLiveData<Boolean>()
    val checkoutError = OneShotLiveData<Throwable>()
    val formValid = MutableLiveData<Boolean>(false)
    val orderNumber = MutableLiveData<Int?>()
    /**
     * These getters are derived on every read from the latest cart; before any cart they give 0.0,
     * null and 0.
     */
    val cartTotal get() = cart.value?.cartAmount ?: 0.0
    val cartCurrency get() = cart.value?.id
    val cartQuantity get() = cart.value?.totalQuantity ?: 0
    /**
     * Callers mutate this in place, and updateBillingValid and updateBillingAddress read its
     * current fields.
     */
    val billingAddress = BillingAddress()

    /**
     * Card fields change only through the setters below, which keeps formValid in step with them.
     */
    var cvv: String? = null
        private set
    var cardNumber: String? = null
        private set
    var cardholderName: String? = null
        private set
    var expiry: String? = null
        private set

    fun setExpiry(expiry: String?) {
        this.expiry = expiry
        updateFormValid()
    }

    fun setCardholderName(cardholderName: String?) {
        this.cardholderName = cardholderName
        updateFormValid()
    }

    fun setCardNumber(cardNumber: String?) {
        this.cardNumber = cardNumber
        updateFormValid()
    }

    fun setCvv(cvv: String?) {
        this.cvv = cvv
        updateFormValid()
    }

    /**
     * Runs after every ObservableMap write: {A=0, B=2} gives true, while all zeros or no map gives
     * false.
     */
    private val onCartSelectionChanged = {
        cartNotEmpty.value = cartSelections.value?.map?.filter { it.value > 0 }?.isNotEmpty() ?: false
    }

    fun setup() {
        viewModelScope.launch {
            try {
                // Config must be fetched before its BigCommerce credentials are read for
                // initBigCommerceApi.
                FirebaseHelper.RemoteConfig.fetchValuesAsync()
                repository.initBigCommerceApi(
                        FirebaseHelper.RemoteConfig.bigCommerceAccessToken,
                        FirebaseHelper.RemoteConfig.bigCommerceClientId,
                        FirebaseHelper.RemoteConfig.bigCommerceStoreHash
                )
                // API init still runs on every call, but products load only once and an existing
                // map is kept as is.
                if (cartSelections.value != null) {
                    return@launch
                }
                val products = repository.getBigCommerceProducts()
                // Only the first visible product is used; if none is visible, setup ends in the
                // SETUP error.
                val product = products.firstOrNull { it.isVisible } ?:
                        throw Exception("No variants available")
                val variants = repository.getBigCommerceProductVariants(product)
                // Every variant starts at 0, and the LinkedHashMap keeps the order the repository
                // returned.
                val map = ObservableMap(variants.map { it to 0 }.toMap(LinkedHashMap()), onCartSelectionChanged)
                cartSelections.value = map
            } catch (throwable: Throwable) {
                logError("Error setting up BigCommerce", throwable)
                errors.value = GiftsError.SETUP
            }
        }
    }

    fun submitCart() {
        loading.value = true
        viewModelScope.launch {
            try {
                // With no map, an empty selection is sent; zero-quantity entries are passed along
                // unfiltered.
                val observableMap = cartSelections.value?.map ?: mapOf<ProductVariant, Int>()
                val cart = repository.createBigCommerceCart(observableMap)
                // The qualifier reaches the property because the local val shadows it.
                this@GiftsViewModel.cart.value = cart
                addToCartSuccess.value = true
            } catch (throwable: Throwable) {
                logError("Error adding to cart", throwable)
                errors.value = GiftsError.CART
            } finally {
                loading.value = false
            }
        }
    }

    fun updateBillingAddress() {
        loading.value = true
        viewModelScope.launch {
            try {
                repository.updateBigCommerceBillingInfo(billingAddress)
                billingUpdated.value = true
            } catch (throwable: Throwable) {
                logError("Error updating billing info", throwable)
                errors.value = GiftsError.BILLING_INFO
            } finally {
                loading.value = false
            }
        }
    }

    fun updateBillingValid() {
        // Every listed field must be non-blank, and email must also match the platform email
        // pattern; the !! runs only after the blank check passed.
        billingValid.value = billingAddress.run {
            firstName.isNotNullOrBlank() &&
                    lastName.isNotNullOrBlank() &&
                    address1.isNotNullOrBlank() &&
                    city.isNotNullOrBlank() &&
                    state.isNotNullOrBlank() &&
                    postalCode.isNotNullOrBlank() &&
                    email.isNotNullOrBlank() && PatternsCompat.EMAIL_ADDRESS.matcher(email!!).matches()
        }
    }

    fun updateFormValid() {
        // Each setter recomputes this, and all four card fields must be non-blank.
        formValid.value = cardholderName.isNotNullOrBlank() &&
                cardNumber.isNotNullOrBlank() &&
                expiry.isNotNullOrBlank() &&
                cvv.isNotNullOrBlank()
    }

    fun performCheckout() {
        loading.value = true
        viewModelScope.launch {
            try {
                // These values come from the cart, so without a prior successful submitCart they
                // are null and 0.0.
                val order = repository.performBigCommerceCheckout(cartCurrency, cardNumber, expiry, cardholderName, cvv)
                orderNumber.value = order
                // Revenue is recorded only after checkout returns without throwing.
                analytics.setRevenue(cartTotal)
            } catch (throwable: Throwable) {
                logError("Error buying gift certificate", throwable)
                // Checkout failures go to their own stream carrying the throwable rather than a
                // GiftsError.
                checkoutError.value = throwable
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * These are user-facing messages for setup, billing and cart failures; checkout failures are
     * not in this enum.
     */
    enum class GiftsError(val text: String) {
        SETUP("There was an error starting the checkout flow. Please try again later."),
        BILLING_INFO("An error occurred during checkout. Please try again later."),
        CART("There was an error editing your cart. Please try again later.")
    }

}
