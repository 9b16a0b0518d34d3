package com.mirobex.app;

import org.junit.After;
import org.junit.Before;

/** A test of the app as it runs: each one gets a new host with its own stub server. */
public abstract class AppTest {

    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.close();
    }
}
