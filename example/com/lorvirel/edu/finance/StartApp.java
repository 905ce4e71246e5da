/*
 * Boots the app under Robolectric the way a first launch runs, then prints the main screen. A
 * LocalServer is started and the app is pointed at it before any activity is built. MainActivity's
 * first start yields the WelcomeActivity intent, and the welcome's delayed start yields a second
 * MainActivity, which is the only instance read. Views are filled by answers arriving from
 * background work, so the main looper is pumped before anything is read.
 */
package com.lorvirel.edu.finance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as the launcher does, against the local server, and prints what the main screen
 * shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer server = new LocalServer();
        server.pointAppAtThis();
        System.out.println("Local server: " + server.root());

        // First launch: MainActivity opens the welcome screen, which opens MainActivity again.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        // Moves the looper clock on two seconds, enough for WelcomeActivity's 2000 ms delayed post
        // to run and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent mainIntent = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();

        ListView list = main.findViewById(R.id.pkgs_list);
        TextView userId = main.findViewById(R.id.user_id);
        // Polls every 10 ms, idling the looper so posted answers run, until the list has an
        // adapter and the user id is filled; after 10 seconds it stops without failing.
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || userId.getText().length() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen");
        System.out.println("  " + text(screen, R.id.finance_news) + " | " + text(screen, R.id.date) + " | " + userId.getText());
        ListAdapter adapter = list.getAdapter();
        // The adapter check covers that timeout, in which case no rows are printed.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, which can be read even
            // though it is not attached to the list.
            View row = adapter.getView(i, null, list);
            boolean purchased = row.findViewById(R.id.item_purchased).getVisibility() == View.VISIBLE;
            System.out.println("  " + text(row, R.id.item_title) + " | " + text(row, R.id.item_price) + " | "
                    + text(row, R.id.item_episodes) + (purchased ? " | 已购买" : ""));
        }
        server.stop();
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
