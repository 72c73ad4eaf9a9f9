/*
 * Counts program creations and draws to check that MyGLRender builds one program however often
 * initIfNeed runs, and draws only between initIfNeed and destroy.
 */
package com.oppo.plugin.media.basic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlShadows.RecordingGLES20.class})
public class MyGLRenderTest {
    private final MyGLRender render = new MyGLRender();
    private final float[] texMatrix = new float[16];

    @Test
    public void loadsOnceAndDrawsOnlyBetweenInitAndDestroy() {
        GlShadows.reset();
        // Before initIfNeed, expected to draw nothing.
        render.render(1, texMatrix);
        render.initIfNeed();
        render.initIfNeed();
        render.render(1, texMatrix);
        render.destroy();
        render.render(1, texMatrix);
        assertEquals(1, GlShadows.programs);
        assertEquals(1, GlShadows.draws.size());
    }
}
