/*
 * Exercises MessageDao's storage of notify and letter messages, which are scoped to the logged-in
 * account. With no account an insert returns -1, and switching accounts hides the rows stored
 * under the previous one. The tests also check that read and deleted flags persist, and that the
 * list queries leave out deleted rows while the last-message query still returns them.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.TestSupport;
import app.account.AccountHelper;

import com.selrovan.usersdk.model.LetterMessage;
import com.selrovan.usersdk.model.Message;
import com.selrovan.usersdk.model.NotifyMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private Context context;
    private MessageDao dao;

    @Before
    public void setUp() {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        dao = MessageDao.getInstance(context);
    }

    /**
     * Builds a notify message whose content and time derive from the id, so that rows can be told
     * apart.
     */
    private static NotifyMessage notify(long id, String title) {
        NotifyMessage message = new NotifyMessage();
        message.id = id;
        message.title = title;
        message.content = "内容" + id;
        message.time = "2026-12-0" + id;
        return message;
    }

    private static LetterMessage letter(long id, String title) {
        LetterMessage message = new LetterMessage();
        message.id = id;
        message.title = title;
        message.content = "信" + id;
        message.sublink = "http://letter.example/" + id;
        message.time = "2026-12-1" + id;
        return message;
    }

    @Test
    public void messagesBelongToTheAccountThatStoredThem() {
        // No account is set yet, so the insert is refused with -1; once an account is set,
        // insertNotify returns 0.
        assertEquals(-1, dao.insertNotify(notify(1, "none")));
        AccountHelper.setAccount(context, TestSupport.account("t1", "user1", "", ""));
        assertEquals(0, dao.insertNotify(notify(1, "维护")));
        dao.insertNotify(notify(2, "活动"));
        dao.insertLetter(letter(5, "你好"));

        List<Message> notifies = dao.queryNotifies();
        assertEquals(2, notifies.size());
        // Notifies come back oldest first and unread by default, while the last-notify query
        // returns the newest.
        assertEquals("维护", notifies.get(0).title);
        assertEquals(0, notifies.get(0).isRead);
        List<Message> letters = dao.queryLetters();
        assertEquals(1, letters.size());
        LetterMessage stored = (LetterMessage) letters.get(0);
        assertEquals("你好", stored.title);
        assertEquals("http://letter.example/5", stored.sublink);
        // The letter comes back as a LetterMessage that keeps its sublink and id.
        assertEquals(5, stored.id);
        assertEquals("活动", dao.queryLastNotify().title);
        assertEquals("你好", dao.queryLastLetter().title);

        AccountHelper.setAccount(context, TestSupport.account("t2", "user2", "", ""));
        assertTrue(dao.queryNotifies().isEmpty());
        assertTrue(dao.queryLetters().isEmpty());
        assertNull(dao.queryLastNotify());
    }

    @Test
    public void readAndDeletedMarksAreKept() {
        AccountHelper.setAccount(context, TestSupport.account("t1", "user1", "", ""));
        dao.insertNotify(notify(1, "a"));
        dao.insertNotify(notify(2, "b"));
        dao.insertLetter(letter(3, "c"));

        // Marking returns the number of rows changed; fresh objects with the same id and title
        // match the stored rows.
        assertEquals(1, dao.markNotifyRead(notify(1, "a")));
        assertEquals(1, dao.markLetterRead(letter(3, "c")));
        assertEquals(1, dao.queryNotifies().get(0).isRead);
        assertEquals(1, dao.queryLetters().get(0).isRead);

        // Deleting marks the row instead of removing it: list queries skip it, but the last-notify
        // query still returns notify 2 with isDelete set to 1.
        dao.markNotifyDeleted(notify(2, "b"));
        dao.markLetterDeleted(letter(3, "c"));
        List<Message> notifies = dao.queryNotifies();
        assertEquals(1, notifies.size());
        assertEquals("a", notifies.get(0).title);
        assertTrue(dao.queryLetters().isEmpty());
        assertEquals(1, dao.queryLastNotify().isDelete);
    }
}
