/*
 * Maps to the "CustomData" table, where the integer Id is the primary key set in code, not
 * generated.
 */
package com.renvebex.sdk.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CustomData")
public class LinkContextData
{
    @DatabaseField(columnName = "Id", id = true, dataType = DataType.INTEGER, canBeNull = false)
    public int ID = 0;
}
