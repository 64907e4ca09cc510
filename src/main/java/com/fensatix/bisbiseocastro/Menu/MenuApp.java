package com.fensatix.bisbiseocastro.Menu;

/**
 * One side-menu entry as MainActivity adds it to the drawer: the fields of the XmlMenu it is
 * copied from.
 */
public class MenuApp extends XmlMenu {
}
