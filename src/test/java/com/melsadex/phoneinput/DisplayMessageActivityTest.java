/*
 * Checks the splash screen: after the main looper is run forward two seconds, the activity must
 * have started MainActivity and be finishing.
 */
package com.melsadex.phoneinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayMessageActivityTest {

	// 启动页2秒后跳转到主页面
	@Test
	public void startsMainActivityAfterTwoSeconds() {
		DisplayMessageActivity activity = Robolectric.buildActivity(DisplayMessageActivity.class).setup().get();
		// idleFor advances the paused main looper's clock and runs delayed messages due within two
		// seconds, with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
