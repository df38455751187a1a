/*
 * Shows and edits the signed-in user's profile: name, gender, age and avatar picture. On creation
 * it reads the token and key from the "login" preferences and, when a token exists, fetches the
 * profile through the RxJava client and fills the views. Taps on the four frames go through
 * onClick: name and age open a text dialog, gender opens a two-item list, and the picture frame
 * checks camera and storage permissions before offering a picker. Each edit sets its view at once
 * and then sends a signed update request, whose outcome is reported by toast. Picked or captured
 * images come back through onActivityResult, where Glide draws them cropped to a circle.
 */
package com.example.alexa.ole.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.user.User;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MyDataActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The four frames are the tap targets; onClick tells them apart by view id, so each must have
     * this activity set as its listener in onCreate.
     */
    private FrameLayout flIcon, flName, flGenre, flAge;
    private ImageView icon;
    private TextView name, genre, age;
    private SharedPreferences prefs;
    /**
     * Root layout of the screen, used only as the anchor view for the permission snackbar.
     */
    private View mLayout;
    /**
     * Absolute path of the last file made by creaArchivoImagen; onActivityResult reads it back to
     * scan and show a captured photo, so it must be set before the camera intent starts.
     */
    private String fotoPathTemp = "";
    /**
     * Both are read from the "login" preferences in onCreate; when no token is stored, key is
     * never read and both stay null, yet the edit dialogs still pass them to the signing helpers
     * and update calls.
     */
    private String token,key;
    /**
     * Holds only the subscription made by getInfo, so onDestroy cancels only that request; the
     * update requests are not stored here.
     */
    private Disposable disposable;

    private static final String TAG = "MyDataActivity";

    /**
     * Values for creaArchivoImagen's memoria argument: MEMORIA_SD selects a folder on the second
     * external files volume, MEMORIA_INTERNA the app's own pictures folder.
     */
    private static final int MEMORIA_INTERNA = 2;
    private static final int MEMORIA_SD = 1;

    //Permisos
    private static final int PERMISSION_REQUEST_CODE = 12345;
    /**
     * Aliases of the two runtime permissions the picture option needs; both are checked together
     * and requested together in this order.
     */
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);

        mLayout = findViewById(R.id.constraint_mydata);

        flIcon = findViewById(R.id.fl_icon);
        flIcon.setOnClickListener(this);

        flName = findViewById(R.id.fl_name);
        flName.setOnClickListener(this);

        flGenre = findViewById(R.id.fl_genre);
        flGenre.setOnClickListener(this);

        flAge = findViewById(R.id.fl_age);
        flAge.setOnClickListener(this);


        //Toolbar
        Toolbar mToolbar = findViewById(R.id.toolbarData);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above; the up arrow is shown and the title cleared so only the toolbar layout shows.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        //Inicializar los controles de la pantalla
        icon = findViewById(R.id.img_icon_profile_mydata);
        name = findViewById(R.id.txt_name_mydata);
        genre = findViewById(R.id.txt_genre_mydata);
        age = findViewById(R.id.txt_age_mydata);


        // The same "login" preferences file is later written by onActivityResult with the chosen
        // avatar URI.
        SharedPreferences settings = getSharedPreferences("login",MODE_PRIVATE);
        token = settings.getString("token", null);
        if (token != null) {
            key = settings.getString("key",null);
            // signCartList returns a pair. Index 1 is the sign and index 0 the time, and every
            // update call below uses the same order.
            String[] l = BackendHelper.signCartList(key);
            getInfo(l[1] , l[0] , token);
        }

    }

    /**
     * Disposing the getInfo subscription stops its observer from touching the views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }


    /**
     * Narrows the backend's long code to int, asks BackendCode for a message, and shows a toast
     * only when that message is non-empty; an empty string means the code needs no notice.
     */
    private void   checkCodeBackend(long code){
        int resCode = (int) code;
        String message = BackendCode.verifyCode(this, resCode);
        if( !message.equals("")){
            Toast.makeText(this, BackendCode.verifyCode(this, resCode), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.fl_icon:
                // The picture option needs both permissions; without them only the request flow
                // runs, so the user has to tap the frame again after granting.
                if (verificaPermisos()) {
                    elegirOpcionFoto();

                } else {
                    pedirPermisos();
                }
                break;

            case R.id.fl_name:
                showCustomDialog("name");
                break;


            case R.id.fl_genre:
                // Labels come from string resources, and showlistDialog turns the chosen label
                // back into a gender code by comparing it with "Hombre".
                String genres[] = {getString(R.string.man), getString(R.string.woman)};
                showlistDialog(genres);
                break;

            case R.id.fl_age:
                showCustomDialog("age");
                break;

            default:
                break;

        }


    }

    /**
     * Loads the current profile with the signed time and token; each non-null field overwrites its
     * view, and fields the server leaves null keep the text from the layout.
     */
    private void getInfo( String sign , String time , String user_access_token) {
        IDirectionClient clientRx = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<User> call = clientRx.getUserRx(sign , time , user_access_token);
        // The request runs on the io thread and results arrive on the main thread because they
        // touch views. A failed load leaves the screen as it was and shows an error.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(User userperfil) {
          // The code check runs first and does not stop the rest; a gender of "1" shows "Hombre"
          // and any other non-null value shows "Mujer".
          checkCodeBackend(userperfil.getCode());

                        String gender =userperfil.getData().getGender();
                        if(gender != null){
                            if( gender.equals("1")){
                                genre.setText("Hombre");
                            }else{
                                genre.setText("Mujer");
                            }


                        }
                        String userAge =userperfil.getData().getAge();
                        if(userAge != null){
                            age.setText(userAge);

                        }
                        String userName =userperfil.getData().getName();
                        if(userName != null){
                            name.setText(userName);

                        }
                        String url_icon =userperfil.getData().getAvatar();
                        if(url_icon != null){
                            // The avatar URL is loaded asynchronously and drawn with a circle crop
                            // into the profile image.
                            Glide.with(MyDataActivity.this)
                                    .load(url_icon)
                                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                                    .into(icon);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyDataActivity.this, "error al cargar los datos", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the new name; the dialog has already put it on screen, so a failed request leaves the
     * new name showing along with the error toast.
     */
    private void updateInfoName(String newname , String sign , String time , String user_access_token) {
        IDirectionClient clientRx = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<User> call  = clientRx.updateUserNameRx(newname , sign , time , user_access_token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(User userperfil) {
                        checkCodeBackend(userperfil.getCode());
                        // The success toast appears only when the status equals "SUCCESSS"
                        // exactly; any other status shows nothing beyond what checkCodeBackend
                        // reports.
                        if(userperfil.getStatus().equals("SUCCESSS")){
            Toast.makeText(MyDataActivity.this,"actualizado con exito" , Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyDataActivity.this, "error al actualizar", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as updateInfoName, but for the age text entered in the age dialog.
     */
    private void updateInfoAge(String newage , String sign , String time , String user_access_token) {
        IDirectionClient clientRx = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<User> call  = clientRx.updateUserAgeRx(newage , sign , time , user_access_token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(User userperfil) {
                        checkCodeBackend(userperfil.getCode());
                        if(userperfil.getStatus().equals("SUCCESSS")){
                            Toast.makeText(MyDataActivity.this,"actualizado con exito" , Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyDataActivity.this, "error al actualizar", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the gender code chosen in showlistDialog, "1" or "2", with its signature and time.
     */
    private void updateInfo( String newgender , String sign , String time , String user_access_token) {
        IDirectionClient clientRx = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<User> call  =clientRx.updateUserRx(newgender , sign , time , user_access_token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(User userperfil) {
                        checkCodeBackend(userperfil.getCode());
                        if(userperfil.getStatus().equals("SUCCESSS")){
                            Toast.makeText(MyDataActivity.this,"actualizado con exito" , Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyDataActivity.this, "error al actualizar", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Offers two choices: "Cargar Imagen" opens the gallery picker, and "Default" only sets the
     * launcher icon on screen, without storing or sending anything.
     */
    private void elegirOpcionFoto() {

        final CharSequence[] opciones = {"Cargar Imagen", "Default"};

        AlertDialog.Builder alertOpciones = new AlertDialog.Builder(this);
        alertOpciones.setTitle("Selecciona una opción para obtener tu foto Perfil");

        alertOpciones.setItems(opciones, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int i) {

                if (opciones[i].equals("Cargar Imagen")) {
                    cargarImagen();
                } else if (opciones[i].equals("Default")) {
                    Toast.makeText(MyDataActivity.this, "Elegiste imagen por default", Toast.LENGTH_SHORT).show();
                    icon.setImageResource(R.mipmap.ic_launcher_round);

                } else {
                    dialog.dismiss();
                }
            }

        });

        alertOpciones.show();
    }

    /**
     * Returns true only when external storage is mounted writable; a read-only mount and every
     * other state give false.
     */
    private boolean verificaSd() {

        String estado = Environment.getExternalStorageState();

        if (estado.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return false;
        }
        return false;
    }

    /**
     * Starts the camera only when an app can handle the capture intent and the output file could
     * be made; if creation throws, the error is logged and nothing starts.
     */
    private void capturaFoto(int memoria) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            File file = null;
            try {
                file = creaArchivoImagen(memoria);
            } catch (IOException ex) {
                Log.w(TAG, "capturaFoto: error", ex);
            }

            if (file != null) {
                // From Android N on, a plain file URI cannot be handed to another app, so a
                // FileProvider content URI with authority package name plus ".provider" is passed
                // along with write permission for the camera app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileProvider = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }

                startActivityForResult(intent, COD_FOTO);
            }

        }
    }

    /**
     * Makes an empty .jpg named from the current time in the pattern yyyyMMdd_HH-mm-ss, to which
     * createTempFile adds a random part so names stay unique within the same second.
     */
    private File creaArchivoImagen(int memoria) throws IOException {

        String fecha = new SimpleDateFormat("yyyyMMdd_HH-mm-ss").format(new Date());

        File imagen = null;
        File dir = null;

        if (memoria == MEMORIA_SD) {

            // Index 1 of getExternalFilesDirs is the second storage volume; a "PICTURES" folder is
            // made under it, and mkdir creates only that last level.
            String path = getExternalFilesDirs(null)[1].getAbsolutePath() +
                    File.separator + "PICTURES";

            dir = new File(path);
            boolean isCreada = dir.exists();
            if (!isCreada) {
                isCreada = dir.mkdir();
            }
            if (isCreada) {
                // The log runs whenever the folder is usable, whether it already existed or was
                // just created.
                Log.w(TAG, "creaArchivoImagen: el directorio ya existe");
            }

        } else if (memoria == MEMORIA_INTERNA) {
            // Any memoria value other than the two constants leaves dir null, and createTempFile
            // then falls back to the system temp directory.
            dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }

        imagen = File.createTempFile(fecha, ".jpg", dir);
        // Saved so onActivityResult can find the photo, since the camera result intent is not used
        // to locate it.
        fotoPathTemp = imagen.getAbsolutePath();

        return imagen;
    }

    /**
     * Request codes for the gallery pick and the camera capture; being final fields with constant
     * values, they can serve as case labels in onActivityResult.
     */
    final int COD_SELECCIONA = 10;
    final int COD_FOTO = 20;

    /**
     * Wraps the pick intent in a chooser so the user selects the app; the result returns under
     * COD_SELECCIONA.
     */
    private void cargarImagen() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/");
        startActivityForResult(intent.createChooser(intent, "Seleccione la aplicación"), COD_SELECCIONA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled pick or capture leaves the current picture in
        // place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case COD_SELECCIONA:
                    Uri miPath = data.getData();
                    Glide.with(this)
                            .load(miPath)
                            .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                            .into(icon);
                    // The picked URI is stored as text under "userAvatar" in the "login"
                    // preferences; no request to the server is made here.
                    prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userAvatar", miPath.toString());
                    editor.apply();
                    break;

                case COD_FOTO:
                    // Scanning adds the captured file to the media store, and the callback only
                    // logs the path; the picture is then shown from the path saved in
                    // fotoPathTemp.
                    MediaScannerConnection.scanFile(this, new String[]{fotoPathTemp}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.w(TAG, "onScanCompleted: Ruta seleccionada" + path);
                                }
                            });

                    Glide.with(this)
                            .load(fotoPathTemp)
                            .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                            .into(icon);
                    break;
            }
        }
    }

    /**
     * Shows the gender labels as a list; picking one sets the text view and sends the update in
     * the same click.
     */
    private void showlistDialog(final String array[]) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.genre_list))
                .setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String genreSelect = array[which];
                        genre.setText(genreSelect);
                        // This local String shadows the genre TextView field, which is why the
                        // view is set on the line above, before the declaration; "Hombre" maps to
                        // "1" and every other label to "2".
                        String genre;
                        if( genreSelect.equals("Hombre")){
                            genre ="1";
                        }else{
                            genre ="2";
                        }
                        // Index 1 of the signed pair is the sign and index 0 the time, the same as in
                        // onCreate.
                        String[] l = BackendHelper.signGenre(genre , key);
                        updateInfo(genre,l[1] , l[0] , token);

                    }
                });
        builder.create();
        builder.show();

    }

    /**
     * "name" builds the name dialog, and any other value builds the age dialog; both cannot be
     * cancelled by tapping outside, so the user must press OK or the negative button.
     */
    private void showCustomDialog( String dataProfile) {
        AlertDialog.Builder builder;
        LayoutInflater inflater = getLayoutInflater();
        View view;

        EditText myname;
        if( dataProfile.equals("name")){
             view = inflater.inflate(R.layout.dialog_name, null);
        myname = view.findViewById(R.id.edtName);

        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_dialog_name));
        builder.setMessage(getString(R.string.message_dialog_name));
        builder.setCancelable(false);
        builder.setView(view);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The trimmed text goes on screen first and is then signed and sent; an empty
                // field is sent as an empty string.
                String data = myname.getText().toString().trim();
                name.setText(data);

                String[] l = BackendHelper.signAge(data , key);
                updateInfoName(data,l[1] , l[0] , token);

            }
        });
        builder.setNegativeButton(getString(R.string.negative_btn_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancelling only shows a toast; the view and the server keep their old value.
                Toast.makeText(getApplicationContext(), getString(R.string.toast_negative_dialog), Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
        }else {
            view = inflater.inflate(R.layout.dialog_age, null);
             myname = view.findViewById(R.id.edtAge);

            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_dialog_age));
            builder.setMessage(getString(R.string.message_dialog_age));
            builder.setCancelable(false);
            builder.setView(view);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // As in the name branch, the trimmed age text is shown and sent without a
                    // check that it is a number.
                    String data = myname.getText().toString().trim();
                    age.setText(data);

                    String[] l = BackendHelper.signAge(data , key);
                    updateInfoAge(data,l[1] , l[0] , token);

                }
            });
            builder.setNegativeButton(getString(R.string.negative_btn_dialog), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Toast.makeText(getApplicationContext(), getString(R.string.toast_negative_dialog), Toast.LENGTH_SHORT).show();
                }
            });
            builder.show();
        }

    }

    /*******************************************************  P E R M I S O S     ***************************************************************/

    private boolean verificaPermisos() {

        // Below Android M permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
            //no tiene que pedir permisos
        }
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    /**
     * For each permission the system flags for a rationale, the settings snackbar is shown instead
     * of asking; the system dialog appears only when neither permission is flagged.
     */
    private void pedirPermisos() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            mostrarConfiguración();
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
            mostrarConfiguración();
        }

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Expects the two permissions in the order they were requested; the camera toast appears only
     * when storage was granted too, and a denial shows no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (permissions.length == 2 && WRITE_EXTERNAL_STORAGE.equals(permissions[0]) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Tienes permiso de escritura", Toast.LENGTH_SHORT).show();
                if (permissions.length == 2 && CAMERA.equals(permissions[1]) &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Tienes permiso de cámara", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Results for any other request code open the settings snackbar.
            mostrarConfiguración();
        }
    }

    /**
     * A long snackbar whose action button leads to the app's settings page.
     */
    private void mostrarConfiguración() {

        Snackbar snackbar = Snackbar.make(mLayout, "Permisos necesarios para esta funcionalidad", Snackbar.LENGTH_LONG)
                .setAction("Configuracion", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirConfiguracion();
                    }
                });
        snackbar.show();
    }

    /**
     * Opens the system details screen for this package via a "package:" URI, where the user can
     * grant the permissions by hand.
     */
    private void abrirConfiguracion() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

}
