package com.example.alexa.ole.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.youth.banner.loader.ImageLoader;

/**
 * Proporciona opciones necesarias para la carga de imagenes en las respectivas vistas que posee
 * el respectivo apartado
 */
public class GlideImageLoader extends ImageLoader{

    /**
     * Glide loads the path whatever its type, such as a URL string or a resource. The same
     * drawable is shown while loading and on failure, so a broken image looks like one that is
     * still loading.
     */
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        Glide.with(context)
                .load(path)
                .apply(
                        new RequestOptions()
                                .placeholder(R.drawable.icon_defalut)
                                .error(R.drawable.icon_defalut)
                )
                .into(imageView);
    }
}
