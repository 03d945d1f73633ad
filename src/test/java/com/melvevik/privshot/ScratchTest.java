package com.melvevik.privshot;

import org.junit.Test;
import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.Config(instrumentedPackages = "com.melvevik.privshot.ui")
public class ScratchTest extends AppTest {
    @Test
    public void flow() throws Exception {
        java.lang.reflect.Method m = com.melvevik.privshot.ui.PasswordManager.class.getMethod("onActivityStopped");
        com.melvevik.privshot.ui.PasswordManager pm = com.melvevik.privshot.ui.PasswordManager.getInstance();
        pm.onActivityStopped();
        java.lang.reflect.Field f = pm.getClass().getDeclaredField("mLeftActivityTimestampMillis"); f.setAccessible(true);
        System.out.println("ts " + f.get(pm) + " real " + System.currentTimeMillis());
    }
}
