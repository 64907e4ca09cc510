/*
 * Shows a contact dialog with WhatsApp, phone and email buttons, each launching an external app
 * with fixed contact details. The phone button asks for confirmation in an AlertDialog before
 * opening the dialer. onStart runs after the dialog exists and widens it to full width.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;

public class ModalFragment extends DialogFragment {
    public static final int REQUEST_CALL_PHONE = 1;

    /**
     * Must run after super.onStart, when getDialog has a window, to force full width and content
     * height.
     */
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_modal_patrocinio, null);

        final LinearLayout whatsapp = (LinearLayout) v.findViewById(R.id.simuladorBotonWhatsApp);
            // Opens the WhatsApp send endpoint with the fixed number appended to the phone
            // parameter, via any app that handles the link.
            whatsapp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String urlWhatsApp = "https://api.whatsapp.com/send?phone=";
                    String whatsAppNumber = "+34600000000";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlWhatsApp + whatsAppNumber));
                    startActivity(intent);
                }
            });

        final LinearLayout llamada = (LinearLayout) v.findViewById(R.id.simuladorBoton);
        llamada.setOnClickListener(new View.OnClickListener(){
            // ACTION_DIAL only fills in the dialer and places no call, so no call permission is
            // needed; the intent is built now and started only from the confirmation dialog.
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "600000000"));
                    String telefono = "Tienda "+ Metodos.getNombreApp();
                    showDialog(telefono, callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final LinearLayout email = (LinearLayout) v.findViewById(R.id.simuladorBotonEmail);
        email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The address is
                // also passed in EXTRA_EMAIL for apps that ignore the URI.
                final String[] TO = {"info@shop.example"};

                Uri uri = Uri.parse("mailto:info@shop.example")
                        .buildUpon()
                        .appendQueryParameter("subject", "")
                        .appendQueryParameter("body", "")
                        .build();

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });

        // setBackground exists only from API 16. On API 19 and below it is guarded, so before 16
        // the buttons keep the plain colour. From 16 the rounded drawable replaces the colour.
        if(Build.VERSION.SDK_INT <= 19){
            llamada.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            Drawable dw = ContextCompat.getDrawable(getContext(), R.drawable.border_radius_green);
            if(Build.VERSION.SDK_INT >= 16)
                llamada.setBackground(dw);

            email.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            dw = ContextCompat.getDrawable(getContext(), R.drawable.border_radius_green);
            if(Build.VERSION.SDK_INT >= 16)
                email.setBackground(dw);

            whatsapp.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            dw = ContextCompat.getDrawable(getContext(), R.drawable.border_radius_green);
            if(Build.VERSION.SDK_INT >= 16)
                whatsapp.setBackground(dw);
        }else {
            // On newer APIs the drawable is set straight away, replacing the colour set just
            // before it.
            llamada.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            llamada.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_radius_green));

            email.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            email.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_radius_green));

            whatsapp.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            whatsapp.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_radius_green));
        }

        return v;
    }

    /**
     * The Llamar button starts the given intent. "No" has no listener, so it only closes the
     * dialog.
     */
    private void showDialog(String nombre, final Intent intent){
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.bocadillo)
            .setTitle("Llamar a "+nombre).setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(intent);
            }
        }).setNegativeButton("No", null).show();
    }
}
