/*
 * The executor ties a modal progress dialog to one background task: the dialog is shown and
 * dismissed on the UI thread, with the task running in between on a thread of its own.
 */
package com.misaza.reader.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.misaza.reader.page.service.ReaderService;

/**
 * Runs long work off the UI thread.
 */
public final class UIUtil {

	private UIUtil() {
	}

	/**
	 * An executor whose execute shows the message in a progress dialog, runs the task on a new
	 * background thread, then on the UI thread closes the dialog and runs the postaction (when
	 * not null). The dialog is closed even when the task fails. executeAux runs its task on a new
	 * background thread without a dialog.
	 */
	public static ReaderService.SynchronousExecutor createExecutor(final Activity activity, final String message) {
		return new ReaderService.SynchronousExecutor() {
			public void execute(final Runnable task, final Runnable postaction) {
				// The dialog has to be created on the UI thread, which lets execute be called from
				// any thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The dialog is indeterminate and not cancelable, so the user cannot close
						// it while the task runs.
						final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
						new Thread(new Runnable() {
							public void run() {
								try {
									task.run();
								} finally {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											dialog.dismiss();
											if (postaction != null) {
												postaction.run();
											}
										}
									});
								}
							}
						}).start();
					}
				});
			}

			public void executeAux(String group, Runnable task) {
				// The group string becomes the thread's name.
				new Thread(task, group).start();
			}
		};
	}
}
