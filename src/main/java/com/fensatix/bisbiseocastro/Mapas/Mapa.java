/*
 * Shows a single location taken from the starting intent. onCreate reads the extras into fields
 * and asks the map view for its map asynchronously; onMapReady does all the placement once the map
 * exists. Coordinates are used when both parse; otherwise the address is geocoded; if neither
 * works, the camera stays on a fixed centre with a toast and no marker. Each lifecycle callback is
 * forwarded to the MapView, and the start callbacks also record startup timings.
 */
package com.fensatix.bisbiseocastro.Mapas;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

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
 * Shows one point on the map. Extras: "latitud", "longitud" (String, "" when unknown), "direccion"
 * (marker title; "null"/"" when there is none; geocoded when there are no coordinates), optional
 * "verificado" ("1" = location checked by the business) and "anterior" (toolbar title).
 */
public class Mapa extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onCreate before getMapAsync, so onMapReady sees them; verificado stays null when its
     * extra is absent.
     */
    protected MapView mapView;
    protected String latitud, longitud, direccion, verificado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Mapas.Mapa");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        latitud = getIntent().getStringExtra("latitud");
        longitud = getIntent().getStringExtra("longitud");
        direccion = getIntent().getStringExtra("direccion");
        verificado = getIntent().getStringExtra("verificado");
        String anterior = getIntent().getStringExtra("anterior");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(anterior != null ? anterior : "Mapa");
        }

        mapView = (MapView) findViewById(R.id.mapa);
        // The MapView must get onCreate with the saved state before getMapAsync and the other
        // forwarded lifecycle calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    /**
     * After trimming, rejects null, blank text and the literal text null, so " null " counts as
     * missing.
     */
    private static boolean valido(String valor) {
        return valor != null && !valor.trim().equals("") && !valor.trim().equals("null");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng posicion = null;
        if (valido(latitud) && valido(longitud)) {
            try {
                // Both values must be valid. A non-numeric one, such as 43,38 with a comma, throws
                // here, leaves posicion null and falls through to the address.
                posicion = new LatLng(Double.parseDouble(latitud.trim()), Double.parseDouble(longitud.trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Sin coordenadas se busca la dirección
        if (posicion == null && valido(direccion)) {
            try {
                // Newlines become spaces before the lookup, and only the first match is used; no
                // match, an I/O error or a bad argument leaves posicion null.
                List<Address> resultados = new Geocoder(getApplicationContext()).getFromLocationName(direccion.replace("\n", " "), 1);
                if (resultados != null && resultados.size() > 0) {
                    posicion = new LatLng(resultados.get(0).getLatitude(), resultados.get(0).getLongitude());
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Zoom 14 gives a wider view than the 16 used when a position is found.
        if (posicion == null) {
            // Centro del pueblo, sin marcador
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.381708, -3.219117), 14));
            Toast.makeText(this, "No se ha podido localizar la ubicación", Toast.LENGTH_LONG).show();
            return;
        }

        MarkerOptions marcador = new MarkerOptions().position(posicion);
        if (valido(direccion)) {
            marcador.title(direccion);
        }
        // A missing extra adds no snippet; any value other than 1, including an empty one, reads
        // as not verified.
        if (verificado != null) {
            marcador.snippet(verificado.equals("1") ? "Ubicación verificada" : "Ubicación no verificada");
        }
        Marker marker = map.addMarker(marcador);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 16));
        // The window is opened only when a title was set; a marker with only a snippet stays
        // closed until it is tapped.
        if (valido(direccion)) {
            marker.showInfoWindow();
        }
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
        // Back and the up arrow both just finish, returning to the screen that started this one.
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Mapas.Mapa");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Mapas.Mapa");
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        // The map view pauses before the activity, mirroring onResume, where the activity resumes
        // first.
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
        mapView.onSaveInstanceState(outState);
    }
}
