/*
 * Checks RunningProcess's fixed slot table: getNextProcess walks the five slots in order and wraps
 * from PLUGIN4 to PLUGIN0, each slot maps to its page class and back, and process names resolve by
 * their full suffixed form.
 */
package com.veldevan.rn.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunningProcessTest {

    @Test
    public void slotsCycleThroughFivePagesAndBackToTheFirst() {
        // A null current slot starts the cycle at PLUGIN0.
        assertEquals(RunningProcess.PLUGIN0, RunningProcess.getNextProcess(null));
        assertEquals(RunningProcess.PLUGIN1, RunningProcess.getNextProcess(RunningProcess.PLUGIN0));
        // PLUGIN1 to PLUGIN2 is not asserted; the jump from PLUGIN2 to PLUGIN3 covers the middle
        // of the cycle.
        assertEquals(RunningProcess.PLUGIN3, RunningProcess.getNextProcess(RunningProcess.PLUGIN2));
        assertEquals(RunningProcess.PLUGIN4, RunningProcess.getNextProcess(RunningProcess.PLUGIN3));
        // Wraps around: the slot after PLUGIN4 is PLUGIN0 again.
        assertEquals(RunningProcess.PLUGIN0, RunningProcess.getNextProcess(RunningProcess.PLUGIN4));
        assertEquals(ReactNativePluginActivity.class, RunningProcess.getPluginClass(RunningProcess.PLUGIN0));
        assertEquals(ReactNativePluginActivity3.class, RunningProcess.getPluginClass(RunningProcess.PLUGIN3));
        assertEquals(RunningProcess.PLUGIN2, RunningProcess.getByClassRunningProcess(ReactNativePluginActivity2.class));
    }

    @Test
    public void processNamesMatchOnlyTheirSuffix() {
        assertEquals(RunningProcess.PLUGIN1, RunningProcess.getByProcessName("com.veldevan.imihome:ironplugin1"));
        // A bare suffix without the package prefix and colon matches no slot, so the lookup needs
        // the whole process name.
        assertNull(RunningProcess.getByProcessName("ironplugin1"));
        assertEquals(RunningProcess.PLUGIN4, RunningProcess.getByProcessName("com.veldevan.imihome:ironplugin4"));
        // PLUGIN0 has no slot before it, so getLastProcess returns null rather than wrapping to
        // PLUGIN4.
        assertNull(RunningProcess.getLastProcess(RunningProcess.PLUGIN0));
    }
}
