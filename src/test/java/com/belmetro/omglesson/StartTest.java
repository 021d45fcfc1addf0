/*
 * Checks in Robolectric that a freshly started MainActivity asks for Login as its next activity
 * and does not finish itself, so Login opens over it.
 */
package com.belmetro.omglesson;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void freshStartOpensLoginOverMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().equals(Login.class.getName()));
        assertTrue(!main.isFinishing());
    }
}
