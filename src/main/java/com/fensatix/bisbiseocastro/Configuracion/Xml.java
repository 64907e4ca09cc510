package com.fensatix.bisbiseocastro.Configuracion;

/**
 * Element type of MainActivity's unused configuration list; it has no members.
 */
public class Xml {
}
