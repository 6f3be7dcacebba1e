/*
 * A stoppable, described network test that runs as a Runnable.
 */
package com.jalretro.umeter.network.kpis;

public interface TestRunnable extends Runnable {
    
    public void stopTest(boolean abort);
    
    public boolean isStopped();
    
    public String getDescription();
}
