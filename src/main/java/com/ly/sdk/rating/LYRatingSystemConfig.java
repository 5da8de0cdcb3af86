/*
 * Settings of the rating system, set by the game.
 */
package com.ly.sdk.rating;

public class LYRatingSystemConfig {

    /**
     * Period of play time between two reports, in seconds; 0 until the game sets it, which keeps
     * DurationStatistics' default.
     */
    public static int reportOnlineSeconds = 0;

}
