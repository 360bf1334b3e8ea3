package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ads request (no ad service is reached); a is its builder. */
public final class b_2 {

    /** The emulator's test device id. */
    public static final String a = "emulator";

    public final List<String> testDevices;

    b_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static final class a {

        private final List<String> testDevices = new ArrayList<String>();

        public a a(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public b_2 a() {
            return new b_2(testDevices);
        }
    }
}
