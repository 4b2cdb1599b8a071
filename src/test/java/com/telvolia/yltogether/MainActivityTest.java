/*
 * Checks the first launch of MainActivity: the running application becomes MCApplication's
 * instance, and the bundled offline.zip is copied into the WebPath folder on external storage and
 * unpacked there.
 */
package com.telvolia.yltogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.telvolia.mcsappframework.MCApplication;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunUnpacksTheBundledWebPackage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(RuntimeEnvironment.getApplication(), MCApplication.getInstance());
        File web = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.WebPath));
        assertTrue(new File(web, "offline.zip").isFile());
        assertTrue(new File(web, "index.html").isFile());
        // The unpacked web package version is stored under preference key "HVN" as 1.
        assertEquals(1, SharePreferenceUtil.getInstance().getIntValue("HVN", 0));
    }
}
