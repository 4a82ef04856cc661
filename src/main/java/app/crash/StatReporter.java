/*
 * Runs error-log submissions off the caller's thread: each report call queues one ErrorLogRequest
 * on a shared cached thread pool and returns at once.
 */
package app.crash;

import app.api.request.ErrorLogRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatReporter {
	
	public static ExecutorService executor = Executors.newCachedThreadPool();
	
	public static void report(final int itemid) {
		 // Sends data id "0" and an empty log.
		 report(itemid, "0", "");
	}
	
	public static void report(final int itemid, final String dataId, final String errorLog) {
		executor.execute(new Runnable() {
            @Override
            public void run() {
            	// Failures are printed inside the task, so they never reach the pool or the
            	// caller.
            	try {
            		new ErrorLogRequest().submitErrorLog(itemid, dataId, errorLog);
            	} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
	}
}
