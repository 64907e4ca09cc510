/*
 * Maps an action name to the activity it opens and starts that activity with the given extras.
 * Names known to the switch pick a fixed screen, and some of them go through SplashScreen with a
 * marker extra ("ofertas" or "comercios"); any other name is tried as a fully qualified class
 * name. The boolean result tells the caller whether an activity was started.
 */
package com.fensatix.bisbiseocastro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fensatix.bisbiseocastro.Avisos.AvisosActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisOfertas;
import com.fensatix.bisbiseocastro.Cuenta.OfertaPublicadaActivity;
import com.fensatix.bisbiseocastro.Cuenta.PublicarOferta2;
import com.fensatix.bisbiseocastro.Eventos.EventosActivity;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.Validaciones.ValidadorPublicaciones;

public class ClickActionHelper {
    public static boolean startActivity(String className, Bundle extras, Context context) {
        Intent intent;
        Class myClass = null;
        // The reflective lookup runs for every name, but its result is used only in the default
        // branch, so a failed lookup for a short alias such as "Oferta" costs nothing beyond the
        // printed stack trace.
        try{
            myClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("LA CLASS NAME", "|" + className + "|");
        switch (className){
            case "Oferta":
                intent = new Intent(context, FichaOferta.class);
                break;
            case "Noticias":
                intent = new Intent(context, MainActivity.class);
                break;
            case "Eventos":
                intent = new Intent(context, EventosActivity.class);
                break;
            case "Alertas":
                intent = new Intent(context, AvisosActivity.class);
                break;
            case "MisNoticias":
                intent = new Intent(context, MisNoticiasActivity.class);
                break;
            case "MisEventos":
                intent = new Intent(context, MisEventosActivity.class);
                break;
            case "MisAlertas":
                intent = new Intent(context, MisAlertasActivity.class);
                break;
            case "PopUp":
                intent = new Intent(context, OfertaPublicadaActivity.class);
                break;
            case "ListaOfertasPropias":
                intent = new Intent(context, MisOfertas.class);
                break;
            // Three aliases share the offers route through SplashScreen.
            case "ListaOfertas":
            case "Ofertas":
            case "OfertasActivity":
                intent = new Intent(context, SplashScreen.class);
                intent.putExtra("ofertas", "oferta");
                break;
            case "PublicarOferta":
                intent = new Intent(context, PublicarOferta2.class);
                break;
            case "ValidateCommerce":
                intent = new Intent(context, SplashScreen.class);
                intent.putExtra("comercios", "comercio");
                break;
             case "Validador":
                intent = new Intent(context, ValidadorPublicaciones.class);
                break;
            default:
                // An unknown name that is also not a loadable class returns false without starting
                // anything.
                if (myClass == null) {
                    return false;
                }
                intent = new Intent(context, myClass);
                break;
        }
        // extras must be non-null, since it is logged and written to here, outside any try.
        Log.e("EXTRAS", extras.toString());
        // The caller's bundle is changed in place. Because putExtras copies it after the piped
        // value is set, its plain "accion" overwrites "|Oferta|", so the started activity sees
        // "Oferta".
        extras.putString("accion", className);
        intent.putExtra("accion", "|" + className + "|");
        intent.putExtras(extras);
        // A screen reopened through SplashScreen must not run the action again
        intent.removeExtra("click_action");
        // The push service calls this from a Service context, which can only start an activity in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure to launch, such as an activity not declared in the manifest, is printed and
        // reported as false.
        try{
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
