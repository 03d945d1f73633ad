package com.melvevik.privshot;

import org.junit.Test;
import android.app.Activity;
import android.widget.GridView;
import static org.robolectric.Shadows.shadowOf;

public class ScratchTest extends AppTest {
    @Test
    public void flow() {
        Activity a = startWithPin("1234");
        System.out.println(Device.describe(a));
        GridView grid = find(a, R.id.grid);
        System.out.println("albums " + grid.getCount());
        shadowOf(a).clickMenuItem(R.id.actionNewAlbum);
        device.settle();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(d);
        System.out.println(Device.describe(device.top()));
    }
}
