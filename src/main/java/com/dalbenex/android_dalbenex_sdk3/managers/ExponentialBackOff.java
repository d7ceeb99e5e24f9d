package com.dalbenex.android_dalbenex_sdk3.managers;

public class ExponentialBackOff {

    private static final int DEFAULT_MILLIS = 500;
    private static final double DEFAULT_RANDOMIZATION_FACTOR = 0.5;
    private static final double DEFAULT_MULTIPLIER = 1.5;
    private static final int DEFAULT_MAX_INTERVAL_MILLIS = 60000;

    /**
     * Base intervals run 500, 750, 1125, 1687 and so on, capped at 60000.
     */
    private int currentIntervalMillis = DEFAULT_MILLIS;

    /**
     * Resets delay
     */
    public final void reset() {
        // After a reset the next call again returns about 250 to 750.
        currentIntervalMillis = DEFAULT_MILLIS;
    }

    /**
     * @return  a randomized interval.
     */
    public long nextBackOffMillis() {
        // The random value uses the interval from before the increment. The first call draws from
        // 250 to 750.
        int randomMillis = getRandomValueFromInterval(DEFAULT_RANDOMIZATION_FACTOR, Math.random(), currentIntervalMillis);
        incrementCurrentInterval();
        return randomMillis;
    }

    /**
     * Increments the interval of time periods, up to a max interval.
     */
    private void incrementCurrentInterval() {
        // If the next interval would exceed the max interval, set the current interval to the max interval.
        if (currentIntervalMillis >=  DEFAULT_MAX_INTERVAL_MILLIS / DEFAULT_MULTIPLIER) {
            // The threshold is 60000 / 1.5 = 40000. At or above it the interval jumps straight to
            // the cap, so it never goes past 60000.
            currentIntervalMillis = DEFAULT_MAX_INTERVAL_MILLIS;
        } else {
            // Compound assignment truncates to int: 1125 * 1.5 = 1687.5 becomes 1687.
            currentIntervalMillis *= DEFAULT_MULTIPLIER;
        }
    }

    /**
     * Returns a random value from the interval:
     * [currentInterval - randomizationFactor * currentInterval, currentInterval + randomizationFactor * currentInterval].
     *
     * @param   randomizationFactor e.g. 0.5
     * @param   random a random number
     * @param   currentIntervalMillis e.g. 500
     * @return  a random value from the interval
     */
    private static int getRandomValueFromInterval(
            double randomizationFactor, double random, int currentIntervalMillis) {
        double delta = randomizationFactor * currentIntervalMillis;
        double minInterval = currentIntervalMillis - delta;
        double maxInterval = currentIntervalMillis + delta;

        // Get a random value from the range [minInterval, maxInterval].
        // The formula used below has a +1 because if the maxInterval value equals minInterval
        // then we want to return minInterval not 0.
        int randomMillis = (int) (minInterval + (random * (maxInterval - minInterval + 1)));

        return randomMillis;
    }

}
