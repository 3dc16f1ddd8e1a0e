/*
 * A Runnable that enables the given button when it runs, so it can be posted to run later.
 */
package br.com.syvinix.dialog.util;

import android.widget.Button;

public class DelayedEnable implements Runnable {

	private final Button positiveButton;

	public DelayedEnable(Button positiveButton) {
		this.positiveButton = positiveButton;
	}

	@Override
	public void run() {
		// Enable the button
		positiveButton.setEnabled(true);
	}

}
