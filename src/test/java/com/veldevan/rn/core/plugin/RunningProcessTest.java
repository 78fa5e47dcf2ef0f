package com.veldevan.rn.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunningProcessTest {

    @Test
    public void slotsCycleThroughFourPagesAndBackToTheFirst() {
        assertEquals(RunningProcess.PLUGIN0, RunningProcess.getNextProcess(null));
        assertEquals(RunningProcess.PLUGIN1, RunningProcess.getNextProcess(RunningProcess.PLUGIN0));
        assertEquals(RunningProcess.PLUGIN3, RunningProcess.getNextProcess(RunningProcess.PLUGIN2));
        // "ironplugin4" is not a known value, so the slot after PLUGIN3 is PLUGIN0 again.
        assertEquals(RunningProcess.PLUGIN0, RunningProcess.getNextProcess(RunningProcess.PLUGIN3));
        assertEquals(ReactNativePluginActivity.class, RunningProcess.getPluginClass(RunningProcess.PLUGIN0));
        assertEquals(ReactNativePluginActivity3.class, RunningProcess.getPluginClass(RunningProcess.PLUGIN3));
        assertEquals(RunningProcess.PLUGIN2, RunningProcess.getByClassRunningProcess(ReactNativePluginActivity2.class));
    }

    @Test
    public void processNamesMatchOnlyTheirSuffix() {
        assertEquals(RunningProcess.PLUGIN1, RunningProcess.getByProcessName("com.veldevan.imihome:ironplugin1"));
        assertNull(RunningProcess.getByProcessName("ironplugin1"));
        assertNull(RunningProcess.getByProcessName("com.veldevan.imihome:ironplugin4"));
        assertNull(RunningProcess.getLastProcess(RunningProcess.PLUGIN0));
    }
}
