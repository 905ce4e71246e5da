/*
 * Checks the first-launch flow. With no welcomed flag saved, MainActivity finishes without a list
 * and starts WelcomeActivity; after two seconds of main-looper time, that screen starts
 * MainActivity and finishes. Each started intent is taken from the shadow and launched by hand
 * with start, and the final main screen must start nothing more and get a list adapter.
 */
package com.lorvirel.edu.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchGoesThroughWelcomeThenLaterLaunchesShowMain() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        // The redirect happens before the list is laid out, so its id is not found.
        assertNull(first.findViewById(R.id.pkgs_list));
        Intent welcomeIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());

        WelcomeActivity welcome = start(WelcomeActivity.class, welcomeIntent);
        // Nothing is started before the welcome delay has passed.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Moves the main looper's clock forward two seconds, so the delayed start of the main
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent mainIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        final MainActivity main = start(MainActivity.class, mainIntent);
        // Unlike the first launch, the second MainActivity redirects nowhere.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> ((ListView) main.findViewById(R.id.pkgs_list)).getAdapter() != null);
        assertNotNull(((TextView) main.findViewById(R.id.date)).getText());
    }
}
