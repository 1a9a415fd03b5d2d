/*
 * Takes entities from a blocking queue in arrival order and hands each to the Service registered
 * for its type. It returns at once if the queue or the map is null or the map is empty; otherwise
 * it never returns.
 */
package com.common.service;

import com.android.common.entity.Entity;

import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * 数据处理类
 */
public class DataArrangeService implements Runnable {
    
    private BlockingQueue<Entity> entitys;
    public Map<Integer,Service> services;

    /**
     * 构造方法,初始化属性
     * @param entitys 需要处理的数据 阻塞队列FIFO
     * @param services 处理数据的服务 key type
     */
    public DataArrangeService(BlockingQueue<Entity> entitys, Map<Integer,Service> services){
        this.entitys = entitys;
        this.services = services;
    }
    
	@Override
	public void run() {
        if(entitys == null || services == null || services.size() == 0){
            return;
        }
        for(;;){
            Entity entity;
            try {
                entity = entitys.take();
                // An entity whose type has no service is dropped. Any exception, including an
                // interrupt during take(), is printed and the loop goes on.
                Service service = services.get(entity.type);
                if(service != null){
                    service.service(entity);
                }   
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

}
