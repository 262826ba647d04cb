package com.renvitec.speedmeterpro;

/**
 * The home and data usage screens refresh from threads named "started" that run until onDestroy
 * renames them "stopped": tests that leave their screens alive stop them so none posts into a later
 * test.
 */
final class RefreshThreads {

    static void stop() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("started")) {
                thread.setName("stopped");
                thread.interrupt();
                thread.join();
            }
        }
    }
}
