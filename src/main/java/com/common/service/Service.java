package com.common.service;

/**
 * DataArrangeService discards the return value and prints any exception thrown.
 */
public interface Service {
    /**
     * 数据处理接口，用于实现各种不同的数据处理，需要实现数据处理方法
     * @param entity 需要处理的数据
     * @throws Exception
     */
    Object service(Object entity) throws Exception;
}
