package com.misalix.stickboy.newworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BundleTest {
    final Bundle bundle = new Bundle();

    @Test
    public void keepsIntsStringsAndObjectsAndAnswersDefaultsForMissingKeys() {
        Object evaluator = new Object();
        bundle.put("starN", 2);
        bundle.put("eScore", "120");
        bundle.putObject("starEvaluator", evaluator);
        assertEquals(2, bundle.get("starN", 0));
        assertEquals("120", bundle.get("eScore", "0"));
        assertSame(evaluator, bundle.getObject("starEvaluator", Object.class));
        assertEquals(7, bundle.get("heightAlpha", 7));
        assertEquals("0", bundle.get("flag", "0"));
    }

    @Test
    public void aKeyHeldInOneStoreIsMissingFromTheOthers() {
        bundle.put("eScore", "120");
        bundle.putObject("timerObj", "not a timer");
        assertEquals(0, bundle.get("eScore", 0));
        assertNull(bundle.getObject("eScore", String.class));
        assertNull(bundle.getObject("timerObj", Integer.class));
    }
}
