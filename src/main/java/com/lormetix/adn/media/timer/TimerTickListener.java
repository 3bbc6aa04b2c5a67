package com.lormetix.adn.media.timer;

/**
 * Told by the ad player's timer, on each tick, the ad's total and elapsed time in milliseconds.
 */
public interface TimerTickListener {

    void onTimerTickPlus(long totalMillis, long elapsedMillis);
}
