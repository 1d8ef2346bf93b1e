package com.gitee.obvolix.able.beans;

/**
 * 标记接口: 对象的文本即它的toString(), 输出时不转换为JSON
 */
public interface Stringifiable {

}
