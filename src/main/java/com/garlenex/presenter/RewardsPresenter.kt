package com.garlenex.presenter

import com.garlenex.model.rest.bean.PremiumProduct
import com.garlenex.model.rest.bean.User
import com.garlenex.repository.Repository
import kotlin.math.ceil
import kotlin.math.max

class RewardsPresenter(private val repository: Repository) {

    private var premiumProduct: PremiumProduct? = null
    /**
     * Counts rewards redeemed locally and is subtracted from the user's available quantity until
     * reset or set.
     */
    private var redeemed = 0
    private var premium = false

    /**
     * Gets the currently stored User
     * @return the currently stored User or null if there is none
     */
    private fun getUser() = repository.getUser()

    /**
     * Attempts to get the PremiumProduct attached to the current user
     * @return the found PremiumProduct or null if there is none
     */
    private fun findPremiumProduct() = getUser()?.premiumSubscriptionDetails?.productDetails

    fun redeemReward() {
        // Stops the count at the available quantity. setRedeemed can still set any value.
        if(getRewardsAvailable() > 0) {
            redeemed += 1
        }
    }

    /**
     * Checks if a Loyalty reward is available and the supplied totalValue is at least the value
     * of a single reward
     * @param totalValue the amount to be checked
     * @return true if a reward can be redeemed against totalValue, otherwise false
     */
    fun canRedeem(totalValue: Float): Boolean {
        val user = getUser() ?: return false
        // Needs an unredeemed reward and a total that covers one reward's value.
        return getRewardsAvailable() > 0 && totalValue >= user.loyaltyRewardsSingleRewardValue
    }

    /**
     * Calculates the currency value of the earned Loyalty rewards.
     * @param totalValue the total transaction amount
     * @return the currency value of the Loyalty rewards earned from this transaction
     */
    fun getRewardsValue(totalValue: Float): Int {
        val user = getUser() ?: return 0

        return getRewardsEarned(totalValue) * user.loyaltyRewardsSingleRewardValue
    }

    fun getFirstPurchaseBonus(): Int {
        val user = getUser() ?: return 0
        return if(user.hasYetToMakeFirstPurchase) user.loyaltyRewardsFirstPurchaseBonus else 0

    }

    /**
     * Calculates the points spent on redeemed Loyalty rewards
     * @return points spent on redeemed Loyalty rewards
     */
    fun getRedeemedPoints(): Int {
        val user = getUser() ?: return 0
        return getRedeemed() * user.loyaltyRewardsPointThreshold
    }

    /**
     * @return number of rewards redeemed
     */
    fun getRedeemed(): Int {
        return redeemed
    }

    /**
     * Calculates the number of rewards earned from this transaction
     * @param totalValue the transaction price
     * @return the number of rewards earned, or 0 if the transaction doesn't reach the next reward
     */
    fun getRewardsEarned(totalValue: Float): Int {
        if(canAffordReward(totalValue)) {
            getUser()?.let {
                val points = calculatePoints(totalValue, true, true) - getPointsToNextReward()
                // The first reward uses up the points still missing toward it, and each further
                // full threshold adds one. With threshold 100, 50 missing and 260 points earned:
                // 210 / 100 + 1 = 3.
                return (points / it.loyaltyRewardsPointThreshold) + 1
            }
        }
        return 0
    }

    /**
     * Return the multiplier to apply to Loyalty points for purchases. This is based on premium membership.
     * @return a multiplier based on premium membership
     */
    fun getPointMultiplier(): Int {
        // When the premium flag is set, the locally set product wins over the user's subscription.
        // Without either, the multiplier is 1.
        if(premium) return premiumProduct?.pointMultiplier ?: 1
        return findPremiumProduct()?.pointMultiplier ?: 1
    }

    /**
     * Calculates the points needed to earn a single Loyalty reward from the available points pool
     * @return the number of points needed to earn a single Loyalty reward
     */
    fun getPointsToNextReward(): Int {
        val user = getUser() ?: return 0
        val threshold = user.loyaltyRewardsPointThreshold
        val current = user.loyaltyRewardsPointsAvailabile
        // An exact multiple gives a full threshold, never 0. With threshold 100: 250 gives 50, 300
        // gives 100. A threshold of 0 throws ArithmeticException.
        return threshold - (current % threshold)
    }

    /**
     * Calculates the total points to be earned from this transaction. Users gain a number of points
     * equal to the ceiling of the dollar value of the transaction multiplied by the User's points
     * per dollar spent
     * @param dollarAmount the dollar value of the transaction
     * @param withMultiplier if true, return with PremiumProduct point multiplier applied
     * @param withBonuses if true, return with any signup and first purchase points applied
     * @return the number of points this transaction should be worth
     */
    fun calculatePoints(dollarAmount: Float, withMultiplier: Boolean, withBonuses: Boolean): Int {
        val user = getUser()
        // Partial points round up. For example, 12.30 at 2 points per dollar is 24.6, which
        // becomes 25.
        val base = if(user == null) 0 else ceil(dollarAmount * user.loyaltyRewardsPointsPerDollarSpent).toInt()
        val multiplied = if(withMultiplier) base * getPointMultiplier() else base

        // Bonuses are added after the multiplier, so they are never multiplied.
        return if(withBonuses) multiplied + (getFirstPurchaseBonus() + getSignupPoints()) else multiplied
    }

    /**
     * Calculates the currency value of the currently redeemed rewards: the number of redeemed
     * rewards * the single Loyalty reward value
     */
    fun getRedeemedValue(): Float {
        val user = getUser() ?: return 0f
        return (getRedeemed() * user.loyaltyRewardsSingleRewardValue).toFloat()
    }

    /**
     * The user's Loyalty points available to spend, 0 without a user.
     */
    fun getAvailablePoints(): Int = getUser()?.loyaltyRewardsPointsAvailabile ?: 0

    /**
     * The largest currency value of available rewards that fits into totalValue, in whole
     * rewards: with rewards worth 10, three available and a total of 25, that is 20.
     */
    fun getMaxRewardsValue(totalValue: Float): Int {
        val user = getUser() ?: return 0
        val single = user.loyaltyRewardsSingleRewardValue
        if (single <= 0) return 0
        return minOf(getRewardsAvailable(), (totalValue / single).toInt()) * single
    }

    /**
     * Calculates the number of Loyalty rewards still available to redeem
     * @return the number of available Loyalty rewards not yet redeemed
     */
    fun getRewardsAvailable(): Int {
        val user = getUser() ?: return 0
        return max(0, user.loyaltyRewardsQuantityAvailable - getRedeemed())
    }

    /**
     * Checks if the points from this transaction reach the next Loyalty reward
     * @param totalValue the transaction amount
     * @return true if this transaction earns at least one Loyalty reward, otherwise false
     */
    fun canAffordReward(totalValue: Float): Boolean {
        return getPointsToNextReward() - calculatePoints(totalValue, true, true) <= 0
    }

    /**
     * Signup points only count while the premium flag is set.
     */
    fun getSignupPoints() = if(premium) premiumProduct?.signupPoints ?: 0 else 0

    fun getPremiumProduct() = premiumProduct

    fun isPremium() = premium

    fun resetRedeemed() {
        redeemed = 0
    }

    fun setRedeemed(amount: Int) {
        redeemed = amount
    }

    fun setPremiumProduct(premiumProduct: PremiumProduct?) {
        this.premiumProduct = premiumProduct
    }

    fun setPremium(premium: Boolean) {
        this.premium = premium
    }
}
