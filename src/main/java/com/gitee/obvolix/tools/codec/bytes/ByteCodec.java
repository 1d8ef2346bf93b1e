package com.gitee.obvolix.tools.codec.bytes;

/**
 * 字节数组编解码器
 *
 */
public interface ByteCodec {

    /**
     * 将字节数组编码为字符串
     *
     * @param bytes 字节数组
     * @return 字符串
     */
    String encode(byte[] bytes);

    /**
     * 将字符串解码为字节数组
     *
     * @param string 字符串
     * @return 字节数组
     */
    byte[] decode(String string);

}
