/*
 * Source-only int constants that name a server region for @ServerRegion parameters.
 */
package com.telvelia.statistics.main;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ServerRegion {
    int US_SERVER = 0;
    int SG_SERVER = 1;
    int CN_SERVER = 2;
    int EU_SERVER = 3;
}
