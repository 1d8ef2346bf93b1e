package com.gitee.obvolix.able.map.walk;

import com.gitee.obvolix.able.model.entry.EachEntry;

/**
 * Map遍历
 */
public interface MapWalker {

    /**
     * 遍历拦截器: 每个条目调用一次
     */
    interface EachInterceptor {

        /**
         * 处理条目
         *
         * @param entry 条目
         */
        void intercept(EachEntry entry);
    }

}
