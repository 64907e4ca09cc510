/*
 * Older list screen built on the framework Activity. onCreate sets the layout, sets up the action
 * bar with the title "Friends" and an asset font, then fills listaComercios from
 * getListaComercios, whose list is empty, and binds the ListView to the listaComerciosAdapter
 * field. Item clicks pass through a position check before calling handelListItemClick. The
 * lifecycle overrides add start-up timing hooks and otherwise defer to the superclass.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;

public class BuscadorOld extends Activity{
    private ArrayList<Comercio> listaComercios;
    private ListaComerciosAdapter listaComerciosAdapter;
    private MenuItem searchMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Comercios.BuscadorOld");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_comercios);
        setActionBar();
        initListaComercios();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the home arrow, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Friends");

        // Loads the font from the app's assets folder on each call; a missing file makes this call
        // fail.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/vegur_2.otf");

        // Looks up the platform's own action bar title view by name; abTitle is null when no such
        // view is found, which the check below covers.
        int Id = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) findViewById(Id);
        if (abTitle != null) {
            abTitle.setTextColor(getResources().getColor(R.color.white));
            abTitle.setTypeface(font);
        }
    }

    //Returns an empty list
    private ArrayList<Comercio> getListaComercios() {
        ArrayList<Comercio> arrComercios = new ArrayList<>();
        return arrComercios;
    }

    //will display listView
    private void initListaComercios() {
        listaComercios = getListaComercios();
        ListView listViewComercios;
        listViewComercios = (ListView) findViewById(R.id.lista_comercios);

        listViewComercios.setAdapter(listaComerciosAdapter);

        //text filter disabled
        listViewComercios.setTextFilterEnabled(false);


        //handle clicks for listView
        listViewComercios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //first not clickable
                if (position > 0 && position <= listaComercios.size()) {
                    handelListItemClick();
                }
            }
        });
    }

    private void handelListItemClick(){

    }

    //============================================================================================================================================
    //=======================================================Activity states======================================================================
    //============================================================================================================================================
    @Override
    public void onBackPressed() {
        // Default back handling, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Records resume time for start-up tracing before normal resume handling.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Comercios.BuscadorOld");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records start time for start-up tracing before normal start handling.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Comercios.BuscadorOld");
        super.onStart();
    }

}
