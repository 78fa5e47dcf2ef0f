/*
 * Exercises the DAO that BaseDaoFactory gives for HomeMsgBean: insert, query, update and delete on
 * the app's database. A bean that has only its device id set acts as the match condition for
 * query, update and delete. A null condition covers every row.
 */
package com.veldevan.comm.sqlite.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.HomeMsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Home messages kept in the app's database: a push adds a row, reading marks it seen, and
 * removing a device drops its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDaoFactoryTest {

    @Test
    public void messagesAreAddedMarkedSeenAndDroppedByDevice() {
        // The DAO opens the database through BaseApplication, so it must be initialised first.
        BaseApplication.init(RuntimeEnvironment.getApplication());
        BaseDaoInterface<HomeMsgBean> dao = BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class);
        // A null condition deletes every row, so counts start from an empty table.
        dao.delete(null);
        // insert returns a positive value on success.
        assertTrue(dao.insert(new HomeMsgBean("d1", "1", "m1", "Door", "Motion", "1714552215", 1)) > 0);
        dao.insert(new HomeMsgBean("d2", "1", "m1", "Yard", "Motion", "1714552300", 1));

        // A bean holding only "d1" matches that device's rows, so the d2 row is left out.
        List<HomeMsgBean> d1 = dao.query(new HomeMsgBean("d1"));
        assertEquals(1, d1.size());
        assertEquals("Door", d1.get(0).getName());
        assertEquals(Integer.valueOf(1), d1.get(0).getIsWant());

        // A clone with its flag cleared is the new value. The original row read back serves as the
        // match condition, and exactly one row is changed.
        HomeMsgBean seen = d1.get(0).clone();
        seen.setIsWant(0);
        assertEquals(1, dao.update(seen, d1.get(0)));
        assertEquals(Integer.valueOf(0), dao.query(new HomeMsgBean("d1")).get(0).getIsWant());
        // The d2 row keeps its flag, so the update touched only the matched row.
        assertEquals(Integer.valueOf(1), dao.query(new HomeMsgBean("d2")).get(0).getIsWant());

        assertEquals(1, dao.delete(new HomeMsgBean("d1")));
        // Deleting d1 removes one row and leaves only d2, which a null query returns.
        assertEquals(1, dao.query(null).size());
    }
}
