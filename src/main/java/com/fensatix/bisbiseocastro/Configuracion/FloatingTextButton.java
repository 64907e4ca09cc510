/*
 * A FrameLayout that centres one TextView and styles both from code. The text takes android:text
 * and android:textColor from XML, and by default is white, 14sp and in capitals. The frame gets a
 * rounded primary-colour background only when XML gave none, plus a 6dp elevation. All sizes go
 * through dp(), so they scale with screen density.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.R;

/**
 * Botón flotante con texto (android:text, android:textColor). Sin android:background se pinta
 * como una píldora del color primario con sombra.
 */
public class FloatingTextButton extends FrameLayout {

    private TextView texto;

    public FloatingTextButton(Context context) {
        this(context, null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        texto = new TextView(context);
        texto.setGravity(Gravity.CENTER);
        texto.setAllCaps(true);
        texto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texto.setPadding(dp(20), dp(12), dp(20), dp(12));
        texto.setTextColor(Color.WHITE);

        // Reads only these two attributes, in this array order, so index 0 is the text and index 1
        // the colour; recycle() then returns the TypedArray.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.textColor});
        texto.setText(a.getText(0));
        ColorStateList color = a.getColorStateList(1);
        // Without android:textColor the white set above stays.
        if (color != null) texto.setTextColor(color);
        a.recycle();

        addView(texto, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The View constructor has already applied any android:background from XML, so a custom
        // background is kept and this default is skipped.
        if (getBackground() == null) {
            GradientDrawable fondo = new GradientDrawable();
            fondo.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            // A 28dp radius makes the short ends fully round for any height up to 56dp; 14sp text
            // plus 24dp of vertical padding stays below that.
            fondo.setCornerRadius(dp(28));
            setBackground(fondo);
        }
        ViewCompat.setElevation(this, dp(6));
        setClickable(true);
        setFocusable(true);
    }

    private int dp(int valor) {
        // Converts dp to pixels with the display density and rounds; e.g. at density 2.0, dp(20)
        // gives 40 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, getResources().getDisplayMetrics()));
    }
}
