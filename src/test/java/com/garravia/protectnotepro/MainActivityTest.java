/*
 * Drives MainActivity end to end under Robolectric. Each test seeds preferences and note files in
 * the app files directory, using PN_ for plain notes and PNC_ for protected ones, then starts the
 * activity. It acts through the toolbar menu, list taps, long presses and the buttons of the
 * latest dialog, and checks files, toasts and started intents. The static helpers are shared with
 * NoteTest and build on each other: position finds a row by its item string, tap and longPress
 * hand that position to the list, and menu and click drain the main looper so that posted work has
 * run before the assertions. When a test needs external storage, deviceStorage runs before the
 * activity starts.
 */
package com.garravia.protectnotepro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one runtime permission these screens request. grant() gives it, and the tests compare
     * requested-permission arrays against it.
     */
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Notes live in the app's internal files directory, and the activity lists whatever matching
     * files it finds there.
     */
    static File notes() {
        return app().getFilesDir();
    }

    /**
     * Creates the parent directories first, so nested targets such as the export subfolder under
     * Download can be written in one call. Text is encoded in the platform default charset, which
     * matches read.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes());
        out.close();
    }

    /**
     * Reads the whole file back in the default charset, so it pairs with write for exact string
     * comparisons.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Lays out storage as on a device: Download under external storage. Returns Download. */
    static File deviceStorage() throws Exception {
        // FileProvider keeps the roots that it read in a static cache, which outlives a test's storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Roots the public-directory lookup at the shadow external storage, so the app's Download
        // folder and the one built below resolve to the same place.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // Created here so tests can place import sources in it before the activity looks for them.
        download.mkdirs();
        return download;
    }

    /**
     * Grants the permission on the shadow application. An activity that is already running sees it
     * at its next check, which is why tests grant and then repeat the action.
     */
    static void grant() {
        shadowOf(app()).grantPermissions(WRITE);
    }

    /**
     * Uses commit rather than apply, so the value is stored before the next activity reads it.
     */
    static void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    /**
     * The app keeps this flag in a private preferences file whose file name and key are both the
     * my_first_time_string resource. Null means it was never written.
     */
    static String firstTimeFlag() {
        String name = app().getString(R.string.my_first_time_string);
        return app().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);
    }

    /** Picks an item of the screen's own toolbar menu. */
    static void menu(Activity activity, int toolbar, int item) {
        // The first idle lets posted work inflate the toolbar menu. performIdentifierAction
        // returns false for an unknown item, which fails the test. The second idle runs whatever
        // the item posted, such as a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts to the support AlertDialog, so it fails if the latest dialog is a plain Dialog such as
     * the login dialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Takes one of DialogInterface's BUTTON_ constants. When a click opens a second dialog, the
     * next call acts on that new dialog, because it is now the latest.
     */
    static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Waits for work that finishes off the main thread. It runs up to 100 rounds of a 50 ms sleep
     * plus a looper idle, about 5 seconds in all, then asserts with the text as the failure
     * message.
     */
    static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text, ShadowToast.showedToast(text));
    }

    /**
     * Checks the send flow. The next started activity must be a chooser wrapping an ACTION_SEND
     * whose recipient is the address the test stored with pref, and whose stream is a content URI
     * from the app's FileProvider authority.
     */
    static void assertMailed(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"me@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("com.garravia.protectnotepro.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.listView);
    }

    /**
     * List items are strings that start with the note name and a semicolon. Matching on name plus
     * ";" means a search for "memo" does not hit "memo2". A missing name fails with an
     * AssertionError.
     */
    static int position(MainActivity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(name + ";")) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static void tap(MainActivity activity, String name) {
        // performItemClick calls the registered item click listener with this position; no row
        // view is passed.
        list(activity).performItemClick(null, position(activity, name), 0);
    }

    static void longPress(MainActivity activity, String name) {
        ListView list = list(activity);
        // ListView has no public call for a long click, so this invokes the registered listener
        // directly with a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(activity, name), 0);
    }

    /**
     * One note per prefix. Only the PNC_ row has red name text and the lock icon. Size is the byte
     * count: 5 for "hello" and 3 for "xyz". The toolbar subtitle counts both notes.
     */
    @Test
    public void startListsNotesWithIconNameSizeAndDate() throws Exception {
        write(new File(notes(), "PN_plain.txt"), "hello");
        write(new File(notes(), "PNC_secret.txt"), "xyz");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = list(activity);
        assertEquals(2, list.getCount());
        for (String name : new String[]{"plain", "secret"}) {
            View row = list.getAdapter().getView(position(activity, name), null, list);
            TextView text = row.findViewById(R.id.textView_name);
            boolean secret = name.equals("secret");
            assertEquals(name, text.getText().toString());
            assertEquals(secret, text.getCurrentTextColor() == Color.RED);
            assertEquals(secret ? R.drawable.lock_48 : R.drawable.notes_48,
                    shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
            assertEquals(secret ? "SIZE: 3 B" : "SIZE: 5 B", ((TextView) row.findViewById(R.id.textView_size)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.textView_date)).getText().toString().startsWith("DATE: "));
        }
        assertEquals("Notes: 2", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getSubtitle());
    }

    @Test
    public void startAsksStoragePermissionAfterRationale() {
        // Without the rationale flag, the request goes out as soon as the activity starts.
        MainActivity plain = Robolectric.setupActivity(MainActivity.class);
        assertArrayEquals(new String[]{WRITE}, shadowOf(plain).getLastRequestedPermission().requestedPermissions);
        // With the rationale flag set, a dialog comes first, and the request follows only after
        // its positive button is pressed.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // The results are fed back by hand so each branch's toast can be checked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission DENIED", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission GRANTED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginDialogAfterExitAsksSetupPassword() {
        // The login dialog is checked on the second start, after the first activity has exited
        // through the menu and its confirmation.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_login_dialog_key", true).commit();
        pref("pref_password_key", "secret");
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        menu(first, R.id.my_toolbar, R.id.exit_app);
        click(DialogInterface.BUTTON_POSITIVE);

        Robolectric.setupActivity(MainActivity.class);
        Dialog login = ShadowDialog.getLatestDialog();
        EditText password = login.findViewById(R.id.edLoginDlgPassword);
        password.setText("wrong");
        login.findViewById(R.id.btnLoginDlgOK).performClick();
        assertEquals("Wrong password. Try again!", ShadowToast.getTextOfLatestToast());
        // One wrong entry shows a counter of 3 and clears the password field.
        assertEquals("3", ((TextView) login.findViewById(R.id.txtLoginDlgCounter)).getText().toString());
        assertEquals("", password.getText().toString());
        password.setText("secret");
        login.findViewById(R.id.btnLoginDlgOK).performClick();
        assertFalse(login.isShowing());
    }

    @Test
    public void tapOnPlainNoteOpensItInTheEditor() throws Exception {
        write(new File(notes(), "PN_plain.txt"), "hello");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tap(activity, "plain");
        // Builds Note from the intent that MainActivity fired, so its extras are what choose the
        // note. The editor shows the file text with a trailing newline.
        Note note = Robolectric.buildActivity(Note.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("plain", ((EditText) note.findViewById(R.id.edNoteName)).getText().toString());
        assertEquals("hello\n", ((EditText) note.findViewById(R.id.mltxtNoteEditor)).getText().toString());
    }

    @Test
    public void cryptThenDecryptWithTheSetupPassword() throws Exception {
        write(new File(notes(), "PN_memo.txt"), "buy milk\n");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Long press, then positive, protects a plain note. PN_memo becomes PNC_memo with
        // different content, and the first row's item string ends in ";111".
        longPress(activity, "memo");
        click(DialogInterface.BUTTON_POSITIVE);
        File protectedNote = new File(notes(), "PNC_memo.txt");
        assertFalse(new File(notes(), "PN_memo.txt").exists());
        assertNotEquals("buy milk\n", read(protectedNote));
        assertTrue(list(activity).getItemAtPosition(0).toString().endsWith(";111"));
        // Protection completes off the main thread, so the test waits for its toast.
        awaitToast("Protect completed");

        // Tapping the note and pressing positive with a different stored password fails, and the
        // protected file stays in place.
        pref("pref_password_key", "not the key");
        tap(activity, "memo");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertTrue(protectedNote.exists());

        // Removing the key restores the preference state used when protecting. Decrypting then
        // brings back the original text and removes the protected file.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("pref_password_key").commit();
        longPress(activity, "memo");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("buy milk\n", read(new File(notes(), "PN_memo.txt")));
        assertFalse(protectedNote.exists());
        awaitToast("DeCrypting completed");
    }

    @Test
    public void sendCopiesProtectedNoteToDownloadAndMailsIt() throws Exception {
        File download = deviceStorage();
        pref("pref_email_key", "me@example.com");
        write(new File(notes(), "PNC_memo.txt"), "abc");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        tap(activity, "memo");
        // Neutral on a protected note's dialog is export. Without the permission it only shows a
        // toast.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Export note. Permission DENIED", ShadowToast.getTextOfLatestToast());

        // After grant, the same action copies the file into the export subfolder of Download and
        // starts the mail chooser.
        grant();
        tap(activity, "memo");
        click(DialogInterface.BUTTON_NEUTRAL);
        assertMailed(activity);
        assertEquals("abc", read(new File(download, "GarraVia/PNC_memo.txt")));
    }

    @Test
    public void deleteFromTheListRemovesPlainAndProtectedNotes() throws Exception {
        write(new File(notes(), "PN_a.txt"), "a");
        write(new File(notes(), "PNC_b.txt"), "b");
        write(new File(notes(), "PN_c.txt"), "c");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // For either prefix, long press and then neutral opens a delete confirmation, and its
        // positive button deletes the file.
        longPress(activity, "a");
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_POSITIVE);
        longPress(activity, "b");
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(notes(), "PN_a.txt").exists());
        assertFalse(new File(notes(), "PNC_b.txt").exists());
        assertEquals(1, list(activity).getCount());

        longPress(activity, "c");
        click(DialogInterface.BUTTON_NEUTRAL);
        // Removing the file between the two dialogs reaches the file-not-found branch.
        new File(notes(), "PN_c.txt").delete();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File not found : "));
    }

    @Test
    public void importMovesNotesFromDownload() throws Exception {
        File download = deviceStorage();
        write(new File(download, "PN_a.txt"), "a");
        write(new File(download, "PNC_b.txt"), "b");
        write(new File(download, "other.txt"), "o");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first try only reports that the permission is denied.
        menu(activity, R.id.my_toolbar, R.id.import_note);
        assertEquals("Import note. Permission DENIED", ShadowToast.getTextOfLatestToast());

        grant();
        // Reporting the grant lets the second try move the two prefixed files into the notes
        // directory. Files with other names stay in Download.
        activity.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        menu(activity, R.id.my_toolbar, R.id.import_note);
        assertEquals("Import note from directory DOWNLOAD - count 2", message());
        assertEquals("a", read(new File(notes(), "PN_a.txt")));
        assertEquals("b", read(new File(notes(), "PNC_b.txt")));
        assertFalse(new File(download, "PN_a.txt").exists());
        assertTrue(new File(download, "other.txt").exists());
        assertEquals(2, list(activity).getCount());
    }

    @Test
    public void menuOpensScreensAndExitStoresTheFlag() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // New note starts Note with no extras. Setup and About start their own screens.
        menu(activity, R.id.my_toolbar, R.id.new_note_0);
        Intent newNote = shadowOf(activity).getNextStartedActivity();
        assertEquals(Note.class.getName(), newNote.getComponent().getClassName());
        assertNull(newNote.getExtras());
        menu(activity, R.id.my_toolbar, R.id.setup);
        assertEquals(Setup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(activity, R.id.my_toolbar, R.id.about);
        assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back asks before exiting, and negative keeps the activity. Exit from the menu stores
        // "yes" in the first-time flag and finishes the activity.
        activity.onBackPressed();
        assertEquals("Exit application ?", message());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        menu(activity, R.id.my_toolbar, R.id.exit_app);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("yes", firstTimeFlag());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exportFolderIsRemovedAtStartAndDestroy() throws Exception {
        // Storage and the permission are set up first so that both startup and destroy can reach
        // the export subfolder, and each is expected to delete it.
        File download = deviceStorage();
        grant();
        File copy = new File(download, "GarraVia/PNC_memo.txt");
        write(copy, "abc");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(copy.getParentFile().exists());
        write(copy, "abc");
        controller.destroy();
        assertFalse(copy.getParentFile().exists());
    }
}
