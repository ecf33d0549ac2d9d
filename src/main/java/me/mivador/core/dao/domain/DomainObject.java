/*
 * Base for stored objects that carries the row id and a shallow clone.
 */
package me.mivador.core.dao.domain;

import java.io.Serializable;

/**
 * 可存储对象的基类。id 对应表中的 _id 列（INTEGER PRIMARY KEY AUTOINCREMENT），
 * 未保存的对象 id 为 null。
 */
public abstract class DomainObject implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected Integer id;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * 浅拷贝：字段值被复制，字段引用的对象是共用的。
	 */
	@Override
	public Object clone()
	{
		try
		{
			// The class implements Cloneable, so Object.clone does not throw here; the catch only
			// satisfies the checked exception.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
