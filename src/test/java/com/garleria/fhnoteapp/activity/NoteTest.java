/*
 * Checks three main page bridge calls that open note screens: a new note, an opened note and an
 * edited note. The JSON "type" or "role" picks which screen class or page is loaded. The new
 * note's refresh goes back to main as queryNote, opening a note is a plain start, and an unknown
 * edit type finishes the edit screen at once.
 */
package com.garleria.fhnoteapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garleria.fhnoteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A new note, opening a note and editing one, from the main page. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    /**
     * Built fresh for each test, since JUnit makes a new instance per method.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final MainActivity.JSInterface page = Page.bridge(main, R.id.main_web);

    @Test
    public void newNoteOpensTheSensorScreenOrTheNoteScreenAndRefreshesTheNotes() {
        // The "table" type opens the sensor screen, with activity_id passed on in the query.
        page.webOpenNewNote("{\"type\":\"table\",\"activity_id\":\"5\"}");
        SensorDataActivity sensor = Page.child(main, SensorDataActivity.class);
        assertEquals("http://cloud.notes.example/site/app/stu_edit_table.html?activity_id=5",
                Page.url(sensor, R.id.sensor_web));

        // The "img" type opens NewNoteActivity instead.
        page.webOpenNewNote("{\"type\":\"img\",\"activity_id\":\"5\"}");
        NewNoteActivity note = Page.child(main, NewNoteActivity.class);
        assertEquals("http://notes.example/school/fh_app/stu_note_edit_img.html?activity_id=5",
                Page.url(note, R.id.new_note_web));
        NewNoteActivity.JSInterface notePage = Page.bridge(note, R.id.new_note_web);
        notePage.NoteRefresh();
        Page.returnResult(main, note);
        // queryNote is evaluated only after half a second of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("javascript:queryNote()", Page.js(main, R.id.main_web));
    }

    @Test
    public void openNoteShowsTheStudentOrTheTeacherPageAndCloses() {
        // Role "3" loads the student content page; the started intent is a plain start, so it is
        // taken with getNextStartedActivity.
        page.webOpenNote("{\"usr_id\":\"u1\",\"activity_id\":\"5\",\"role\":\"3\"}");
        Intent started = shadowOf(main).getNextStartedActivity();
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
        assertEquals("http://notes.example/school/fh_app/stu_note_content_page.html?activity_id=5&user_id=u1",
                Page.url(note, R.id.note_web));
        NoteActivity.JSInterface notePage = Page.bridge(note, R.id.note_web);
        notePage.webCloseActivity();
        assertTrue(note.isFinishing());

        // Role "1" loads the teacher content page with the same query.
        page.webOpenNote("{\"usr_id\":\"u1\",\"activity_id\":\"5\",\"role\":\"1\"}");
        started = shadowOf(main).getNextStartedActivity();
        note = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
        assertEquals("http://notes.example/school/fh_app/tea_note_content_page.html?activity_id=5&user_id=u1",
                Page.url(note, R.id.note_web));
    }

    @Test
    public void editNoteLoadsThePageOfItsTypeAndAnUnknownTypeCloses() {
        // Type "3" loads the video re-edit page, with the note id and the activityId in the query.
        page.webEditNote("{\"id\":\"9\",\"type\":\"3\",\"activityId\":\"5\"}");
        EditNoteActivity edit = Page.child(main, EditNoteActivity.class);
        assertEquals("http://notes-cloud.example/fenghua/fh_app/stu_re_edit_video.html?note_id=9&activity_id=5",
                Page.url(edit, R.id.edit_note_web));
        assertFalse(edit.isFinishing());

        // Type "6" has no page, so the edit screen is finishing right after it starts.
        page.webEditNote("{\"id\":\"9\",\"type\":\"6\",\"activityId\":\"5\"}");
        assertTrue(Page.child(main, EditNoteActivity.class).isFinishing());
    }
}
