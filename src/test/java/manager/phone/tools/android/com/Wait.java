/*
 * until polls a condition up to 500 times, sleeping 10 ms and idling the main looper each round,
 * about five seconds in all. toast builds on it to wait for a toast and then clears the record.
 */
package manager.phone.tools.android.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Lets the app's worker threads finish and the main looper run what they posted. */
public final class Wait {

	public static void until(BooleanSupplier done) throws InterruptedException {
		// Sleeping lets worker threads progress; idling runs what they posted to the main looper.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Turns a timeout into an assertion failure instead of a silent return.
		assertTrue(done.getAsBoolean());
	}

	/** The text of the next toast, after the previous ones were forgotten. */
	public static String toast() throws InterruptedException {
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Reset so the next call cannot return this same text again.
		ShadowToast.reset();
		return text;
	}
}
