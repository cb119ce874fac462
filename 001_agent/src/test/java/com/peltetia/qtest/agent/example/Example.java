package com.peltetia.qtest.agent.example;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.Test;

/**
 * The example's tests: one passes, one fails, one is skipped.
 */
public class Example {

    @Test
    public void passes() {
        Assert.assertEquals(Integer.parseInt("42"), 42);
    }

    @Test
    public void fails() {
        Assert.fail("expected <ok> & got <error>");
    }

    @Test
    public void skipped() {
        throw new SkipException("not ready yet");
    }
}
