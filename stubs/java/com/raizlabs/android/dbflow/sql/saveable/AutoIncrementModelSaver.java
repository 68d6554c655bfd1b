// Stand-in for DBFlow's AutoIncrementModelSaver: the saver for tables with an AUTOINCREMENT key
// (the app's Message_Table only creates one).
package com.raizlabs.android.dbflow.sql.saveable;

/**
 * It is empty here, while DBFlow's saver inserts the model and writes the generated key back
 * through the adapter.
 */
public class AutoIncrementModelSaver<TModel> extends ModelSaver<TModel> {
}
