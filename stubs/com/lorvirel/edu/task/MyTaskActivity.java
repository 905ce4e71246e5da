/*
 * Stand-in for the task module's screen, a library no registry serves: shows the root that the
 * module works against.
 */
package com.lorvirel.edu.task;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvirel.edu.task.utils.Param;

public class MyTaskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView root = new TextView(this);
        root.setText("我的任务 " + Param.Url.ROOT);
        setContentView(root);
    }
}
