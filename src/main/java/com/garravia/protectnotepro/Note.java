package com.garravia.protectnotepro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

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
import java.util.Collections;
import java.util.List;

/**
 * Edits one note kept as an app-private file named PN_<name>.txt; the name field holds <name>
 * without prefix or extension.
 */
public class Note extends AppCompatActivity {
    // the main textbox
    EditText myNoteEditor;

    //title of the current note
    EditText myActualNoteName;

    // variable del contador de palabras
    String counter_of_words;

    private Tracker mTracker;

    //variables para leer y escribir en local
    String FILE_PATH_DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/GarraVia/").getPath();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setear xml
        setContentView(R.layout.note);

        // Find the toolbar viewsearcher
        final Toolbar myToolbarNote = findViewById(R.id.my_toolbar_note);

        //Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(myToolbarNote);

        // para arreglar lo del toolbar
        ActionBar actionBar = getSupportActionBar();

        // para que muestre el boton de volver
        actionBar.setDisplayHomeAsUpEnabled(true);

        // GET actual font size
        SharedPreferences sharedPrefInitial = PreferenceManager.getDefaultSharedPreferences(this);
        // The font size preference is stored as a string, default "14"; Float.valueOf throws
        // NumberFormatException on a non-numeric value.
        String themeFontSize = sharedPrefInitial.getString(getString(R.string.pref_font_size_key), "14");

        // Note editor EditText
        myNoteEditor = findViewById(R.id.mltxtNoteEditor);
        // setTextSize(float) takes scaled pixels (sp), so "14" means 14sp.
        myNoteEditor.setTextSize(Float.valueOf(themeFontSize));

        // Actual note name EditText
        myActualNoteName = findViewById(R.id.edNoteName);

        // Captamos información del Intent Explicito del Main.
        Bundle bundle = this.getIntent().getExtras();
        // Without extras both fields stay empty, and the next save writes PN_noname.txt.
        if (bundle != null) {
            // Carga del nombre de la nota en el EditText al crearlo.
            myActualNoteName.setText(bundle.getString("NoteName"));

            // load actual note from file
            load(myActualNoteName.getText().toString());
        }

        // Same first-time flag and value as About and Setup.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.my_first_time_string), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.my_first_time_string), "nie");
        editor.commit();

        // inicializo el contador de palabras
        counter_of_words = "";
        // declaro los saltos de linea y del \s(whitespace)
        String[] first_words = myNoteEditor.getText().toString().trim().replaceAll("\n", " ").split("\\s+");
        counter_of_words = "Words: " + String.valueOf(first_words[0].isEmpty() ? 0 : first_words.length);
        // seteo el valor
        myToolbarNote.setSubtitle(counter_of_words);

