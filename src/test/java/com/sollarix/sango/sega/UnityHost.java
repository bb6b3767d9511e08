/*
 * Plays Unity's part, which loads this code: Robolectric starts ArmyApplication and MainActivity as
 * the manifest says, then each line of the file named by the system property calls is a call the
 * game's scripts make: the method name and its arguments separated by |, blank lines and lines
 * starting with # skipped. Every log line, the Unity stand-in's messages among them, goes to stdout.
 * Surefire's default includes don't match this class: run it with -Dtest=UnityHost -Dcalls=FILE.
 */
package com.sollarix.sango.sega;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @BeforeClass
    public static void printLog() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            for (Method method : MainActivity.class.getMethods()) {
                if (method.getName().equals(parts[0]) && method.getParameterCount() == parts.length - 1) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        String arg = parts[i + 1];
                        args[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == long.class ? Long.valueOf(arg) : arg;
                    }
                    method.invoke(controller.get(), args);
                }
            }
        }
        controller.pause().stop().destroy();
    }
}
