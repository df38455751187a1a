/*
 * Settings screen whose five buttons share one click handler that dispatches on the view ID. Three
 * buttons open other activities, one deletes the app's cache directory, and one logs out. Logging
 * out removes phone, token and key from the "login" preferences and returns to MainActivity,
 * clearing activities above it.
 */
package com.example.alexa.ole.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.alexa.ole.R;

import java.io.File;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button btnData;
    private Button btnDirection;
    private Button btnClean;
    private Button btnAbout;
    private Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        //Toolbar view
        toolbar = findViewById(R.id.toolbarSet);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle(R.string.settings);

        btnData = findViewById(R.id.btnMyData);
        btnData.setOnClickListener(this);
        btnDirection = findViewById(R.id.btnDirection);
        btnDirection.setOnClickListener(this);
        btnClean = findViewById(R.id.btnCleanCache);
        btnClean.setOnClickListener(this);
        btnAbout = findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(this);
        btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the button IDs registered in onCreate.
        switch (v.getId()){
            case R.id.btnMyData:
                Intent intent = new Intent(getApplicationContext(), MyDataActivity.class);
                startActivity(intent);
                break;
            case R.id.btnDirection:
                Intent intentDirection = new Intent(this, DirectionActivity.class);
                startActivity(intentDirection);
                break;
            case R.id.btnCleanCache:
                deleteCache(this);
                break;
            case R.id.btnAbout:
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.btnLogout:
                SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("phone");
                editor.remove("token");
                editor.remove("key");
                // apply writes in the background. Afterwards the token is missing, so screens that
                // check for it, such as Search and Share, skip reading the key.
                editor.apply();

                Intent intentMain = new Intent(this,MainActivity.class);
                // If MainActivity is already in the task, the activities above it are closed
                // instead of a new copy being stacked.
                intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentMain);
                break;
        }
    }

    /**
     * Deletes the cache directory itself, recursively; the toast reflects deleteDir's result, and
     * any exception is only printed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (deleteDir(dir)){
                Toast.makeText(context, "Memoria cache limpia", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, "Hubo un problema al borrar la memoria cache", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. It returns false at the first failure, leaving the remaining entries,
     * and returns false for null or a path that is neither file nor directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
