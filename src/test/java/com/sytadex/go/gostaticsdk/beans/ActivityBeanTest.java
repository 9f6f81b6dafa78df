/*
 * Checks that ActivityBean.parse copies a cursor row into the bean, that getContentValues writes
 * the same fields back out, and that parse leaves a field alone when its column is absent. Each
 * test builds an in-memory MatrixCursor and must call moveToFirst before parse, since parse reads
 * the cursor's current row.
 */
package com.sytadex.go.gostaticsdk.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.sytadex.go.gostaticsdk.database.ActivityColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityBeanTest {

    @Test
    public void aRowFillsTheBeanAndItsContentValuesReadBack() {
        MatrixCursor cursor = new MatrixCursor(new String[]{ActivityColumns.TIME, ActivityColumns.ACTIVITY_NAME,
                ActivityColumns.ON_START, ActivityColumns.ON_STOP});
        // ON_START and ON_STOP are stored as ints, so 1 and 0 here must read back as true and
        // false.
        cursor.addRow(new Object[]{1234L, "MainActivity", 1, 0});
        cursor.moveToFirst();
        ActivityBean bean = new ActivityBean();
        bean.parse(cursor);

        assertEquals(1234L, bean.getTime());
        assertEquals("MainActivity", bean.getActivityName());
        assertTrue(bean.isOnStart());
        assertFalse(bean.isOnStop());

        ContentValues values = bean.getContentValues();
        assertEquals(1, (int) values.getAsInteger(ActivityColumns.ON_START));
        assertEquals(0, (int) values.getAsInteger(ActivityColumns.ON_STOP));
        // Rebuilds a one-row cursor from the ContentValues: keySet and valueSet walk the same
        // unchanged map, so each value lines up with its column. Parsing it into a fresh bean
        // shows that writing and reading use the same column names and encodings.
        MatrixCursor written = new MatrixCursor(values.keySet().toArray(new String[0]));
        written.addRow(values.valueSet().stream().map(e -> e.getValue()).toArray());
        written.moveToFirst();
        ActivityBean copy = new ActivityBean();
        copy.parse(written);
        assertEquals(bean.getTime(), copy.getTime());
        assertEquals(bean.getActivityName(), copy.getActivityName());
        assertTrue(copy.isOnStart());
        assertFalse(copy.isOnStop());
    }

    @Test
    public void aMissingColumnLeavesItsFieldAsItWas() {
        // Only ON_STOP is present, so the name and time set by the constructor must survive parse.
        MatrixCursor cursor = new MatrixCursor(new String[]{ActivityColumns.ON_STOP});
        cursor.addRow(new Object[]{1});
        cursor.moveToFirst();
        ActivityBean bean = new ActivityBean("Game");
        long time = bean.getTime();
        bean.parse(cursor);

        assertEquals("Game", bean.getActivityName());
        assertEquals(time, bean.getTime());
        assertTrue(bean.isOnStop());
    }
}
