/*
 * Presets a progress-bar builder with ASCII style, speed to two decimals and the task name;
 * callers complete and build it.
 */
package org.torrovo.mgmt.apps.utils;

import java.text.DecimalFormat;

import me.tongfei.progressbar.ProgressBarBuilder;
import me.tongfei.progressbar.ProgressBarStyle;

public class ObfProgressBar {

	public ProgressBarBuilder setProgressBar(String taskName) {

		return new ProgressBarBuilder()
				.setStyle(ProgressBarStyle.ASCII)
				.showSpeed(new DecimalFormat("#.##"))
				.setTaskName(taskName);
	}

}
