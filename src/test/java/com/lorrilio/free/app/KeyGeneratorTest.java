package com.lorrilio.free.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyGeneratorTest {

    @Test
    public void shippedConfigIsTheFreeApp() {
        assertEquals("free", new KeyGenerator(RuntimeEnvironment.getApplication()).appType());
    }
}
