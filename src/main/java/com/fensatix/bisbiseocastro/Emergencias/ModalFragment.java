/*
 * Shows a dialog for one emergency contact, built from the "titulo", "telefono" and optional
 * "direccion" arguments. When the address is non-blank it inflates the address layout and wires a
 * navigation button. Otherwise it inflates the plain layout. In both cases a button opens the
 * phone dialer with a cleaned copy of the number. On API 19 and below the buttons also get
 * explicit colours and rounded backgrounds.
 */
package com.fensatix.bisbiseocastro.Emergencias;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.R;

public class ModalFragment extends DialogFragment {
    public static final int REQUEST_CALL_PHONE = 1;

    @Override
    public void onStart() {
        super.onStart();
        // Assign window properties to fill the parent
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String mTitle;
        final String mTelefono;

        View view;
        LinearLayout mySimuladorBotonDir = null;
        final LinearLayout simuladorBoton;

        // A null, empty or whitespace-only "direccion" selects the plain layout, so
        // mySimuladorBotonDir stays null for the styling step below.
        if(getArguments().getString("direccion")!=null && !getArguments().getString("direccion").trim().equals("")){
            view = inflater.inflate(R.layout.fragment_modal_dir, null);
            TextView txtDireccion = (TextView)view.findViewById(R.id.txtDireccion);
            txtDireccion.setText(getArguments().getString("direccion"));
            TextView txtBarraEspaciado = (TextView) view.findViewById(R.id.barraEspaciado1);
            txtBarraEspaciado.setText("|");

            // Built once from the raw argument and captured by the listener. setPackage limits the
            // intent to that maps package instead of letting the system choose a handler.
            final Uri gmmIntentUri = Uri.parse("google.navigation:q="+getArguments().getString("direccion"));
            mySimuladorBotonDir = (LinearLayout) view.findViewById(R.id.simuladorBotonDir);
            mySimuladorBotonDir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            });
        }else{
            view = inflater.inflate(R.layout.fragment_modal, null);
        }
        // "titulo" and "telefono" are required: getString returns null for a missing key and the
        // chained calls would then throw.
        mTitle = getArguments().getString("titulo").replace("\n", " ");
        // Removes every space so the tel: URI gets a compact number, e.g. " 91 555 01 " becomes
        // "9155501"; a newline left after trimming becomes a single space.
        mTelefono = getArguments().getString("telefono").trim().replace(" ","").replace("\n", " ");
        // Fetch arguments from bundle and set title
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView barraEspaciado = (TextView) view.findViewById(R.id.barraEspaciado);
        barraEspaciado.setText("|");
        title.setText(mTitle);

        TextView txtTelefono = (TextView) view.findViewById(R.id.txtTelefono);
        // The label shows the argument as given, with its spaces, while dialing uses the cleaned
        // mTelefono.
        txtTelefono.setText("Llamar a \n"+getArguments().getString("telefono"));
        simuladorBoton = (LinearLayout) view.findViewById(R.id.simuladorBoton);

        simuladorBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // ACTION_DIAL only prefills the dialer and needs no call permission; any
                    // failure to start it is printed and the dialog stays open.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTelefono));
                    startActivity(callIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // On API 19 and below the buttons get a flat colour first, which is kept below API 16
        // where setBackground is unavailable; from 16 up the rounded drawable replaces it.
        if(Build.VERSION.SDK_INT <= 19){
            if(mySimuladorBotonDir != null){
                mySimuladorBotonDir.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimaryLight));
                Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.border_radius_light_green);
                if(Build.VERSION.SDK_INT >= 16){
                    mySimuladorBotonDir.setBackground(drawable);
                }
            }
            simuladorBoton.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimary));
            Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.border_radius_green);
            if(Build.VERSION.SDK_INT >= 16){
                simuladorBoton.setBackground(drawable);
            }
        }

        // Logs the SDK level together with the title, newlines flattened, for debugging.
        Log.d("Version", Build.VERSION.SDK_INT+" - 23||||"+mTitle.replace("\n", " "));
        return view;
    }

}
