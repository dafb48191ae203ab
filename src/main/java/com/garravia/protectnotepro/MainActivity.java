/*
 * Main screen of a note app that keeps notes as text files in the app's internal storage, named
 * PN_<name>.txt when plain and PNC_<name>.txt when encrypted. refreshListView scans that folder
 * through getNoteList, packs each note into a "name;size;date;type" string, and CustomAdapter
 * unpacks those strings into list rows. Taps and long taps on a row open the note, encrypt it,
 * decrypt it, send it or delete it through chains of dialogs. Encryption uses AES with a key
 * hashed from the password in preferences, while a progress dialog on a worker thread polls the
 * shared running_progress and wrong_password flags. Import and export go through the public
 * Download folder, which needs the storage permission requested in onCreate.
 */
package com.garravia.protectnotepro;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Export folder under the public Download directory; sendMail copies notes here to attach
     * them, and deleteFolderFromDownload empties and removes it when the activity is created and
     * destroyed.
     */
    String FILE_PATH_DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+ "/GarraVia/").getPath();

    /**
     * Subtitle text such as "Notes: 3", rewritten by every getNoteList call and shown in the
     * toolbar by onCreate.
     */
    String counter_of_notes;
    /**
     * Packed "name;size;date;type" entries from the last scan; the adapter holds the same list, so
     * it must not be replaced without building a new adapter.
     */
    private List<String> fileNameList;

    /**
     * Row icons: index 0 for plain notes (type "000") and index 1 for encrypted notes (type
     * "111").
     */
    int[] IMAGES = {R.drawable.notes_48, R.drawable.lock_48,R.drawable.unlock_48};
    String[] DESCRIPTIONS = new String[]{"Descriptions ", "DATE:", "SIZE:"};

    //-----Cryptig
    private int STORAGE_PERMISSION_CODE = 1;
    /**
     * Set only by callPermision or onRequestPermissionsResult; import and deleteFolderFromDownload
     * test it instead of asking the system again, so it stays false until the permission callback
     * arrives.
     */
    public boolean IS_WRITE_STORAGE_PERMISSION = false;

    Integer VIBRO_TIME = 30;

    /**
     * Result of the last encrypt or decrypt, shared by startEncrypt and startDecrypt between the
     * cipher step and the write to disk.
     */
    String outputString;
    /**
     * Transformation name given to Cipher.getInstance, so the provider's default mode and padding
     * for AES apply.
     */
    String AES = "AES";
    /**
     * Set by startDecrypt when the cipher throws; dlgProgressDeCrypt resets it before each run,
     * and its worker thread reads it to stop early and skip the success toast.
     */
    private boolean wrong_password = false;

    String my_first_time = "";

    //login, su hheslom
    int clicked = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asks for storage permission at startup; the answer arrives asynchronously in
        // onRequestPermissionsResult.
        callPermision(); //overovanie oprávenia povolenia
        //Login ----
        ////---- spustenie login okna >>>>>>
        Boolean displayLoginDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_login_dialog_key",false);
        //citanie stavu prvé ci nie je prvé
        SharedPreferences preferences = getSharedPreferences(getString(R.string.my_first_time_string), Context.MODE_PRIVATE);
        // The preference defaults to "true" and only dlgExit_app writes "yes", so the login dialog
        // is never shown before the user has once left through the exit dialog.
        String firstTime = preferences.getString(getString(R.string.my_first_time_string), "true");

        // Login needs both the "yes" flag and the login option turned on in settings.
        if (firstTime.equals("yes")) {
           if (displayLoginDialog == true)
           {
               callLoginDialog();
           }
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // On a first run the permission flag is still false here, so this call returns without
        // deleting anything.
        deleteFolderFromDownload(); //uloha vymazanie !!
        //pre importovanie notes to ListView
        refreshListView();
        // counter_of_notes is filled by getNoteList inside refreshListView, so this line must come
        // after it.
        toolbar.setSubtitle(counter_of_notes); //pri štarte aplikácie vypíše počet poznámok

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        deleteFolderFromDownload();//uloha vymazanie !!
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    //login: heslo z nastavení, po 4 chybných pokusoch sa aplikácia ukončí
    public void callLoginDialog() {
        // If no password is saved, the default is empty, so submitting an empty field passes the
        // check.
        final String setupPassword = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_password_key","");
        final Dialog login = new Dialog(this);
        login.setContentView(R.layout.login_dialog);
        final EditText text_loginDlg_password = login.findViewById(R.id.edLoginDlgPassword);
        final TextView txt_counter_password = login.findViewById(R.id.txtLoginDlgCounter);
        Button okButton = login.findViewById(R.id.btnLoginDlgOK);
        Button cancelButton = login.findViewById(R.id.btnLoginDlgCancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password_loginDlg = text_loginDlg_password.getText().toString();
                // Compares the typed text with the stored password exactly; a match only closes
                // the dialog, and the main screen is already built underneath it.
                if (text_loginDlg_password.getText().toString().equals(setupPassword))
                {
                   //Toast OK....
                    login.dismiss();
                }
                else
                {
                   //Toast WRONG.....
                    Toast.makeText(MainActivity.this, "Wrong password. Try again!", Toast.LENGTH_LONG).show();

                    // clicked is an activity field starting at 4 and is not reset when the dialog
                    // closes; the label shows attempts left, e.g. 4 → 3 after the first miss.
                    clicked--;
                    txt_counter_password.setText(String.valueOf(clicked));
                    text_loginDlg_password.getText().clear();
                    // After the fourth wrong entry the counter reaches 0 and the process is ended,
                    // not just the activity.
                    if (clicked == 0) {
                        finish();
                        System.exit(0);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close App
                finish();
                // The process ends here, so the toast on the next line is never seen.
                System.exit(0);
                Toast.makeText(MainActivity.this, "Login canceled!", Toast.LENGTH_LONG).show();
            }
        });
        // Without this, Back or a tap outside would close the login and skip the password check.
        login.setCancelable(false); //vypnem rušenie dlg na Android mobile
        login.show();
    }


    ///////////////////////// Vlastný adaptér a Notes
    public void refreshListView () {
        // Rebuilds the adapter from a fresh scan of internal storage and rebinds both click
        // listeners; called after every create, import, encrypt, decrypt or delete step.
        final ListView listView = findViewById(R.id.listView);
        fileNameList = getNoteList();
        CustomAdapter customAdapter = new CustomAdapter(MainActivity.this, R.id.textView_name, fileNameList);
        listView.setAdapter(customAdapter);
        //ClickItem
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //Get Text Item ListView
                final String AItem = listView.getItemAtPosition(position).toString();
                // The last three characters of the packed entry hold the type, e.g. "shop;42;Mon
                // Jan 01 10:00:00 GMT 2024;000" gives "000" (plain) and "shop" as the name.
                final String PNC_or_PN = AItem.substring(AItem.length()-3);
                // The name is taken up to the first ';', so a note name containing ';' would be
                // cut short.
                final String just_name_note = AItem.substring(0,AItem.indexOf(";"));
                // A plain note opens in the Note editor with its bare name; an encrypted one
                // offers send or decrypt instead.
                if (PNC_or_PN.equals("000"))
                   {
                     Intent intent = new Intent(MainActivity.this, Note.class);
                     intent.putExtra("NoteName",just_name_note );
                        startActivity(intent);
                    }
                    else
                        if (PNC_or_PN.equals("111")) {
                            dlgExportOrDecrypt(just_name_note);
                        }
            }
        });
        //////ClickItem long
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                //Get Text Item ListView
                final String AItem = listView.getItemAtPosition(position).toString();
                final String PNC_or_PN = AItem.substring(AItem.length()-3);
                final String just_name_note = AItem.substring(0,AItem.indexOf(";"));
                if (PNC_or_PN.equals("000"))
                {
                   //Call Dialog Encrypting
                   dlgCrypting(just_name_note);
                }
                else if (PNC_or_PN.equals("111")) {
                    dlgDeCrypting(just_name_note);
                }
                // Returning true consumes the long tap, so the short-tap listener does not also
                // fire.
                return true;
            }
        });

    }

    //////////////////
    //CustomAdapter
    class CustomAdapter extends ArrayAdapter<String> {
        private Context adapContext;
        private List<String> items;

        /**
         * Keeps its own reference to the list, which is the same object as fileNameList, and reads
         * rows from it by position.
         */
        public CustomAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            this.items = items;
            this.adapContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so the red
            // text set for encrypted notes never carries over to a plain row.
            View rowView = getLayoutInflater().inflate(R.layout.customlayout, null);
            ImageView imageView = rowView.findViewById(R.id.imageView);
            TextView textView_name = rowView.findViewById(R.id.textView_name);
            TextView textView_date = rowView.findViewById(R.id.textView_date);
            TextView textView_size = rowView.findViewById(R.id.textView_size);
            String StringItem = items.get(position); //getItem
            // Splits the packed entry field by field: each step cuts at the next ';', keeps the
            // part before it and goes on with the rest, e.g. "a;12;D;111" gives name "a", size
            // "12", date "D", type "111".
            int index_name_size_date_type = 0;
            String before_sign = "";
            String after_sign = "";

            //Name
            index_name_size_date_type = StringItem.indexOf(";") + 1;
            before_sign = StringItem.substring(0, index_name_size_date_type);  //vypise nazov suboru note
            after_sign = StringItem.substring(index_name_size_date_type, StringItem.length()); //zostávajúce parametre
            String nameNote = before_sign.replace(";", "");
            //size
            index_name_size_date_type = after_sign.indexOf(";") + 1;
            before_sign = after_sign.substring(0, index_name_size_date_type);  //veľkosť súboru note
            after_sign = after_sign.substring(index_name_size_date_type, after_sign.length()); //zostávajúce parametre
            String sizeNote = before_sign.replace(";", "");
            //date
            index_name_size_date_type = after_sign.indexOf(";") + 1;
            before_sign = after_sign.substring(0, index_name_size_date_type);  //dátum poslednej zmeny
            after_sign = after_sign.substring(index_name_size_date_type, after_sign.length());
            // What remains after the third ';' is the type marker, so the date string must itself
            // contain no ';', which holds for Date.toString output.
            String TypeNote = after_sign;//  typ osnačuje  or "000" a "111"
            String dateNote = before_sign.replace(";", "");
            //ICON ZOBRAZUJEM NOTES
            if (TypeNote.equals("000")) {
                imageView.setImageResource(IMAGES[0]);
            }
            // Encrypted notes get red text and the lock icon; any other marker keeps the layout's
            // default look.
            if (TypeNote.equals("111")){
                textView_name.setTextColor(Color.RED);//ENCRYPT
                imageView.setImageResource(IMAGES[1]);
            }
            textView_name.setText(nameNote);
            textView_size.setText("SIZE: " + sizeNote + " B");

            textView_date.setText("DATE: " + dateNote);
            return rowView;
        }
    }

    //Zoznam správ z interného úložiska
    private List<String> getNoteList() {
        // Scans the top level of internal storage and packs every matching note as
        // "name;length;lastModified;type", where type is "000" for PN_ files and "111" for PNC_
        // files.
        final String FILE_PATH = this.getFilesDir().toString();
        File[] files = new File(FILE_PATH).listFiles();
        List<String> noteList = new ArrayList<String>();
        String TypeNote = null; //"000" || "111"
        for(int i=0; i<files.length; i++)
        {
            File file = files[i];
            // Because of how && and || group, PN_ files must be .txt files, while any path
            // containing PNC_ passes with no further checks.
            if( (file.isFile() && file.getPath().endsWith(".txt") && file.getPath().contains("PN_")) || file.getPath().contains("PNC_")) {
                String Name_note = file.getName().replace(".txt","");
                // "PNC_" does not contain "PN_" (the fourth character differs), so each file
                // matches only one of these two branches.
                if (Name_note.contains("PN_")){
                    Name_note = Name_note.replace("PN_","");
                    TypeNote = "000";
                }
                if (Name_note.contains("PNC_")){
                    Name_note = Name_note.replace("PNC_","");
                    TypeNote = "111";
                }

                // Example: PNC_diary.txt of 96 bytes becomes "diary;96;<Date.toString of
                // lastModified>;111".
                noteList.add( Name_note + ";" + file.length() + ";" + new Date(file.lastModified()) + ";" + TypeNote);
            }
        }
        //Sum nuber notes
        counter_of_notes = "Notes: " + String.valueOf(noteList.size());
        // The counter string is refreshed on every scan, including scans that find nothing
        // ("Notes: 0").
        return noteList;
    }



