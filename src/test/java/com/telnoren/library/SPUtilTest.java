/*
 * Checks SPUtil, one shared instance over a single SharedPreferences file: which file it binds to,
 * the defaults for missing keys, and that writes reach the file. The instance lives in a static
 * field, so each test first clears that field and starts as a fresh process would.
 */
package com.telnoren.library;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {
    private Context context;

    @Before
    public void newProcess() throws Exception {
        // spUtils holds the single instance; without nulling it, the file chosen by an earlier
        // test would carry over.
        Field instance = SPUtil.class.getDeclaredField("spUtils");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void oneInstanceOnTheFirstFileName() {
        SPUtil first = SPUtil.newInstance(context, "first");
        // Only the first call's file name counts; later names, and the call with no name, return
        // the same instance.
        assertSame(first, SPUtil.newInstance(context, "second"));
        assertSame(first, SPUtil.newInstance(context));
        first.putString("k", "v");
        // Reading through the plain SharedPreferences API shows the value was written to the file
        // named first, and not to "second".
        assertEquals("v", context.getSharedPreferences("first", Context.MODE_PRIVATE).getString("k", null));
        assertFalse(context.getSharedPreferences("second", Context.MODE_PRIVATE).contains("k"));
    }

    @Test
    public void valuesPersistAndMissingKeysGiveDefaults() {
        SPUtil sp = SPUtil.newInstance(context);
        // Missing keys give null for strings, -1 for numbers, false for booleans, and the caller's
        // default for string sets.
        assertNull(sp.getString("s"));
        assertEquals(-1, sp.getInt("i"));
        assertEquals(-1L, sp.getLong("l"));
        assertEquals(-1f, sp.getFloat("f"), 0f);
        assertFalse(sp.getBoolean("b"));
        assertEquals(Set.of("x"), sp.getSetString("set", Set.of("x")));

        sp.putString("s", "text");
        sp.putInt("i", 7);
        sp.putLong("l", 8L);
        sp.putFloat("f", 1.5f);
        sp.putBoolean("b", true);
        sp.putSetString("set", Set.of("a", "b"));
        // The instance made without a name writes to SHARE_PREFERENCES_FILE_NAME.
        assertEquals(8L, context.getSharedPreferences(SPUtil.SHARE_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).getLong("l", 0));
        assertEquals("text", sp.getString("s"));
        assertEquals(7, sp.getInt("i"));
        assertEquals(1.5f, sp.getFloat("f"), 0f);
        assertTrue(sp.getBoolean("b"));
        assertEquals(Set.of("a", "b"), sp.getSetString("set", null));
        // Six keys were written, one per type, and getAll lists each of them.
        assertEquals(6, sp.getAll().size());

        // remove drops only its own key, and clear then empties the file.
        sp.remove("s");
        assertFalse(sp.contains("s"));
        assertTrue(sp.contains("i"));
        sp.clear();
        assertTrue(sp.getAll().isEmpty());
    }
}
