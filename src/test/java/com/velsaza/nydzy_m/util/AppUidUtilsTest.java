package com.velsaza.nydzy_m.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.yanzhenjie.album.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application class that the manifest names starts as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppUidUtilsTest {

    @Test
    public void applicationStartsWithAlbumLoader() {
        assertSame(RuntimeEnvironment.getApplication(), AppUidUtils.appUidUtils);
        assertTrue(Album.getAlbumConfig().getAlbumLoader() instanceof MediaLoader);
        // the settings file is read from the app's assets
        assertEquals("http://127.0.0.1:18089/jpush/alias",
                PropUtils.getProperties(AppUidUtils.appUidUtils).get("JPUSH_ALIAS"));
    }
}
