package com.fensatix.bisbiseocastro.Comercios;

/**
 * Entry of the business map menu (MapaComerciosFragment.menuGlobal); only used as a type.
 */
public class MenuComercios {
}
