/*
 * Holds string keys for camera intent extras: front-facing default and save directory.
 */
package com.velsaza.nydzy_m.caera.cacaera;

public class CameraIntentKey {
    public static final String DEFAULT_TO_FRONT_FACING = "default_to_front_facing";
    public static final String SAVE_DIR = "save_dir";

    private CameraIntentKey() {
    }
}
