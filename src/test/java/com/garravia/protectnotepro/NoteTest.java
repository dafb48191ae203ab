/*
 * Exercises the Note editor screen with helpers borrowed from MainActivityTest. open builds the
 * activity with an optional NoteName extra, makeNotes seeds plain note files, and menu and click
 * drive the toolbar and dialogs. The tests check loading, saving from the menu and on pause,
 * browsing with wrap-around, rename, delete, export, and up navigation, by reading files in the
 * notes directory and in Download.
 */
package com.garravia.protectnotepro;

import static com.garravia.protectnotepro.MainActivityTest.app;
import static com.garravia.protectnotepro.MainActivityTest.assertMailed;
import static com.garravia.protectnotepro.MainActivityTest.click;
import static com.garravia.protectnotepro.MainActivityTest.deviceStorage;
import static com.garravia.protectnotepro.MainActivityTest.grant;
import static com.garravia.protectnotepro.MainActivityTest.menu;
import static com.garravia.protectnotepro.MainActivityTest.notes;
import static com.garravia.protectnotepro.MainActivityTest.read;
import static com.garravia.protectnotepro.MainActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    /**
     * A null name sends no extra, which opens an empty editor. setup runs the activity through
     * create, start and resume.
     */
    static ActivityController<Note> open(String name) {
        Intent intent = new Intent(app(), Note.class);
        if (name != null) {
            intent.putExtra("NoteName", name);
        }
        return Robolectric.buildActivity(Note.class, intent).setup();
    }

    static EditText name(Note note) {
        return note.findViewById(R.id.edNoteName);
    }

    static EditText text(Note note) {
        return note.findViewById(R.id.mltxtNoteEditor);
    }

    /**
     * Each name becomes PN_<name>.txt holding "<name> text", so a test can tell which note loaded.
     */
    static void makeNotes(String... names) throws Exception {
        for (String name : names) {
            write(new File(notes(), "PN_" + name + ".txt"), name + " text");
        }
    }

    @Test
    public void opensNoteByNameWithSetupFontSizeAndWordCount() throws Exception {
        write(new File(notes(), "PN_memo.txt"), "buy milk");
        // A font size preference of "20" appears as a text size of 20. The word-count subtitle
        // follows edits. Opening a note leaves the first-time flag at "nie".
        MainActivityTest.pref(app().getString(R.string.pref_font_size_key), "20");
        Note note = open("memo").get();
        assertEquals("memo", name(note).getText().toString());
        assertEquals("buy milk\n", text(note).getText().toString());
        assertEquals(20f, text(note).getTextSize(), 0.01f);
        Toolbar toolbar = note.findViewById(R.id.my_toolbar_note);
        assertEquals("Words: 2", toolbar.getSubtitle());
        text(note).append(" today");
        assertEquals("Words: 3", toolbar.getSubtitle());
        assertEquals("nie", MainActivityTest.firstTimeFlag());
    }

    @Test
    public void saveFromMenuAndOnPauseWithNonameForEmptyName() throws Exception {
        ActivityController<Note> controller = open(null);
        Note note = controller.get();
        // With no font size preference, the editor uses 14.
        assertEquals(14f, text(note).getTextSize(), 0.01f);
        name(note).setText("memo");
        text(note).setText("first");
        menu(note, R.id.my_toolbar_note, R.id.save_note);
        assertEquals("Saved note!", ShadowToast.getTextOfLatestToast());
        assertEquals("first", read(new File(notes(), "PN_memo.txt")));

        // New note clears both fields. Pausing with an empty name saves the text as PN_noname.
        menu(note, R.id.my_toolbar_note, R.id.new_note);
        assertEquals("", name(note).getText().toString());
        assertEquals("", text(note).getText().toString());
        text(note).setText("second");
        controller.pause();
        assertEquals("second", read(new File(notes(), "PN_noname.txt")));
    }

    @Test
    public void nextAndPreviousWrapInSortedOrder() throws Exception {
        // Files are created as b, c, a, but browsing follows sorted order. From a, next gives b,
        // then c, then wraps to a. Previous from a wraps to c, then goes to b.
        makeNotes("b", "c", "a");
        Note note = open("a").get();
        String[] expected = {"b", "c", "a"};
        for (String name : expected) {
            menu(note, R.id.my_toolbar_note, R.id.next_note);
            assertEquals(name, name(note).getText().toString());
        }
        menu(note, R.id.my_toolbar_note, R.id.previous_note);
        assertEquals("c", name(note).getText().toString());
        assertEquals("c text\n", text(note).getText().toString());
        menu(note, R.id.my_toolbar_note, R.id.previous_note);
        assertEquals("b", name(note).getText().toString());
    }

    @Test
    public void nextWithOneOrTwoNotes() throws Exception {
        makeNotes("a");
        Note note = open("a").get();
        menu(note, R.id.my_toolbar_note, R.id.next_note);
        assertEquals("a", name(note).getText().toString());
        // A note made after opening is reached by previous, so browsing uses the files present at
        // the time of the move.
        makeNotes("b");
        menu(note, R.id.my_toolbar_note, R.id.previous_note);
        assertEquals("b", name(note).getText().toString());
        menu(note, R.id.my_toolbar_note, R.id.next_note);
        assertEquals("a", name(note).getText().toString());
    }

    @Test
    public void renameLeavesOnlyTheNewFile() throws Exception {
        makeNotes("old");
        ActivityController<Note> controller = open("old");
        Note note = controller.get();
        // Rename puts focus on the name field. The new name takes effect on pause: the text moves
        // to the new file and the old file is gone.
        menu(note, R.id.my_toolbar_note, R.id.rename_note);
        assertTrue(name(note).hasFocus());
        name(note).setText("new");
        controller.pause();
        assertFalse(new File(notes(), "PN_old.txt").exists());
        assertEquals("old text\n", read(new File(notes(), "PN_new.txt")));
    }

    @Test
    public void deleteAfterConfirmLoadsTheNextNote() throws Exception {
        makeNotes("a", "b");
        ActivityController<Note> controller = open("a");
        Note note = controller.get();
        // After a is deleted, the screen loads b. Deleting that last note and then pausing leaves
        // no PN_b file behind.
        menu(note, R.id.my_toolbar_note, R.id.delete_note);
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(notes(), "PN_a.txt").exists());
        assertEquals("b", name(note).getText().toString());

        menu(note, R.id.my_toolbar_note, R.id.delete_note);
        click(DialogInterface.BUTTON_POSITIVE);
        controller.pause();
        assertFalse(new File(notes(), "PN_b.txt").exists());
    }

    @Test
    public void exportSavesCopiesAndMailsTheNote() throws Exception {
        File download = deviceStorage();
        MainActivityTest.pref("pref_email_key", "me@example.com");
        makeNotes("memo");
        Note note = open("memo").get();
        menu(note, R.id.my_toolbar_note, R.id.export_note);
        assertTrue(ShadowToast.showedToast("Export note. Permission DENIED"));

        grant();
        // Export saves the current editor text before copying, so the exported file holds
        // "changed". An empty name exports as noname.
        text(note).setText("changed");
        menu(note, R.id.my_toolbar_note, R.id.export_note);
        assertMailed(note);
        assertEquals("changed", read(new File(download, "GarraVia/PN_memo.txt")));

        name(note).setText("");
        menu(note, R.id.my_toolbar_note, R.id.export_note);
        assertEquals("changed", read(new File(download, "GarraVia/PN_noname.txt")));
    }

    @Test
    public void saveToDownloadsCopiesTheSavedNote() throws Exception {
        File download = deviceStorage();
        makeNotes("memo");
        // Copies the stored file byte for byte, so the copy has no trailing newline, unlike the
        // editor text.
        assertTrue(open("memo").get().saveToDownloads("memo"));
        assertEquals("memo text", read(new File(download, "PN_memo.txt")));
    }

    @Test
    public void upArrowLeadsBackToMainScreen() {
        Note note = open(null).get();
        // Up goes through the home item, and the declared parent is MainActivity.
        assertTrue(shadowOf(note).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(note).getComponent().getClassName());
    }
}
