/*
 * Stand-in for the task module's settings, a library no registry serves: the server root it
 * works against.
 */
package com.lorvirel.edu.task.utils;

public class Param {
    public static class Url {
        public static String ROOT = "http://task-center.example/task";
    }
}
