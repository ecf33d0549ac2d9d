package me.mivador.core.dao;

import me.mivador.core.dao.domain.DomainObject;

/**
 * 
 * @Description: sqlite 数据访问层接口
 * 
 */
public interface Dao {

	/**
	 * 描述：保存
	 * 
	 * @param object
	 * @return 返回能否保存成功
	 */
	boolean save(DomainObject object);

	/**
	 * 根据id删除指定的数据
	 * 
	 * @param id
	 */
	void delete(int id, Class<? extends DomainObject> clazz);

	/**
	 * 根据对象的id删除指定的数据
	 * 
	 * @param object
	 */
	void delete(DomainObject object);

	/**
	 * 描述：根据ID修改数据
	 */
	void update(DomainObject object);

	/**
	 * 描述：根据ID查询对象信息
	 * 
	 * @param id
	 * @return data
	 */
	DomainObject findById(int id, Class<? extends DomainObject> clazz);

}
