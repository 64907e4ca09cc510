package com.fensatix.bisbiseocastro.Eventos;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fensatix.bisbiseocastro.Avisos.FormularioAvisosFragment;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity;
import com.fensatix.bisbiseocastro.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Form to publish an event. Like FormularioNoticiasFragment it only stores the payload in GestorDB
 * (tipo data_event_add, url new_event, image field imagenEvento); MisEventosActivity uploads it.
 * Payload fields (each Base64, "*\/*"-separated, then Base64 as a whole): titulo, title, contenido,
 * fecha (start, "dd/MM/yyyy HH:mm"), hash, telefono, codigo, time (end, "" if none), app, ubicacion
 * ("lat,lon"), link, opt — MisEventosActivity.decodificarEvento reads fields 0, 2, 3, 7, 9 and 10.
 * Foto, permiso, ubicación, modal y envío son los de FormularioAvisosFragment; aquí solo lo que cambia.
 */
public class FormularioEventosFragment extends FormularioAvisosFragment {

    protected TextView campoFechaInicio;
    protected TextView campoFechaFin;

    public FormularioEventosFragment() {
        // Required empty public constructor
    }

    @Override
    protected int layoutFormulario() {
        return R.layout.fragment_formulario_eventos;
    }

    @Override
    protected void iniciarCamposPropios(View view) {
        campoFechaInicio = (TextView) view.findViewById(R.id.campoFechaInicio);
        campoFechaFin = (TextView) view.findViewById(R.id.campoFechaFin);
        campoFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elegirFecha(campoFechaInicio);
            }
        });
        campoFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elegirFecha(campoFechaFin);
            }
        });
    }

    @Override
    protected int idBotonCambio() {
        return R.id.btnAlertas;
    }

    @Override
    protected Fragment formularioCambio() {
        return new FormularioAvisosFragment();
    }

    @Override
    protected String datos(String imei, String idArticulo) {
        return "titulo=" + Metodos.codificarBase64(campoTitulo.getText().toString())
                + "*/*title=" + Metodos.codificarBase64("Lorem ipsum dolor sit amet.")
                + "*/*contenido=" + Metodos.codificarBase64(campoDescripcion.getText().toString())
                + "*/*fecha=" + Metodos.codificarBase64(campoFechaInicio.getText().toString())
                + "*/*hash=" + Metodos.codificarBase64("YOUR_HASH")
                + "*/*telefono=" + Metodos.codificarBase64("000000000")
                + "*/*codigo=" + Metodos.codificarBase64(imei)
                + "*/*time=" + Metodos.codificarBase64(campoFechaFin.getText().toString())
                + "*/*app=" + Metodos.codificarBase64(Metodos.getCodigoApp())
                + "*/*ubicacion=" + Metodos.codificarBase64(latitud + "," + longitud)
                + "*/*link=" + Metodos.codificarBase64(campoEnlace.getText().toString())
                + "*/*opt=" + Metodos.codificarBase64(idArticulo);
    }

    @Override
    protected String tipo() {
        return "data_event_add";
    }

    @Override
    protected String servicio() {
        return "new_event";
    }

    @Override
    protected String campoImagen() {
        return "imagenEvento";
    }

    @Override
    protected String nombre() {
        return "evento";
    }

    @Override
    protected Class<?> misPublicaciones() {
        return MisEventosActivity.class;
    }

    @Override
    protected boolean esAnfitrion(Context context) {
        return context instanceof OnFragmentInteractionListener;
    }

    /**
     * Date then time pickers; the chosen moment is written as "dd/MM/yyyy HH:mm" into the field.
     */
    private void elegirFecha(final TextView campo) {
        final Calendar c = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int anio, final int mes, final int dia) {
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hora, int minuto) {
                        campo.setText(String.format(Locale.getDefault(), "%02d/%02d/%04d %02d:%02d", dia, mes + 1, anio, hora, minuto));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Implemented by the host activity (FormularioActivity); extends the avisos one, which the base
     * class keeps the host as.
     */
    public interface OnFragmentInteractionListener extends FormularioAvisosFragment.OnFragmentInteractionListener {
    }
}
