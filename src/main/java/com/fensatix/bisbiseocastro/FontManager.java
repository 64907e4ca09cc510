package com.fensatix.bisbiseocastro;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Carga de fuentes desde assets (con caché) y aplicación de la fuente de iconos a las vistas.
 */
public class FontManager {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, String font) {
        synchronized (cache) {
            Typeface typeface = cache.get(font);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), font);
                cache.put(font, typeface);
            }
            return typeface;
        }
    }

    /**
     * Aplica la fuente a la vista si es un TextView o, si es un contenedor, a todos sus TextView.
     */
    public static void markAsIconContainer(View v, Typeface typeface) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                markAsIconContainer(vg.getChildAt(i), typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }
}
