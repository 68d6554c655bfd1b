// Stand-in for DBFlow's ModelSaver: the saver type a model adapter hands out (the app only names it).
package com.raizlabs.android.dbflow.sql.saveable;

/**
 * It is empty here, while DBFlow's ModelSaver saves, inserts, updates and deletes models through
 * its adapter.
 */
public class ModelSaver<TModel> {
}
