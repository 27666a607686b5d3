package com.mivavan.clockwiget;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void boots() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.has_ads));
    }
}
