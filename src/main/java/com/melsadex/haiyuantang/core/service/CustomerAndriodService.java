package com.melsadex.haiyuantang.core.service;

/**
 * 用户接口
 */
public interface CustomerAndriodService {
	
	/**
	 * 通过用户登录名验证是否已存在
	 * @param name 商户登录名称
	 * @return true,false
	 */
	boolean hasCustomer(String name);
	
	/**
     * 结识添加一个用户信息
     * @param name 用户登录手机号
     */
	boolean createCustomer(String name);
	
	 /** 
	   * 验证用户是否禁用
	   * @param name 用户登录名
	   * @return true or false
	   */
	boolean findCustomerEnabled(String name);
	
	/**
	   * 修改用户登录名
	   * @param newName 新登录名
	   * @param oldName 原登录名
	   * @return true or false
	   */
	boolean amendCustomer(String newName,String oldName);
}
