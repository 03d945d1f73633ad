package com.melvevik.privshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: mvn test -Dtest=Launch. Android starts the Application and then the manifest's
 * launcher activity; this follows each activity that the one shown starts and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        System.out.println(Device.describe(new Device().launch()));
    }
}
