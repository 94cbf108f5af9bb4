/*
 * Groups the monthly, quarterly and yearly plan tiers into one holder, with a companion factory
 * that returns a fixed, hard-coded sample instance.
 */
package com.garlenex.model.rest.bean

/**
 * Each tier defaults to null when it is not passed to the constructor.
 */
data class AllRedVelvetPlans(val monthly: RedVelvetPlan? = null, val quarterly: RedVelvetPlan? = null, val yearly: RedVelvetPlan? = null) {
    companion object {
        fun createMockAllRedVelvetPlans(): AllRedVelvetPlans {
            // Arguments are positional in RedVelvetPlan's constructor order (cycleLength, price,
            // cycle, cycleUnit, term, monthlyCost, planName), so 234.00 becomes monthlyCost.
            val velvetPlans = AllRedVelvetPlans(
                    monthly = RedVelvetPlan(
                            234, "price", "cycle", "unit", "month", 234.00, "month"
                    ),
                    quarterly = RedVelvetPlan(
                            20943, "pricier", "cyclier", "uniter", "quarter", 23498.00, "quarter"
                    ),
                    yearly = RedVelvetPlan(
                            23984, "priciest", "cycliest", "unitest", "year", 243.00, "year"
                    )
            )

            return velvetPlans
        }
    }
}