///FILE

    public void callPermision(){

        //Overenie oprávnenia zápisu na externé úložisko, inak sa o neho požiada
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED)
        {
            // Already granted, so no request is made and import/export work at once.
            IS_WRITE_STORAGE_PERMISSION = true;
        }
        else{
            // The flag stays false until the user answers the system request.
            requestStoragePermission();
        }
    }

    ////---------------
    private void requestStoragePermission() {

        // True after an earlier denial; the dialog explains the need first and asks again only
        // when "ok" is pressed.
        if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
/// Dialóg, aký sa zobrazí keď žiadame oprávenenie
            new AlertDialog.Builder(this)
                    .setTitle("Permission needed")
                    .setMessage("This permission is required when working with notes, for example, storing, importing, and exporting notes.")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this
                                    , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if( requestCode == STORAGE_PERMISSION_CODE){
            // Only one permission is requested, so only the first result is checked; an empty
            // result (an interrupted request) counts as denied.
            if( grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IS_WRITE_STORAGE_PERMISSION = true;
                Toast.makeText(this, "Permission GRANTED", Toast.LENGTH_SHORT).show();
                } else {
                 Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
            }
        }
    }


    ///////////////IMPORT

    //import poznámok z adresára Download
    public boolean importFromDownload ()
    {
        // Counts only files that were copied and deleted without an exception; it is shown to the
        // user in dlgInfoImport.
        Integer import_counter = 0;
        // Relies on the cached flag, so an import right after a first launch fails until the
        // permission callback has set it.
        if (IS_WRITE_STORAGE_PERMISSION) {
            final String FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            File[] files = new File(FILE_PATH).listFiles();
            InputStream in ;
            OutputStream out ;
            // Only the top level of Download is scanned; the export subfolder's contents are not.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Same name filter as getNoteList, so every imported file shows up in the list
                // afterwards.
                if ((file.isFile() && file.getPath().endsWith(".txt") && file.getPath().contains("PN_")) || file.getPath().contains("PNC_")) {

                    // Keeps the original file name, so an imported note overwrites an internal
                    // note with the same name and type.
                    File destFile = new File(getFilesDir(), file.getName()); //kam budemme kopírovať

                    try {
                        in = new FileInputStream(file);
                        out = new FileOutputStream(destFile);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                        }
                        in.close();
                        out.flush();
                        out.close();
                        // The source is deleted only after the copy has closed, so a failed copy
                        // leaves the original in Download.
                        file.delete(); // bude sa mazat súbor po prenose..
                        import_counter++; // counter
                    }
                    catch (Exception ex)
                    {

                    }
                }
            }
            //call Refresh
            refreshListView();
            // The list is refreshed and the count reported even when nothing was imported.
            dlgInfoImport(import_counter);
        }
        else
        {
            //chybny  PERMISION
            Toast.makeText(this, "Import note. Permission DENIED",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    //mazání adresára na externej pamäti všetky súbory z download
    public boolean deleteFolderFromDownload () {
        //if is NO permision
        if (IS_WRITE_STORAGE_PERMISSION == false) {
            // Without the permission the folder is left alone and false is returned.
            return false;
        }
        else
        {
            // Deletes each entry of the export folder; File.delete fails without error on a
            // subfolder that is not empty.
            File dir = new File(FILE_PATH_DOWNLOAD_DIR);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }

            //mazať adresár, keď je prázdny
            File folder = new File(FILE_PATH_DOWNLOAD_DIR);
            // The folder itself is removed only if the deletions above left it empty.
            if (folder.exists()) {
                folder.delete();

            }
            return true;
        }
    }

//////<<<<<<<<<<<<<<<<<-------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

   ////////////////////--------BACK
    //tlačidlo Späť zobrazí dialóg ukončenia
    @Override
    public void onBackPressed() {
        //dialóg dlg exit section
        dlgExit_app();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Opens the editor without a NoteName extra, unlike the list tap that passes one.
            case R.id.new_note_0:
                //add new note
                Intent intentsec = new Intent(this, Note.class);
                startActivity(intentsec);
                Toast.makeText(this, "New note",Toast.LENGTH_LONG).show();
                return true;
            // The return value of the import is ignored; failure is already reported by a toast.
            case R.id.import_note:
                //import note from Download
                importFromDownload();
                return true;
            case R.id.setup:
                //setup
                startActivity(new Intent(this, Setup.class));
                return true;
            case R.id.about:
                //about
                startActivity(new Intent(this, About.class));
                return true;
            case R.id.exit_app:
                //Exit app
               dlgExit_app();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    ///////////////CRYPTING
    //////HERE WILL CRYPTING NOTE TO BASE64
    private boolean startEncrypt (String ANameNote){
        // Reads PN_<name>.txt line by line, encrypts the text with the settings password, writes
        // the Base64 result to PNC_<name>.txt and then deletes the plain file; it runs on the UI
        // thread and clears running_progress when done.
        String txtforEncrypt = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        String name_unEncrypted = "PN_" + ANameNote + ".txt"; //definujem názov unencrypted súboru
        try {

            in = openFileInput(name_unEncrypted);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" appended, so a file without a final newline gains one after
                // an encrypt/decrypt round trip.
                sb.append(line).append("\n");

            }
            txtforEncrypt = sb.toString();

        }
        catch (FileNotFoundException fileNotFound) {
            fileNotFound.printStackTrace();
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Falls back to "password" when none is set, while the login dialog falls back to an empty
        // string.
        String password = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_password_key", "password");
        //>>>>>>>>>>>>>>>    CRYPT
        try {
            //encript value
            outputString = encrypt(txtforEncrypt, password);

        } catch (Exception e) {
            // If the file could not be read, the text is still null and Data.getBytes() inside
            // encrypt throws, so nothing is written and the plain file stays in place.
            e.printStackTrace();
            running_progress = false;
            return false;
        }
        // An empty name becomes "noname" for the output file, while the input file used the empty
        // name as given.
        String name_Encrypted = "PNC_" +  (ANameNote.isEmpty() ? "noname" : ANameNote) + ".txt";
        try {
            //save file or write file to internal dir
            out = openFileOutput(name_Encrypted, MODE_PRIVATE);
            // The plain file is deleted only after the encrypted bytes were written without an
            // exception.
            byte[] cache = outputString.getBytes();
            out.write(cache);
            final String FILE_PATH = this.getFilesDir().toString() + "/" + name_unEncrypted;
            File file_delete = new File(FILE_PATH);
            if (file_delete.exists()) {
                file_delete.delete();
            }
        }
        catch (FileNotFoundException fileNotFound) {
            fileNotFound.printStackTrace();
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //end
        running_progress = false;
        // Returns true even if writing failed in the block above; only a cipher failure returns
        // false.
        return true;
    }

    /////////////DECRYPT-dekryptovane

    private boolean startDecrypt (String ANameNote){
        // Mirror of startEncrypt: reads PNC_<name>.txt, decrypts with the settings password,
        // writes PN_<name>.txt and deletes the encrypted file.
        String txtforDecrypt = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        String name_Encrypted = "PNC_" + ANameNote + ".txt";
        try {
            in = openFileInput(name_Encrypted);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            txtforDecrypt = sb.toString();
        } catch (FileNotFoundException fileNotFound) {
            fileNotFound.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        /// vytiahnutie z nastavení
        String password = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_password_key", "password");
        // The file is rejoined line by line with "\n", so the line breaks that Base64.DEFAULT
        // inserted on encryption are put back before decoding.
        try {
            //decrypt value =>>>>>>>
            outputString = decrypt(txtforDecrypt, password);

        } catch (Exception e) {
            //No correct pass
            Toast.makeText(MainActivity.this, "Wrong password.",Toast.LENGTH_SHORT).show();
            // Any exception here is reported as a wrong password; the flag tells the progress
            // thread to stop, and the encrypted file stays untouched.
            wrong_password = true;
            running_progress = false;
            return false;
        }
        // Same "noname" fallback as startEncrypt, so the two methods agree on file names.
        String name_unEncrypted = "PN_" +  (ANameNote.isEmpty() ? "noname" : ANameNote) + ".txt";
        try {
            out = openFileOutput(name_unEncrypted, MODE_PRIVATE);
            byte[] cache = outputString.getBytes();
            out.write(cache);

            // The encrypted file is removed only after the plain text was written.
            final String FILE_PATH = this.getFilesDir().toString() + "/" + name_Encrypted;
            File file_delete = new File(FILE_PATH);
            if (file_delete.exists()) {
                file_delete.delete();
            }
        } catch (FileNotFoundException fileNotFound) {
            fileNotFound.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        running_progress = false;
        return true;
    }

    ///////re-Build for Crypting
    private String decrypt (String Data, String password) throws Exception {
        // Reverses encrypt: Base64-decodes the stored text, decrypts it with the key hashed from
        // the password and builds a String with the platform default charset.
        javax.crypto.spec.SecretKeySpec key = generateKey(password);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(AES);
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
        // A password that differs from the one used at encryption gives another key, and doFinal
        // then usually throws, which startDecrypt treats as a wrong password.
        byte[] encryptedByteValue = android.util.Base64.decode(Data, android.util.Base64.DEFAULT);
        byte[] decValue = cipher.doFinal(encryptedByteValue);

        return new String(decValue);
    }

    private String encrypt (String Data, String password) throws Exception {
        // Encrypts the text with the key from generateKey and returns it Base64-encoded, so the
        // result can be stored and sent as plain text.
        javax.crypto.spec.SecretKeySpec key = generateKey(password);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(AES);
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
        // Uses the platform default charset, matching new String(decValue) in decrypt.
        byte[] decValue = Data.getBytes();
        byte[] encryptedByteValue = cipher.doFinal(decValue);

        // Base64.DEFAULT wraps long output into lines, which is why the readers above work line by
        // line.
        return android.util.Base64.encodeToString(encryptedByteValue, android.util.Base64.DEFAULT);
    }

    private javax.crypto.spec.SecretKeySpec generateKey (String APassword) throws Exception {
        // Derives the AES key as the SHA-256 hash of the UTF-8 password, so any password, even an
        // empty one, yields a 32-byte key.
        final java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
        byte[] bytes = APassword.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        // A 32-byte key selects AES-256; the same password always gives the same key, so a note
        // can only be decrypted with the password it was encrypted with.
        return new javax.crypto.spec.SecretKeySpec(key, "AES"); //Nastavim zaheslovanie zadaním parametra spolu s klúčom
    }


    //info
    private void dlgInfoImport(Integer AImport_counter){
        // Reports how many files importFromDownload copied; the dialog is not cancelable, so OK is
        // the only way to close it.
        AlertDialog.Builder dlgHelpBuilder = new AlertDialog.Builder(this);
        //<<<<<<  Nastavenie Texov  >>>>>>>>>
        dlgHelpBuilder.setTitle("INFO");
        dlgHelpBuilder.setIcon(R.drawable.ic_get_app_black_48dp);
        String strINFO = "Import note from directory DOWNLOAD - count " + AImport_counter;
        dlgHelpBuilder.setMessage(strINFO);
        //Ovladaci btn
        dlgHelpBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlgHelpBuilder.setCancelable(false);//Nebude zatvarad dlg pri kliknuti mimo dialógu
        dlgHelpBuilder.create().show();

    }

    /**
     * Shared between the UI thread and the progress threads: dlgProgress/dlgProgressDeCrypt set it
     * to true, and startEncrypt/startDecrypt set it to false when they finish.
     */
    private  boolean running_progress;
    ///////////<<<<<<<<<<<<<<<<<<<<<<<<<
    //Call dialog with encrypt notes or Delete..................
    public void dlgCrypting(final String AName){
        // Offered on a long tap of a plain note: encrypt, cancel or go on to the delete
        // confirmation.
        AlertDialog.Builder dlgHelpBuilder = new AlertDialog.Builder(this);
        dlgHelpBuilder.setTitle("TASK");
        dlgHelpBuilder.setIcon(R.drawable.ic_lock_black_48dp);
        String strINFO = "Do you want to CRYPT the NOTE: " + AName + " ?";
        dlgHelpBuilder.setMessage(strINFO);
        //Ovladaci btn
        dlgHelpBuilder.setPositiveButton("CRYPT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog must be started before startEncrypt, because it sets
                // running_progress to true and startEncrypt sets it back to false at the end.
                dlgProgress(AName);//progress BAR
                startEncrypt(AName);
                //Call Refresh
                refreshListView();
            }
        });

        dlgHelpBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Add the neutral button1
        dlgHelpBuilder.setNeutralButton("DELETE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                //Call delete note
                dlgDelete(AName);
            }
        });
        //vypnem rušenie dlg na Android mobile
        dlgHelpBuilder.setCancelable(false);
        dlgHelpBuilder.create().show();
    }

    ///////////PROGRESS BAR
    //dialog se zobrazi nekolik senundo a provadi akci
    public void dlgProgress(final String AName){
        // Shows a progress bar driven by a worker thread: it advances one step every 50 ms while
        // running_progress is true, then fills the rest at 5 ms per step.
        running_progress = true;
        //Progress Dialog
        final ProgressDialog prgDlg;
        prgDlg = new ProgressDialog(this);
        //Nastavim parametre dlg
        prgDlg.setTitle("PROCESS");
        prgDlg.setMessage("Crypting: " + AName + " ... please wait");
        prgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        prgDlg.setCancelable(false); //nezmizne hned
        prgDlg.setProgress(0);
        prgDlg.setMax(100);//to 100%
        //pustim thred
        //simulace
        Thread thread = new Thread(new Runnable(){
            // Example: if the flag is already false at the first check, the first loop stops at
            // count 1 and the second runs about 100 steps of 5 ms, roughly half a second in total.
            public void run() {
                int count = 0;
                // With the flag held true the first loop runs 101 steps of 50 ms, about five
                // seconds, and leaves nothing for the second loop.
                while (count <= 100){
                    //Loading stupňa progresu
                    try {
                        prgDlg.setProgress(count);
                        count++;
                        Thread.sleep(50); //čaká 50 mili sekund
                        // The flag is read only after each sleep, so the bar always advances at
                        // least one step.
                        if(running_progress){
                            continue; //budem pokracuje ď
                        }else{

                            break; //ukončí slučku
                        }
                    }catch(Exception e){
                    }
                }
                //Doplnim do plna zvysnych 100%<<<<<<
                while (count <= 100){
                    //Loading stupňa progresu
                    try {
                        prgDlg.setProgress(count);
                        count++;
                        Thread.sleep(5); //čaká 5 mili sekund

                        }catch(Exception e){
                    }
                }
                //Urcite po case zmizne:)()
                prgDlg.dismiss();
                // Toasts need the UI thread, so the message is posted there after the bar
                // finishes.
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                                Toast.makeText(MainActivity.this, "Protect completed", Toast.LENGTH_SHORT).show();
                    }

                });
            }

        });
        thread.start();//to run
        prgDlg.show(); //to show pgr dlg
    }

    //dlg for decrypt note setup
    public void dlgDeCrypting(final String AName){
        // Offered on a long tap of an encrypted note: decrypt, cancel or go on to the delete
        // confirmation.
        AlertDialog.Builder dlgHelpBuilder = new AlertDialog.Builder(this);
        //<<<<<<  Nastavenie Texov  >>>>>>>>>
        dlgHelpBuilder.setTitle("TASK");
        dlgHelpBuilder.setIcon(R.drawable.ic_lock_open_black_48dp);
        String strINFO = "What do you want with NOTE: " + AName + " ?";
        dlgHelpBuilder.setMessage(strINFO);
        //Ovladaci btn
        dlgHelpBuilder.setPositiveButton("DeCRYPT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //Call UNCRYPTING
                dlgProgressDeCrypt(AName);//progesss BAR
                // Called after dlgProgressDeCrypt so the flags it resets are in place before
                // startDecrypt can set wrong_password.
                startDecrypt(AName);

                //Call Refresh
                refreshListView();
            }
        });
        dlgHelpBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Add the neutral button1
        dlgHelpBuilder.setNeutralButton("DELETE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                //Call delete note
                dlgDelete(AName);
            }
        });

        dlgHelpBuilder.setCancelable(false);//Nebude zatvarad dlg pri kliknuti mimo dialógu
        dlgHelpBuilder.create().show();
    }

    ///////////PROGRESS BAR
    //dialog se zobrazi nekolik senundo a provadi akci
    public void dlgProgressDeCrypt(final String AName){
        // Same progress scheme as dlgProgress, but the wrong_password flag also stops the bar.
        running_progress = true; //príznak behu pre vlákno progresu
        // Clears a failure left from a previous attempt so it cannot end this run at once.
        wrong_password = false;
        //Progress Dialog
        final ProgressDialog prgDlg;
        prgDlg = new ProgressDialog(this);
        //Nastavim parametre dlg
        prgDlg.setTitle("PROCESS");
        prgDlg.setMessage("DeCrypting: " + AName + " ... please wait");
        prgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //ked progres dosiahne max tak je hotovo
        prgDlg.setCancelable(false); //nezmizne hned
        prgDlg.setProgress(0);
        prgDlg.setMax(100);//to 100%
        //pustim thred
        Thread thread = new Thread(new Runnable(){
            public void run() {
                int count = 0;
                while (count <= 100){
                    //Loading stupňa progresu
                    try {
                        prgDlg.setProgress(count);
                        count++;
                        Thread.sleep(50); //čaká 50 mili sekund
                        // Single & evaluates both sides, which gives the same result here because
                        // both are plain booleans.
                        if(running_progress & !wrong_password){//on wrong_password progress zastane
                            continue; //budem pokracuje ď
                        }else{
                            break; //ukončí slučku
                        }

                    }catch(Exception e){
                    }
                }
                //Doplnim do plna zvysnych 100%, pri chybnom hesle sa nedopĺňa
                while (count <= 100 && !wrong_password){
                    //Loading stupňa progresu
                    try {
                        prgDlg.setProgress(count);
                        count++;
                        Thread.sleep(5); //čaká 5 mili sekund
                    }catch(Exception e){
                    }
                }
                //Urcite po case zmizne:)()
                prgDlg.dismiss();
                // The success toast is shown only if decryption did not fail; the failure toast
                // comes from startDecrypt itself.
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // A wrong password stops the bar where it is and closes it without filling
                        // it up.
                        if (wrong_password == false)
                        {
                            Toast.makeText(MainActivity.this, "DeCrypting completed", Toast.LENGTH_SHORT).show();

                        }
                    }

                });
            }

        });
        thread.start();//to run
        prgDlg.show(); //to show pgr dlg
    }

    //dlg for SEND(export)  and UNCRYPT note
    public void dlgExportOrDecrypt(final String AName){

        // Offered on a short tap of an encrypted note: send it by mail, decrypt it or cancel.
        AlertDialog.Builder dlgHelpBuilder = new AlertDialog.Builder(this);
        dlgHelpBuilder.setTitle("TASK");
        dlgHelpBuilder.setIcon(R.drawable.ic_live_help_black_48dp);
        String strINFO = "What do you want with NOTE: " + AName + " ?";
        dlgHelpBuilder.setMessage(strINFO);
        //Ovladaci btn
        dlgHelpBuilder.setNeutralButton("SEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //ok
                dialog.dismiss();
                //export and send
                export(AName);
            }
        });
        // Same progress-then-decrypt order as in dlgDeCrypting.
        dlgHelpBuilder.setPositiveButton("DeCRYPT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //ok
                dialog.dismiss();
                //call UNCRYPTING
                dlgProgressDeCrypt(AName);//progresss BAR
                startDecrypt(AName);

                //Call Refresh
                refreshListView();
            }
        });
        dlgHelpBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //close dlg window
                dialog.dismiss();
            }
        });
        dlgHelpBuilder.setCancelable(false);
        dlgHelpBuilder.create().show();
    }

    //////////EXPORT && SEND in attachment
    /////export the note from storage to attachment :-)
    public boolean export (String ANameNote)
    {
        // An empty recipient is used when none is set, and the user then picks one in the mail
        // app.
        final String email = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_email_key","");
        final String name_Encrypted_file;
        // The permission is checked live here, not through IS_WRITE_STORAGE_PERMISSION.
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) //allow acces sending note
        {
            //Chcem mať už šifrovaný
                name_Encrypted_file = "PNC_" + ANameNote + ".txt";

        }
        else
        {
            //Toast chybny  PERMISION
            Toast.makeText(this, "Export note. Permission DENIED",Toast.LENGTH_LONG).show();
            return false;
        }
        // Only the encrypted PNC_ file is passed on, so plain notes cannot be sent this way.
        sendMail( email, "Subject file of app Protect Note","Protect note", name_Encrypted_file);
        return true;
    }

    //skopíruje poznámku do Download a pošle ju ako prílohu e-mailu
    public void sendMail (String recipient, String subject, String message, String view_name_file){

        // Copies the internal file into the export folder and attaches that copy to an ACTION_SEND
        // intent; any failure ends in a toast instead of an exception.
        try {
            // vytvorenie direktory v Download
            File newDir = new File(FILE_PATH_DOWNLOAD_DIR);
            // mkdir creates only the last folder level; the Download directory itself must already
            // exist.
            if (!newDir.exists()) {
                newDir.mkdir();
            }
            //FILE_PATH_DOWNLOAD_DIR = directory, view_name_file = name file: example: PM_tree.txt etc
            File filelocation = new File(newDir, view_name_file);
            //copy to Download
            try {
                InputStream in ;
                OutputStream out ;
                in = openFileInput(view_name_file);
                out = new FileOutputStream(filelocation);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                in.close();
                out.flush();
                out.close();
            }
            catch (Exception ex)
            {
                // A failed copy stops here, so no mail is started with a missing or partial
                // attachment.
                Toast.makeText(MainActivity.this, "Request failed try again: " + ex.toString(), Toast.LENGTH_LONG).show();
                return;
            }

          //preparing sendMail------
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL expects an array, even for a single recipient.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{recipient});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            //pridam attach
            Uri fileUri = FileProvider.getUriForFile(this,
                    "com.garravia.protectnotepro.provider",
                    filelocation);
            // The copy is shared through a FileProvider content URI under the app's authority, and
            // its provider paths must include the export folder.
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

            //start MAIL
            startActivity(Intent.createChooser(emailIntent, "Sending email..."));
        } catch (Throwable e) {
            Toast.makeText(MainActivity.this, "Request failed try again: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }




    //DELETE NOTE
    ///DIALOG FOR DELETE NOTE
    public void dlgDelete(final String AName){
        // Confirmation step before delete; on DELETE it removes the note and rescans the list.
        AlertDialog.Builder dlgHelpBuilder = new AlertDialog.Builder(this);
        //<<<<<<  Nastavenie Texov  >>>>>>>>>
        dlgHelpBuilder.setTitle("TASK");
        dlgHelpBuilder.setIcon(R.drawable.ic_delete_black_48dp);
        String strINFO = "Do you want to DELETE the NOTE: " + AName + " ?";
        dlgHelpBuilder.setMessage(strINFO);
        //Ovladaci btn
        dlgHelpBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is refreshed right after delete, so the removed row disappears at once.
                dialog.dismiss();
                //Call Delete
                delete(AName);
                //Call Refresh
                refreshListView();
            }
        });
        dlgHelpBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlgHelpBuilder.setCancelable(false);//Nebude zatvarad dlg pri kliknuti mimo dialógu
        dlgHelpBuilder.create().show();
    }

    //Delete note
    public boolean delete (String ANameNote)
    {
        // Builds both possible file names because the caller passes only the bare note name.
        String name_unEncrypted = "PN_" +  ANameNote + ".txt";
        final String FILE_PATH_unEncrypted = this.getFilesDir().toString() + "/" + name_unEncrypted;
        //encrypt name file
        String name_Encrypted = "PNC_" + ANameNote + ".txt";
        final String FILE_PATH_Encrypted = this.getFilesDir().toString() + "/" + name_Encrypted;
        File file_saved = new File(FILE_PATH_unEncrypted);
        // The plain file takes priority: if both PN_ and PNC_ versions exist, only the plain one
        // is deleted.
        if (file_saved.exists())
        {
            //found
            file_saved.delete();
        }
        else
        {
            // Only when no plain file exists does it fall back to the encrypted one, and if
            // neither exists it shows a toast with the plain path.
            File file_encrypted = new File(FILE_PATH_Encrypted);
            if(file_encrypted.exists())
            {
                file_encrypted.delete();
            }
            else
            {
                Toast.makeText(MainActivity.this, "File not found : " + file_saved.getPath(),Toast.LENGTH_LONG).show();
            }
        }
        // Returns true in every case, including when no file was found.
        return true;
    }

    ///DIALOG FOR EXIT APP
    public void dlgExit_app(){
        // Exit confirmation used by both Back and the menu.
        AlertDialog.Builder dlgHelpBuilder = new AlertDialog.Builder(this);
        //<<<<<<  Nastavenie Texov  >>>>>>>>>
        dlgHelpBuilder.setTitle("TASK");
        dlgHelpBuilder.setIcon(R.drawable.ic_exit_to_app_black_48dp);
        dlgHelpBuilder.setMessage("Exit application ?");
        //Ovladaci btn
        dlgHelpBuilder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Stores the "yes" flag that onCreate checks, which turns the login dialog on for
                // later launches.
                SharedPreferences sharedPref = getSharedPreferences(
                        getString(R.string.my_first_time_string), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref  .edit();
                editor.putString(getString(R.string.my_first_time_string), "yes" );
                // commit writes synchronously, so the flag is saved before finish runs.
                editor.commit(); //flag save it
                //close app
                finish();
            }
        });
        dlgHelpBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlgHelpBuilder.setCancelable(false);//Nebude zatvarad dlg pri kliknuti mimo dialógu
        dlgHelpBuilder.create().show();

    }

}
