/*
 * Fisheye renderer. It reuses the parent's fragment shader but multiplies the output by
 * step(distance from center, 0.5), so at (0.9, 0.5) the factor is 1, and at (1, 1) it is 0.
 */
package com.camera.component;

import android.opengl.GLSurfaceView;

/**
 *@描述：全景摄像头（设备类型3）的渲染：鱼眼画面，圆外为黑
 */
public class QJShareRender extends ShaderRender {

    private static final String QJ_FRAGMENT_SHADER = FRAGMENT_SHADER.replace("gl_FragColor = vec4(",
            "float inside = step(distance(vTexCoord, vec2(0.5)), 0.5); gl_FragColor = inside * vec4(");

    public QJShareRender(GLSurfaceView view) {
        super(view);
    }

    @Override
    protected String fragmentShader() {
        return QJ_FRAGMENT_SHADER;
    }
}
