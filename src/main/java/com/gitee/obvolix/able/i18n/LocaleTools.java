package com.gitee.obvolix.able.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 国际化工具类
 */
public class LocaleTools {

    /** 默认消息的资源文件(类路径, UTF-8) **/
    private static final String MESSAGES_PATH = "settings/i18n/messages.properties";

    /** 默认消息 **/
    private static final Properties MESSAGES = loadMessages();

    private LocaleTools() {
    }

    /**
     * 获取返回码的默认消息
     *
     * @param code 返回码
     * @return 默认消息, 未知的返回码返回null
     */
    public static String toDefaultMessage(String code) {
        return code == null ? null : MESSAGES.getProperty(code);
    }

    private static Properties loadMessages() {
        Properties properties = new Properties();
        ClassLoader loader = LocaleTools.class.getClassLoader();
        try (InputStream input = loader.getResourceAsStream(MESSAGES_PATH)) {
            if (input != null) {
                try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read " + MESSAGES_PATH, e);
        }
        return properties;
    }

}
