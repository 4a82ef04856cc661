// Stand-in for the aggregating host's core (com.s.core, not available): the host's event statistics,
// written to the host's log.
package com.s.core.stats;

import android.app.Activity;

import com.s.core.common.Logger;

import java.util.Map;

public class StatisticsReporter {

    public static void report(Activity activity, String label, Map<String, String> ext) {
        Logger.debug("stat " + label + " " + ext);
    }
}
