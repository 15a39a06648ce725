/*
 * Opens a note's change history from the main page's bridge and checks the loaded page and that
 * its cancel call closes the screen. The history screen is started with a plain start, not for a
 * result.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garleria.fhnoteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A note's change history, opened from the main page and closed by its own page. */
@RunWith(RobolectricTestRunner.class)
public class NoteChangeHistoryTest {

    @Test
    public void noteHistoryShowsThatNotesHistoryAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);
        page.webNoteHistory("{\"id\":\"42\"}");
        // The history is read from getNextStartedActivity rather than Page.child because main does
        // not ask for a result.
        NoteChangeHistory history = Robolectric.buildActivity(NoteChangeHistory.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The "id" in the JSON becomes the note_id query parameter.
        assertEquals("http://notes.example/school/fh_app/note_change_history.html?note_id=42",
                Page.url(history, R.id.note_history));
        NoteChangeHistory.JSInterface historyPage = Page.bridge(history, R.id.note_history);
        // webCancel finishes the screen without any result being checked.
        historyPage.webCancel();
        assertTrue(history.isFinishing());
    }
}
