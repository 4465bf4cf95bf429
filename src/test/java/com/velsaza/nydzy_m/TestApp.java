package com.velsaza.nydzy_m;

import android.os.Environment;

import com.velsaza.nydzy_m.util.AppUidUtils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app's application class, on a device-like external storage: one folder for all tests of a
 * run (MyConstant's paths are fixed when first read), mounted, holding the obb and public folders.
 */
public class TestApp extends AppUidUtils {

    private static Path storage;

    @Override
    public void onCreate() {
        try {
            if (storage == null) {
                storage = Files.createTempDirectory("sdcard");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.addExternalDir(storage.toString());
        new File(storage.toFile(), "Android/obb/" + getPackageName()).mkdirs();
        super.onCreate();
    }
}
