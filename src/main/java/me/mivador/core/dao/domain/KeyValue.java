/*
 * Stored key/value pair mapped by Storer, with column names taken from the field annotations. The
 * unique index on key makes SQLite refuse a second row with the same key.
 * Storer.dbCursorToDomainObject calls the no-arg constructor when reading rows.
 */
package me.mivador.core.dao.domain;

import me.mivador.core.dao.annotation.NeedStore;

/**
 * 键值对，存于表 key_value 的 key、value 两列；key 上建唯一索引。
 */
@NeedStore(name = Columns.TABLE_KEY_VALUE)
public class KeyValue extends DomainObject
{
	private static final long serialVersionUID = 1L;

	@NeedStore(name = Columns.KEY_VALUE_KEY, unique_index = true)
	private String key;

	@NeedStore(name = Columns.KEY_VALUE_VALUE)
	private String value;

	public KeyValue()
	{
	}

	public KeyValue(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
