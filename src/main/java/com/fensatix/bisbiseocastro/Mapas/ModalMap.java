/*
 * Lets the user choose a point and returns it as text coordinates. onCreate picks the starting
 * position, from saved state first and otherwise from leerPosicion, and then requests the map.
 * onMapReady places a marker there and moves it on each tap, updating posicion, which the save
 * button returns. Back and the up arrow return RESULT_CANCELED. Only posicion goes into the saved
 * state; the marker is rebuilt from it in onMapReady.
 */
package com.fensatix.bisbiseocastro.Mapas;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fensatix.bisbiseocastro.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.List;

/**
 * Location picker started for result (request code 99). Extras in: "latitud", "longitud" (String),
 * "nombre" (marker title), "direccion" (geocoded when the coordinates are not usable). Tapping the
 * map moves the marker; the confirm button returns RESULT_OK with String extras "lat" and "lon".
 */
public class ModalMap extends AppCompatActivity implements OnMapReadyCallback {

    protected MapView mapView;
    /**
     * Set in onMapReady; the tap listener is registered afterwards, so it always finds the marker.
     */
    protected Marker marcador;
    /**
     * Never null after onCreate, because leerPosicion always returns a value; the save button can
     * therefore read it even before the map loads.
     */
    protected LatLng posicion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Mapas.ModalMap");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Selecciona la ubicación");
        }

        // The restored value wins over the extras, so recreating the activity keeps the point last
        // tapped.
        LatLng guardada = savedInstanceState != null ? (LatLng) savedInstanceState.getParcelable("posicion") : null;
        posicion = guardada != null ? guardada : leerPosicion();

        mapView = (MapView) findViewById(R.id.mapa);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        Button btnGuardar = (Button) findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Coordinates go back as String.valueOf of the doubles, so the caller must parse
                // them again.
                data.putExtra("lat", String.valueOf(posicion.latitude));
                data.putExtra("lon", String.valueOf(posicion.longitude));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * The coordinates passed in, else the geocoded address, else the town centre.
     */
    private LatLng leerPosicion() {
        String latitud = getIntent().getStringExtra("latitud");
        String longitud = getIntent().getStringExtra("longitud");
        String direccion = getIntent().getStringExtra("direccion");
        // Both extras must be present. Blank text or the text null makes parseDouble throw, and
        // the code falls through to the address.
        if (latitud != null && longitud != null) {
            try {
                return new LatLng(Double.parseDouble(latitud.trim()), Double.parseDouble(longitud.trim()));
            } catch (NumberFormatException e) {
                // "", "null": se prueba con la dirección
            }
        }
        // Unlike the coordinate check, the null test here is not trimmed, so " null " is sent to
        // the geocoder.
        if (direccion != null && !direccion.trim().equals("") && !direccion.equals("null")) {
            try {
                // Only the first match is used; an empty result, an I/O error or a bad argument
                // falls through to the fixed centre.
                List<Address> resultados = new Geocoder(getApplicationContext()).getFromLocationName(direccion, 1);
                if (resultados != null && resultados.size() > 0) {
                    return new LatLng(resultados.get(0).getLatitude(), resultados.get(0).getLongitude());
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The same fallback centre Mapa uses; confirming without tapping returns this point.
        return new LatLng(43.381708, -3.219117);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        String nombre = getIntent().getStringExtra("nombre");
        // A null nombre gives a marker with no title.
        marcador = map.addMarker(new MarkerOptions().position(posicion).title(nombre));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 16));

        // El punto elegido es el último pulsado en el mapa
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Updating both keeps the returned value and the visible marker in step.
                posicion = latLng;
                marcador.setPosition(latLng);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The caller tells cancel from confirm by the result code alone; no extras are set.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Mapas.ModalMap");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Mapas.ModalMap");
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back; the MapView saves its own state into the
        // same bundle afterwards.
        outState.putParcelable("posicion", posicion);
        mapView.onSaveInstanceState(outState);
    }
}
