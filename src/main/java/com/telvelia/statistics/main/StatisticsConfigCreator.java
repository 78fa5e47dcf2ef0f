/*
 * Builds a StatisticsConfig carrying the debug flag and five empty strings, the same for every
 * server region.
 */
package com.telvelia.statistics.main;

/**
 * The statistics configuration for a server region. The log service's endpoint, project and
 * keys are not part of this source, so they stay empty and reports have nowhere to go.
 */
public class StatisticsConfigCreator {

    public static StatisticsConfig create(boolean isDebug, @ServerRegion int serverRegion) {
        return new StatisticsConfig(isDebug, "", "", "", "", "");
    }
}
