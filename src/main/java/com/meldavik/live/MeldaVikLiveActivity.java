/*
 * Uses the activity_live layout as its root view; all other behaviour comes from
 * MeldaVikLiveActivity2.
 */
package com.meldavik.live;

/**
 * 检活主界面（竖屏方形取景框），结果约定与 MeldaVikLiveActivity2 相同。
 */
public class MeldaVikLiveActivity extends MeldaVikLiveActivity2 {

    @Override
    protected void setRootLayout() {
        setContentView(R.layout.activity_live);
    }
}
