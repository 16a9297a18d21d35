package com.landicorp.pinpad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for Android's app_process, which starts PinpadTest on the terminal: run under
 * Robolectric, it sends Log output to standard output and runs PinpadTest with the words of the
 * system property args, in order. It calls run rather than main, whose System.exit would end the
 * Maven run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProcess {
	@Test
	public void runPinpadTest() throws Exception {
		ShadowLog.stream = System.out;
		String args = System.getProperty("args", "").trim();
		new PinpadTest().run(args.isEmpty() ? new String[0] : args.split("\\s+"));
	}
}
