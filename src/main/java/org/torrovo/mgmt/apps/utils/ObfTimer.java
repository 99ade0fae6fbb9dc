/*
 * Measures wall-clock milliseconds between start and stop; getDuration stops an unstopped timer
 * first, e.g. started at 1000 and read at 4500 gives 3500.
 */
package org.torrovo.mgmt.apps.utils;

public class ObfTimer {

		private long startTm, endTm = 0;
		
		public ObfTimer() {
			startTm = 0;
			endTm = 0;
		}
		
		public ObfTimer startTimer() {
			startTm = System.currentTimeMillis();
			return this;
		}
		
		public ObfTimer stopTimer() {
			endTm = System.currentTimeMillis();
			return this;
		}
		
		public long getDuration() {
			if (endTm == 0) {
				stopTimer();
			}
			return (endTm - startTm);
		}
		
}
