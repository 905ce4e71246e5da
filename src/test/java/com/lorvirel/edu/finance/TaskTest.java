/*
 * Checks that in the DOMY channel the main screen's task button starts MyTaskActivity, and that
 * the first view of its content shows the title with ConstantUtil.DOMY_ROOT appended.
 */
package com.lorvirel.edu.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorvirel.edu.finance.util.ConstantUtil;
import com.lorvirel.edu.task.MyTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends AppTestBase {

    @Test
    public void taskButtonOpensTheTaskModuleOnTheDomyRootInThatChannel() throws Exception {
        // The channel is set before launch, so the screen is built for DOMY.
        setChannel("DOMY");
        MainActivity main = launchMain();
        main.findViewById(R.id.mystak_ib).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTaskActivity.class.getName(), intent.getComponent().getClassName());
        MyTaskActivity task = start(MyTaskActivity.class, intent);
        // Takes the first child of the content frame as the TextView that shows the root; the cast
        // fails if that child is another kind of view.
        TextView root = (TextView) ((android.view.ViewGroup) task.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("我的任务 " + ConstantUtil.DOMY_ROOT, root.getText().toString());
    }
}
