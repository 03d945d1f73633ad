package com.melvevik.privshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.melvevik.privshot.activity.CreatePasswordActivity;
import com.melvevik.privshot.ui.Utils;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void firstStartLeadsToTheCreatePinScreen() {
        Activity activity = device.launch();
        assertTrue(activity instanceof CreatePasswordActivity);
        assertEquals(activity.getString(R.string.newPin), ((TextView) find(activity, R.id.message)).getText().toString());
        assertFalse(find(activity, R.id.buttonNext).isEnabled());
        assertTrue(Utils.getExternalFile().isDirectory());
    }
}
