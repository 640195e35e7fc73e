package com.dratato.daldanix;

import org.junit.After;
import org.junit.Before;

import backend.Backend;

/** Base of the app's tests: a fresh stand-in backend before each test, the app pointed at it; stopped after. */
public abstract class WithBackend {

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Jobs.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
