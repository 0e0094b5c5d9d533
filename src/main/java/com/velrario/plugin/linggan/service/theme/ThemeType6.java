package com.velrario.plugin.linggan.service.theme;

import com.velrario.plugin.linggan.R;

/**
 * 自定义样式6: ThemeType4's window with the buttons at the bottom corners.
 */
public class ThemeType6 extends ThemeType4 {

    @Override
    protected int getLayoutId() {
        return R.layout.view_ringing_type6;
    }
}
