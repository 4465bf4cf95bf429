package com.velsaza.nydzy_m.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/config.properties 中的后台地址，只读一次。
 */
public class PropUtils {

    private static Properties properties;

    public static synchronized Properties getProperties(Context context) {
        if (properties == null) {
            Properties props = new Properties();
            try (InputStream in = context.getAssets().open("config.properties")) {
                props.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            properties = props;
        }
        return properties;
    }
}
