// Stand-in for Firebase Performance's AppStartTrace (not served here): records nothing.
package com.google.firebase.perf.metrics;

public class AppStartTrace {

    public static void setLauncherActivityOnCreateTime(String actividad) {
    }

    public static void setLauncherActivityOnStartTime(String actividad) {
    }

    public static void setLauncherActivityOnResumeTime(String actividad) {
    }
}
