/*
 * Robolectric tests of StressDBService on a real SQLite database: saving and loading stresses by
 * type, counting them, rolling back a transaction and caching statements.
 */
package com.misaza.reader.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;


import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.bookservice.StressDBService;
import com.misaza.reader.service.bookservice.StressQueryParameter;
import com.misaza.reader.service.text.struct.entity.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractDBServiceTest {

    /**
     * Builds a stress for user u and book b with positions (1, 2) to (3, 4), so that loaded rows
     * can be checked field by field.
     */
    private static Stress note(long id, String comment) {
        Stress stress = new Stress();
        stress.id = id;
        stress.userId = "u";
        stress.bookId = "b";
        stress.content = "text " + id;
        stress.commentContent = comment;
        stress.textStart = new Position(1, 2);
        stress.textEnd = new Position(3, 4);
        return stress;
    }

    @Test
    public void stressTypesShareOneFileAndANullCommentIsStoredAsNull() {
        // the first service creates every table of Stress.db; the second opens the migrated file
        new StressDBService(RuntimeEnvironment.getApplication(), Stress.StressType.BookMark);
        // Both notes are saved through one batch call; note 7 carries a null comment.
        StressDBService notes = new StressDBService(RuntimeEnvironment.getApplication(), Stress.StressType.StressNote);
        notes.saveStresss(Arrays.asList(note(7, null), note(8, "why")));

        List<Stress> back = notes.loadStresses(new StressQueryParameter("u", "b", Stress.StressType.StressNote, 10, 0));
        assertEquals(2, back.size());
        // Picks note 7 without relying on the order in which the query returns rows.
        Stress seven = back.get(0).id == 7 ? back.get(0) : back.get(1);
        assertEquals("text 7", seven.content);
        assertNull(seven.commentContent);
        // The position fields survive the round trip: textEnd was Position(3, 4).
        assertEquals(3, seven.textEnd.getParagraphIndex());
        // with neither a user nor a book, every entry of the type is read and counted
        StressQueryParameter all = new StressQueryParameter(null, null, Stress.StressType.StressNote, 10, 0);
        assertEquals(2, notes.loadStresses(all).size());
        // The count query must agree with the loaded list for the same parameters.
        assertEquals(2, notes.loadStressesCount(all));
    }

    @Test
    public void aTaskThatThrowsLeavesNoRowAndStatementsAreCompiledOncePerSql() {
        final StressDBService notes = new StressDBService(RuntimeEnvironment.getApplication(), Stress.StressType.StressNote);
        try {
            // The save runs inside the transaction, and the throw that follows must undo it and
            // still reach the caller.
            notes.executeAsTransaction(new Runnable() {
                @Override
                public void run() {
                    notes.saveStress(note(9, "lost"));
                    throw new IllegalStateException("stop");
                }
            });
            // Reached only if executeAsTransaction swallowed the exception.
            fail();
        } catch (IllegalStateException expected) {
        }
        // The rolled-back row is absent.
        assertFalse(notes.isExistStress(9));

        String sql = "DELETE FROM StressNote WHERE id = ?";
        // Both calls return the same object, so a statement is compiled once per SQL string and
        // then reused.
        assertSame(notes.get(sql), notes.get(sql));
    }
}
