/*
 * Robolectric tests that call Tag Manager function objects with argument maps and compare the
 * string cj.a makes of each result. Where no value is expected, they use assertSame to check that
 * the result is the very object cj.f() returns. Before each call a test sets its input: a secure
 * setting or build fields on the Robolectric shadows, a lambda, or argument values under aa keys.
 */
package com.google.android.gms.tagmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.provider.Settings;

import com.google.android.gms.b.aa;
import com.google.android.gms.b.cc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.Map;

/** The Tag Manager functions, each computing its value from its arguments. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    /**
     * Pairs alternating arguments, keys by toString and values wrapped in cc.a; an odd count fails
     * on the last key with an index out of bounds.
     */
    private static Map<String, cc.a> args(Object... keysAndValues) {
        Map<String, cc.a> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put(keysAndValues[i].toString(), new cc.a(keysAndValues[i + 1]));
        return map;
    }

    private static String value(o function, Object... keysAndValues) {
        return cj.a(function.a(args(keysAndValues)));
    }

    @Test
    public void valueFunctionsReadTheDeviceTheEventAndTheVersion() {
        // The expected value is the android_id written here, and clearing it to null expects
        // cj.f().
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2");
        assertEquals("a1b2", value(new f(RuntimeEnvironment.getApplication())));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", null);
        assertSame(cj.f(), new f(RuntimeEnvironment.getApplication()).a(args()));

        // The three expectations are: manufacturer and model joined; the model alone when it
        // already starts with the manufacturer; and the model alone when the manufacturer is
        // "unknown".
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", value(new g()));
        ShadowBuild.setModel("Acme X2");
        assertEquals("Acme X2", value(new g()));
        ShadowBuild.setManufacturer("unknown");
        assertEquals("Acme X2", value(new g()));

        assertEquals("gtm.click", value(new n(() -> "gtm.click")));
        // A lambda returning null expects cj.f() rather than a string.
        assertSame(cj.f(), new n(() -> null).a(args()));
        assertEquals("4.00", value(new s()));
    }

    @Test
    public void hashDigestsTextOrBase16WithMd5ByDefaultAndGivesTheEmptyValueOnErrors() {
        // "abc" as text and "616263" as base16 expect the same digest, so both must reach the same
        // bytes; digests are expected in uppercase hexadecimal.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", value(new t(), aa.ARG0, "abc"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", value(new t(), aa.ARG0, "616263", aa.INPUT_FORMAT, "base16"));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", value(new t(), aa.ARG0, "abc", aa.ALGORITHM, "SHA-1"));
        // An unsupported input format, an unknown algorithm or a missing ARG0 each expect cj.f().
        assertSame(cj.f(), new t().a(args(aa.ARG0, "abc", aa.INPUT_FORMAT, "base64")));
        assertSame(cj.f(), new t().a(args(aa.ARG0, "abc", aa.ALGORITHM, "MD6")));
        assertSame(cj.f(), new t().a(args()));
    }

    @Test
    public void predicatesCompareStringsOrNumbersAndAreFalseForMissingOrNonNumericArguments() {
        // These expectations are case-sensitive: "Lime" against "lime", and "Scope" looked for in
        // "kaleidoscope", expect "false".
        assertEquals("true", value(new k(), aa.ARG0, "Lime", aa.ARG1, "Lime"));
        assertEquals("false", value(new k(), aa.ARG0, "Lime", aa.ARG1, "lime"));
        assertEquals("true", value(new j(), aa.ARG0, "kaleidoscope", aa.ARG1, "scope"));
        assertEquals("false", value(new j(), aa.ARG0, "kaleidoscope", aa.ARG1, "Scope"));
        assertEquals("false", value(new j(), aa.ARG0, "kaleidoscope"));

        // A numeric string is compared with a Double here; equal values expect "false" from r but
        // "true" from q.
        assertEquals("true", value(new r(), aa.ARG0, "10", aa.ARG1, 9.5));
        assertEquals("false", value(new r(), aa.ARG0, "10", aa.ARG1, "10"));
        assertEquals("true", value(new q(), aa.ARG0, "10", aa.ARG1, "10"));
        assertEquals("false", value(new q(), aa.ARG0, "9", aa.ARG1, "10"));
        // A non-numeric "ten" or a missing ARG0 expects "false" rather than an exception.
        assertEquals("false", value(new q(), aa.ARG0, "ten", aa.ARG1, "10"));
        assertEquals("false", value(new r(), aa.ARG1, "10"));
    }
}
