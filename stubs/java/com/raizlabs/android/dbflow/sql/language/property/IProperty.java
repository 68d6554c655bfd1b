// Stand-in for DBFlow's IProperty: the column type of a table's property list (the app only names it).
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * It is empty here, while DBFlow's IProperty declares the column's name, alias and query methods.
 */
public interface IProperty {
}
