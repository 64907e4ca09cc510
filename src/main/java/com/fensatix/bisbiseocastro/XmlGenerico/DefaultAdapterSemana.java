/*
 * Declares an empty class; it has no fields, constructors or methods.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

public class DefaultAdapterSemana {
}
