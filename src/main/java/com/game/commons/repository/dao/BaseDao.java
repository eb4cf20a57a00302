package com.game.commons.repository.dao;

import com.game.commons.repository.PageArg;
import com.game.commons.repository.UpdatePropertyValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 描述 所有DAO父类
 */
public interface BaseDao<T, PK extends Serializable> {
	/**
	 * 描述  根据id获取一个entity
	 * @param id
	 * @return
	 */
	public T get(PK id);
	
	/**
	 * 描述  获取全部对象
	 * @return
	 */
	public List<T> loadAll();
	
	
	/**
	 * 描述 更新entity
	 * @param entity
	 */
	public void update(T entity);
	
	
	/**
	 * 描述 保存entity
	 * @param entity
	 */
	public void save(T entity);
	
	/**
	 * 描述  保存数据对象
	 * @param entity
	 */
	public void saveAll(Collection<T> entity);
	
	/**
	 * 描述  更新数据对象
	 * @param entity
	 */
	public void updateAll(Collection<T> entity);
	
	public void deleteByKey(PK id);
	
	public int deleteByKeys(Collection<PK> ids);
	
	
	/**
	 * 描述 根据id进行批量修改
	 * @param id
	 * @param upv
	 * @return
	 */
	public int buleUpdate(PK id, UpdatePropertyValue upv);
	
	
	/**
	 * 描述  根据某个字段进行排序
	 * @param orderField
	 * @param pageArg
	 * @return
	 */
	public <K> List<K> listOrder(String orderField, PageArg pageArg);
	
}
