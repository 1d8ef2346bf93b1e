/*
 * Converts between byte arrays and text with one fixed charset: encode turns bytes into a String
 * and decode turns a String back into bytes, the reverse of the charset's own encode and decode
 * terms.
 */
package com.gitee.obvolix.tools.codec.bytes;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字符集编解码器<br>
 * encode = 字节数组转为文本, decode = 文本转为字节数组
 *
 */
public class TextCodec implements ByteCodec {

    /** UTF-8字符集编解码器 **/
    public static final TextCodec UTF8 = new TextCodec(StandardCharsets.UTF_8);

    /** 字符集 **/
    private final Charset charset;

    /**
     * 构造方法
     *
     * @param charset 字符集
     */
    public TextCodec(Charset charset) {
        this.charset = charset;
    }

    @Override
    public String encode(byte[] bytes) {
        return new String(bytes, charset);
    }

    @Override
    public byte[] decode(String string) {
        return string.getBytes(charset);
    }

}
