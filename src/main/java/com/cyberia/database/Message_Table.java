/*
 * Maps the Message model to the SQLite table `Message` for DBFlow. Each column has a typed
 * Property. A model is written to inserts, updates and deletes by binding its getters at fixed
 * positions, and it is read back from a cursor by column name. The primary key is the
 * auto-incremented id. It stays out of plain inserts so the database can assign it, and the
 * generated value is written back through updateAutoIncrement. The column order in the SQL
 * strings, the bind indices and ALL_COLUMN_PROPERTIES must all agree, so changing one column means
 * editing every one of them.
 */
package com.cyberia.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Message_Table extends ModelAdapter<Message> {
    /**
     * Typed column handles for building queries; each string is the unquoted column name in the
     * Message table.
     */
    public static final Property<Integer> id = new Property<>(Message.class, "id");

    public static final Property<Integer> message_id = new Property<>(Message.class, "message_id");

    public static final Property<String> messageId = new Property<>(Message.class, "messageId");

    public static final Property<String> labelsJson = new Property<>(Message.class, "labelsJson");

    public static final Property<String> snippet = new Property<>(Message.class, "snippet");

    public static final Property<String> mimetype = new Property<>(Message.class, "mimetype");

    public static final Property<String> headersJson = new Property<>(Message.class, "headersJson");

    public static final Property<String> parentPartJson = new Property<>(Message.class, "parentPartJson");

    public static final Property<String> partsJson = new Property<>(Message.class, "partsJson");

    public static final Property<String> from = new Property<>(Message.class, "from");

    public static final Property<String> subject = new Property<>(Message.class, "subject");

    public static final Property<Long> timestamp = new Property<>(Message.class, "timestamp");

    public static final Property<Integer> color = new Property<>(Message.class, "color");

    /**
     * Same order as the columns in getCreationQuery, with id first.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, message_id, messageId, labelsJson, snippet, mimetype, headersJson, parentPartJson, partsJson, from, subject, timestamp, color};

    public Message_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Message> getModelClass() {
        return Message.class;
    }

    @Override
    public final String getTableName() {
        return "`Message`";
    }

    @Override
    public final Message newInstance() {
        return new Message();
    }

    @Override
    public final Property getProperty(String columnName) {
        // Normalizes the name to its backtick-quoted form, which is the only form the cases match.
        // For example, subject becomes `subject` and returns the subject property, while a column
        // name from another table falls through to the exception.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`color`": {
                return color;
            }
            case "`mimetype`": {
                return mimetype;
            }
            case "`from`": {
                return from;
            }
            case "`message_id`": {
                return message_id;
            }
            case "`snippet`": {
                return snippet;
            }
            case "`partsJson`": {
                return partsJson;
            }
            case "`id`": {
                return id;
            }
            case "`labelsJson`": {
                return labelsJson;
            }
            case "`headersJson`": {
                return headersJson;
            }
            case "`subject`": {
                return subject;
            }
            case "`timestamp`": {
                return timestamp;
            }
            case "`messageId`": {
                return messageId;
            }
            case "`parentPartJson`": {
                return parentPartJson;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void updateAutoIncrement(Message model, Number id) {
        // Stores a generated key in the model; intValue narrows it, so a key beyond the int range
        // would not be kept intact.
        model.setId(id.intValue());
    }

    @Override
    public final Number getAutoIncrementingId(Message model) {
        return model.getId();
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        // A plain column name, unlike the quoted names used for binding.
        return "id";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Message model) {
        // The id column is left out so SQLite's AUTOINCREMENT assigns it; bindToContentValues adds
        // it when a full row is wanted.
        contentValues.put("`message_id`", model.getMessage_id());
        contentValues.put("`messageId`", model.getMessageId());
        contentValues.put("`labelsJson`", model.getLabelsJson());
        contentValues.put("`snippet`", model.getSnippet());
        contentValues.put("`mimetype`", model.getMimetype());
        contentValues.put("`headersJson`", model.getHeadersJson());
        contentValues.put("`parentPartJson`", model.getParentPartJson());
        contentValues.put("`partsJson`", model.getPartsJson());
        contentValues.put("`from`", model.getFrom());
        contentValues.put("`subject`", model.getSubject());
        contentValues.put("`timestamp`", model.getTimestamp());
        contentValues.put("`color`", model.getColor());
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Message model) {
        // The id goes first, followed by the same twelve values as an insert.
        contentValues.put("`id`", model.getId());
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Message model, int start) {
        // Positions 1 to 12, plus start, line up with the twelve placeholders of
        // getInsertStatementQuery when start is 0; the string columns bind SQL NULL for a null
        // value.
        statement.bindLong(1 + start, model.getMessage_id());
        statement.bindStringOrNull(2 + start, model.getMessageId());
        statement.bindStringOrNull(3 + start, model.getLabelsJson());
        statement.bindStringOrNull(4 + start, model.getSnippet());
        statement.bindStringOrNull(5 + start, model.getMimetype());
        statement.bindStringOrNull(6 + start, model.getHeadersJson());
        statement.bindStringOrNull(7 + start, model.getParentPartJson());
        statement.bindStringOrNull(8 + start, model.getPartsJson());
        statement.bindStringOrNull(9 + start, model.getFrom());
        statement.bindStringOrNull(10 + start, model.getSubject());
        statement.bindLong(11 + start, model.getTimestamp());
        statement.bindLong(12 + start, model.getColor());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, Message model) {
        // The id takes position 1 and the rest shift by one, so message_id lands at 2 and color at
        // 13, matching the thirteen placeholders of getCompiledStatementQuery.
        statement.bindLong(1, model.getId());
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Message model) {
        // Positions 1 to 13 fill the SET list and 14 fills the WHERE clause. Because the id is
        // bound at both ends, an update rewrites the row in place without changing its key; for
        // example, a model with id 7 gives SET `id`=7 ... WHERE `id`=7.
        statement.bindLong(1, model.getId());
        statement.bindLong(2, model.getMessage_id());
        statement.bindStringOrNull(3, model.getMessageId());
        statement.bindStringOrNull(4, model.getLabelsJson());
        statement.bindStringOrNull(5, model.getSnippet());
        statement.bindStringOrNull(6, model.getMimetype());
        statement.bindStringOrNull(7, model.getHeadersJson());
        statement.bindStringOrNull(8, model.getParentPartJson());
        statement.bindStringOrNull(9, model.getPartsJson());
        statement.bindStringOrNull(10, model.getFrom());
        statement.bindStringOrNull(11, model.getSubject());
        statement.bindLong(12, model.getTimestamp());
        statement.bindLong(13, model.getColor());
        statement.bindLong(14, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Message model) {
        // Only the key is bound, matching the single placeholder of getDeleteStatementQuery.
        statement.bindLong(1, model.getId());
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Message model) {
        // Columns are read by name, so their order in the cursor does not matter; a column that is
        // missing from the cursor or holds null yields the cursor's default instead of failing.
        model.setId(cursor.getIntOrDefault("id"));
        model.setMessage_id(cursor.getIntOrDefault("message_id"));
        model.setMessageId(cursor.getStringOrDefault("messageId"));
        model.setLabelsJson(cursor.getStringOrDefault("labelsJson"));
        model.setSnippet(cursor.getStringOrDefault("snippet"));
        model.setMimetype(cursor.getStringOrDefault("mimetype"));
        model.setHeadersJson(cursor.getStringOrDefault("headersJson"));
        model.setParentPartJson(cursor.getStringOrDefault("parentPartJson"));
        model.setPartsJson(cursor.getStringOrDefault("partsJson"));
        model.setFrom(cursor.getStringOrDefault("from"));
        model.setSubject(cursor.getStringOrDefault("subject"));
        model.setTimestamp(cursor.getLongOrDefault("timestamp"));
        model.setColor(cursor.getIntOrDefault("color"));
    }

    @Override
    public final boolean exists(Message model, DatabaseWrapper wrapper) {
        // An id of 0 or less is treated as never saved and returns false without a query;
        // otherwise a count query filtered by the id decides. For example, id 0 gives false at
        // once, while id 5 runs a count WHERE `id`=5.
        return model.getId() > 0 && SQLite.selectCountOf().from(Message.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Message model) {
        OperatorGroup clause = OperatorGroup.clause();
        // Row identity rests on id alone; message_id and messageId take no part in it.
        clause.and(id.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run on every open without error, and AUTOINCREMENT keeps SQLite
        // from reusing the ids of deleted rows.
        return "CREATE TABLE IF NOT EXISTS `Message`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `message_id` INTEGER, `messageId` TEXT, `labelsJson` TEXT, `snippet` TEXT, `mimetype` TEXT, `headersJson` TEXT, `parentPartJson` TEXT, `partsJson` TEXT, `from` TEXT, `subject` TEXT, `timestamp` INTEGER, `color` INTEGER)";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Twelve placeholders without id, for inserts where the database assigns the key;
        // bindToInsertStatement fills them.
        return "INSERT INTO `Message`(`message_id`,`messageId`,`labelsJson`,`snippet`,`mimetype`,`headersJson`,`parentPartJson`,`partsJson`,`from`,`subject`,`timestamp`,`color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Thirteen placeholders including id, for inserting a model whose key is already set;
        // bindToStatement fills them.
        return "INSERT INTO `Message`(`id`,`message_id`,`messageId`,`labelsJson`,`snippet`,`mimetype`,`headersJson`,`parentPartJson`,`partsJson`,`from`,`subject`,`timestamp`,`color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `Message` SET `id`=?,`message_id`=?,`messageId`=?,`labelsJson`=?,`snippet`=?,`mimetype`=?,`headersJson`=?,`parentPartJson`=?,`partsJson`=?,`from`=?,`subject`=?,`timestamp`=?,`color`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Message` WHERE `id`=?";
    }

    @Override
    public final ModelSaver<Message> createSingleModelSaver() {
        // Saver for a table with an auto-incrementing key; it hands a generated id back to the
        // model through updateAutoIncrement.
        return new AutoIncrementModelSaver<Message>();
    }
}