        // -------------------------- contar palabras
        // contar la cantidad de palabras en EditText myNoteEditor
        myNoteEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Recounts the whole text on every edit. Example: "buy milk today" trims, splits on
            // whitespace, gives 3, shown as "Words: 3".
            @Override
            public void afterTextChanged(Editable s) {
                // reseteo el contador
                counter_of_words = "";
                // contador de palabras
                String[] words = myNoteEditor.getText().toString()
                        .trim()
                        .replaceAll("\n", " ") //line break to space
                        .split("\\s+");
                // listo el actual valor; an empty text splits into one empty word
                int wordCount = words[0].isEmpty() ? 0 : words.length;
                counter_of_words = "Words: " + String.valueOf(wordCount);
                // seteo el valor
                myToolbarNote.setSubtitle(counter_of_words);
            }
        });
    }

    protected void myBackToHome() {
        Intent homeIntent = new Intent(Note.this, MainActivity.class);
        homeIntent.putExtra("FirstTime", "NO");
        startActivity(homeIntent);
        Toast.makeText(this, "onPause", Toast.LENGTH_LONG).show();
    }

    /**
     * Saves on every pause (leaving the screen, rotation, switching apps) under whatever name the
     * field holds at that moment.
     */
    @Override
    protected void onPause() {
        super.onPause();
        save(myActualNoteName.getText().toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //-------------------------NEW NOTE------------------
    public void myCleaner() {
        // Only the on-screen fields are cleared; no file is removed. The next save or pause writes
        // under noname.
        myActualNoteName.getText().clear();
        myNoteEditor.getText().clear();
    }




    //-------------------------NEXT------------------
    public void next() {
        // first save actual
        save(myActualNoteName.getText().toString());
        // then load next note
        load_note_direct("next");
    }

    //-------------------------PREVIOUS------------------
    public void previous() {
        // first save actual
        save(myActualNoteName.getText().toString());
        // then load previous note
        load_note_direct("previous");
    }

    //------------------LOAD A NEXT OR PREVIOUS NOTE
    public void load_note_direct(String directionOfFind) {
        String FILES_DIR = getFilesDir().toString();
        // Directorio común a mi app.
        File pathLocal = new File(FILES_DIR);

        // Lists the same directory that openFileOutput and openFileInput use.
        File[] files = pathLocal.listFiles();

        List<String> filesTXTInDir = new ArrayList<String>();

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Keeps regular files whose path ends in .txt and contains PN_. The stored name has
            // those parts stripped, e.g. "PN_shopping.txt" becomes "shopping".
            if (file.isFile() &&
                    file.getPath().endsWith(".txt") &&
                    file.getPath().contains("PN_")) {
                filesTXTInDir.add(file.getName().replace("PN_", "").replace(".txt", ""));
            }
        }
        // sort list
        Collections.sort(filesTXTInDir);

        // contador local
        int count = filesTXTInDir.size();

        // The list is in ascending String order, which is case-sensitive ("B" before "a").
        // Navigation wraps around at both ends.
        if (count > 0) {
            int i = 0;

            // If the current name is not in the list and there are two or more notes, the loop
            // finds no match and nothing is loaded.
            for (i = 0; i < count; i++) {

                // With a single note it is loaded whatever the direction or current name.
                if (count == 1) {
                    // load note from file
                    load(filesTXTInDir.get(i));
                    return;
                } else if (count == 2 && filesTXTInDir.get(i).equals(myActualNoteName.getText().toString())) {
                    // With exactly two notes both directions switch to the other one.
                    if (i == 0) {
                        // load note from file
                        load(filesTXTInDir.get(i + 1));
                        return;
                    }
                    if (i == 1) {
                        // load note from file
                        load(filesTXTInDir.get(i - 1));
                        return;
                    }
                } else if (count > 2 && filesTXTInDir.get(i).equals(myActualNoteName.getText().toString())) {
                    /*
                    encontrando en caso de primero
                     */
                    if (i == 0) {
                        // Example with [a, b, c]: previous from a loads c, next from c loads a,
                        // next from b loads c.
                        if (directionOfFind.equals("next")) {
                            // load note from file
                            load(filesTXTInDir.get(i + 1));
                            return;
                        } else if (directionOfFind.equals("previous")) {
                            // load note from file
                            load(filesTXTInDir.get(count - 1));
                            return;
                        }

                    }
                    /*
                    encontrando en el caso de ultimo
                     */
                    if (i == count - 1) {
                        if (directionOfFind.equals("next")) {
                            // load note from file
                            load(filesTXTInDir.get(0));
                            return;
                        } else if (directionOfFind.equals("previous")) {
                            // load note from file
                            load(filesTXTInDir.get(i - 1));
                            return;
                        }
                    }
                    /*
                    encontrando en el caso de medio
                     */
                    if (i > 0 && i < count - 1) {
                        if (directionOfFind.equals("next")) {
                            // load note from file
                            load(filesTXTInDir.get(i + 1));
                            return;
                        } else if (directionOfFind.equals("previous")) {
                            // load note from file
                            load(filesTXTInDir.get(i - 1));
                            return;
                        }
                    }
                }

            } // end of for
        } // end of if of counter
    }



    //////////////////////ALL ABOUT MANAGE NOTES OPERATIONS


    /*******************************SAVE***************************************************/
    public boolean save(String noteName) {

        // obtenemos string del edittext box y title
        String data = myNoteEditor.getText().toString();

        // Ruta relativa dentro de nuestro directorio de ficheros de la app.
        String prefix = "PN_";
        String noNameTitle = "noname";
        String file_Extension = ".txt";

        if (noteName.isEmpty() || noteName.equals(prefix) || noteName.equals("PNC_")) {
            noteName = noNameTitle;
        }
        noteName = prefix + noteName + file_Extension;

        //MODE_PRIVATE: El fichero sólo puede ser accedido por la aplicación que lo crea
        FileOutputStream outputStream = null;
        try {
            //Creando flujos de entrada o salida y cadenas de texto
            outputStream = openFileOutput(noteName, Context.MODE_PRIVATE); //crea el archivo o si existe lo abre
            // getBytes uses the platform default charset. load reads it back with
            // InputStreamReader's default charset, so both sides match on the same device.
            outputStream.write(data.getBytes()); // escribe o guarda el texto en el EditText myNoteEditor
            return true;

        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        // Reached only after a caught exception.
        return false;
    }


    /*******************************LOAD***************************************************/

    public boolean load(String noteName) {
        // Ruta relativa dentro de nuestro directorio de ficheros de la app.
        String prefix = "PN_";
        String file_Extension = ".txt";
        String fileName = prefix + noteName + file_Extension;

        FileInputStream inputStream = null;
        InputStreamReader streamReader;
        BufferedReader bufferedReader;
        StringBuilder stringBuilder = new StringBuilder();
        String line;

        try {
            //Creando flujos de entrada o salida y cadenas de texto
            inputStream = openFileInput(fileName);
            streamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(streamReader);
            // readLine strips line terminators and each line gets "\n" back. Example: "a\nb" loads
            // as "a\nb\n", and "\r\n" comes back as "\n".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n"); //vamos agregando todos los valores leidos a linea
            }
            // setText fires the TextWatcher, so the word count in the subtitle refreshes.
            myNoteEditor.setText(stringBuilder.toString()); //agregamos a edittext el texto leído o el contenido del archivo.
            // If opening or reading fails, this line and the one above are skipped and both fields
            // keep their previous contents.
            myActualNoteName.setText(noteName); //mostramos el nombre de la nota
            return true;
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
        }
        return true;
    }



    /*******************************DELETE***************************************************/
    //mostrar dialogo en pantalla
    public void dlgDelete(final String noteName) {
        // creamos cuadro de dialogo
        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle("TASK").
                setIcon(R.drawable.ic_delete_black_48dp).
                setMessage("Do you want to DELETE the NOTE: " + noteName + " ?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    // Deletion runs only after an explicit DELETE press. The dialog is not
                    // cancelable, so tapping outside does not close it.
                    public void onClick(DialogInterface di, int id) {
                        di.dismiss(); // en esta variable accedemos a la propn_escuchar boton
                        // llamo al metodo
                        delete(noteName);
                    }
                }).
                setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        di.dismiss(); // en esta variable accedemos a la propn_escuchar boton
                    }
                })
                .setCancelable(false) // Si hacemos click fuera no se cierra el dialogo
                .create(); // crea cuadro de dialogo
        confirm.show();
    }


    public boolean delete(String oldName) {
        String prefix = "PN_";
        String file_Extension = ".txt";
        // Builds the same PN_<name>.txt path under getFilesDir that save writes to.
        oldName = prefix + oldName + file_Extension;
        String filesDir = getFilesDir().toString();
        String path = filesDir + "/" + oldName;

        File file = new File(path);
        //compruebo directorio con exist (comprobación cod bool)
        if (file.exists()) {
            // abrir siguiente nota
            load_note_direct("next");
            // luego borrar nota
            file.delete();
            // The only note loads itself again: clear it, so the next pause does not save it back.
            if (oldName.equals(prefix + myActualNoteName.getText().toString() + file_Extension)) {
                myCleaner();
            }
        } else {
            //si no hay mensaje
            Toast.makeText(this, "File not found : " + file.getPath(), Toast.LENGTH_LONG).show();
        }
        return true;
    }


    //////////////////////TERMINA MANAGE NOTES OPERATIONS

    /*******************************RENAME***************************************************/

    public boolean rename(String oldName) {
        String prefix = "PN_";
        String file_Extension = ".txt";
        oldName = prefix + oldName + file_Extension;
        String filesDir = getFilesDir().toString();
        String path = filesDir + "/" + oldName;

        File file = new File(path);

        //compruebo directorio con exist (comprobación cod bool)
        if (file.exists()) {
            // borrar nota vieja
            file.delete();
        } else {
            //si no hay mensaje
            Toast.makeText(this, "File not found : " + file.getPath(), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /*******************************EXPORT TO EMAIL***************************************************/

    public boolean export(String oldName) {
        // para obtener valores del Setup
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to an empty string, which is then passed as the only recipient.
        String mailResTxt = sharedPref.getString("pref_email_key", "");

        // check permissions
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // permission granted


            // para este caso lo que hago es hacer save del nombre seleccionado
            save(oldName);
            // ruta relativa por las dudas
            String prefix = "PN_";
            String file_Extension = ".txt";
            // save wrote these names as noname
            if (oldName.isEmpty() || oldName.equals(prefix) || oldName.equals("PNC_")) {
                oldName = "noname";
            }
            oldName = prefix + oldName + file_Extension;

            sendMail(mailResTxt, "Subject file of app Protect Note", "Protect note", oldName);
            return true;
        } else {
            // no permission granted
            Toast.makeText(this, "Export note. Permission DENIED", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Copies the private note into Downloads/GarraVia and shares it through FileProvider. The
     * authority string must equal the provider authority declared in the manifest.
     */
    public void sendMail(String mail, String subject, String body, String fileName) {
        try {
            File pathOfDownloadDirectory = new File(FILE_PATH_DOWNLOAD_DIR);
            // compruebo path de directorio
            if (!pathOfDownloadDirectory.exists()) {
                // mkdir creates only the last folder level, so Downloads itself must already
                // exist.
                pathOfDownloadDirectory.mkdir();
            }
            File file = new File(pathOfDownloadDirectory, fileName);

            try {
                //copy content of FILE TO EXPORT
                InputStream input = openFileInput(fileName);
                // FileOutputStream replaces any earlier copy with the same name.
                OutputStream out = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which the > 0 test also stops on.
                while ((read = input.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                input.close();

                // write the output file (You have now copied the file)
                out.flush();
                out.close();
            } catch (Exception e) {
                Toast.makeText(this, "Request failed try again: " + e.toString(), Toast.LENGTH_LONG).show();
                return;
            }
            //envio de correo
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mail});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.garravia.protectnotepro.provider", file));
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(emailIntent, "Sending email..."));

        } catch (final Throwable t) {
            Toast.makeText(this, "Request failed try again: " + t.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }



    /*******************************EXPORT TO LOCAL FOLDER***************************************************/
    public boolean saveToDownloads(String noteName) throws IOException {
        // declare the path of the file to be saved
        // obtenemos string del edittext box
        String data = myNoteEditor.getText().toString();

        // Ruta relativa dentro de nuestro directorio de ficheros de la app.
        String noNameTitle = "noname";
        // Only an empty name maps to noname here.
        if (noteName.isEmpty()) {
            noteName = noNameTitle;
        }
        String prefix = "PN_";
        String file_Extension = ".txt";
        noteName = prefix + noteName + file_Extension;

        // Writes straight into the Downloads root, not the GarraVia subfolder used by sendMail.
        File pathOfDownloadDirectory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath());

        File file = new File(pathOfDownloadDirectory, noteName);
        try {
            //copy content of FILE TO EXPORT
            InputStream input = openFileInput(noteName);
            OutputStream out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            input.close();

            // write the output file (You have now copied the file)
            out.flush();
            out.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // Clears without saving first. The old file keeps its last saved text.
            case R.id.new_note:
                // Clean data of screen and set empty text to hint
                myCleaner();
                return true;

            case R.id.save_note:
                // save with actual name
                // Shown only when save succeeds.
                if (save(myActualNoteName.getText().toString())) {
                    Toast.makeText(this, "Saved note!", Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.next_note:
                next();
                return true;

            case R.id.previous_note:
                previous();
                return true;

            case R.id.rename_note:
                // Requerimos el cursor en el campo EditText cuando active el ActionOnBar icon llamando a la función rename(nombre_actual, nombre_nuevo)
                myActualNoteName.requestFocus();
                myActualNoteName.selectAll();

                rename(myActualNoteName.getText().toString());

                return true;

            case R.id.delete_note:

                dlgDelete(myActualNoteName.getText().toString());

                return true;

            case R.id.export_note:
                export(myActualNoteName.getText().toString());
                Toast.makeText(this, "Export note", Toast.LENGTH_LONG).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
