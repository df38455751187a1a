/*
 * Shows the user's share QR code and link, lets the user send the link through a chooser, and
 * saves a screenshot of the screen to external storage. If a token exists in the "login"
 * preferences, a signed RxJava request fetches the QR data; the result sets shareLink and loads
 * the image with Glide. Saving first checks write-storage permission; if it is missing, the code
 * either requests it or shows a Snackbar that opens the app's settings.
 */
package com.example.alexa.ole.view;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.qr.Codigo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Matched in onRequestPermissionsResult to recognise this screen's own request.
     */
    private static final int PERMISSION_REQUEST_CODE = 12345;

    private Button btnShare;
    private Button btnSave;
    private ImageView imgQr;
    private ImageView imgProfile;

    /**
     * Stays null until onNext sets it from the QR response.
     */
    private String shareLink;

    /**
     * The single QR subscription, disposed in onDestroy if it was set.
     */
    private Disposable disposable;

    private View mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        mLayout = findViewById(R.id.const_layout);

        imgProfile = findViewById(R.id.img_profile_qr);
        imgQr = findViewById(R.id.img_qr);
        btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        btnSave = findViewById(R.id.btn_save_qr);
        btnSave.setOnClickListener(this);
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        String token = preferences.getString("token", null);
        // Without a token no request is made, so the QR image and link stay unset.
        if (token !=null){
            String key = preferences.getString("key", null);
            // Index 1 is the sign and index 0 the time.
            String[] signCardList = BackendHelper.signCartList(key);
            getQrInfo(signCardList[1],signCardList[0],token);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_share:
                Intent in = new Intent(Intent.ACTION_SEND);
                in.setType("text/plain");
                in.putExtra(Intent.EXTRA_SUBJECT, "Link");
                in.putExtra(Intent.EXTRA_TEXT,shareLink);
                in = Intent.createChooser(in,"Compartir con");
                startActivity(in);
                break;
            case R.id.btn_save_qr:
                // Write permission is checked before capturing; without it the request or settings
                // prompt runs instead.
                if (verificaPermisos()){
                    takeScreenShot();
                }else {
                    pedirPermisos();
                }
                break;
        }
    }

    private void checkCodeBackend(long code){
        int codeError = (int) code;
        if (!BackendCode.verifyCode(this,codeError).equals("")){
            Toast.makeText(this,BackendCode.verifyCode(this,codeError),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the QR data on the IO thread and handles the result on the main thread, where views
     * can be updated.
     */
    private void getQrInfo(String sign, String time, String token){
        ServiceGeneratorRx.createService(IDirectionClient.class).reciveRxQr(sign,time,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Codigo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Codigo codigo) {
                        checkCodeBackend(codigo.getCode());
                        shareLink = codigo.getData().getUrl();
                        // The default icon is shown while the QR image loads.
                        Glide.with(ShareActivity.this).load(codigo.getData().getQrcode()).apply(new RequestOptions().placeholder(R.drawable.icon_defalut)).into(imgQr);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ShareActivity.this, "ocurrio un error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void takeScreenShot() {
        Date now = new Date();
        // The timestamp forms the file name; hh is the 12-hour hour.
        CharSequence fecha = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);

        try {
            // image naming and path  to include sd card  appending name you choose for file
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + fecha + ".jpg";

            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The cache is copied into a new bitmap before it is disabled, so the saved image does
            // not depend on the view's cache afterwards.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(this, "todo correcto", Toast.LENGTH_SHORT).show();

        } catch (Throwable e) {
            // Any Throwable, including a refused write or an I/O error, ends here with a toast and
            // a printed stack trace.
            Toast.makeText(this, "ocurrio un error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if the QR request never subscribed, for example when there is no token.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private boolean verificaPermisos(){
        // Below API 23 permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return  result == PackageManager.PERMISSION_GRANTED;
    }

    private void pedirPermisos(){
        // The two conditions are opposites, so exactly one runs: either the settings Snackbar or a
        // combined request for storage and camera.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)){
            mostrarConfiguración();
        }
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)){
            String[] permisos={WRITE_EXTERNAL_STORAGE, CAMERA};
            ActivityCompat.requestPermissions(this, permisos, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE){
            // Reacts only when both permissions came back and write access was granted; a denial
            // gets no message here.
            if (permissions.length == 2){
                if (WRITE_EXTERNAL_STORAGE.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    Toast.makeText(this, "Tienes permiso de escritura", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            // A different request code shows the settings Snackbar.
            mostrarConfiguración();
        }
    }

    private void mostrarConfiguración(){
        Snackbar.make(mLayout, "Permisos necesarios para esta funcionalidad", Snackbar.LENGTH_LONG)
                .setAction("Configuracion", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirConfiguracion();
                    }
                }).show();
    }

    private void abrirConfiguracion(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the details screen at this app.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
