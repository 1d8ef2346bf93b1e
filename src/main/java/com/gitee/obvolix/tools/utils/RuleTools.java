package com.gitee.obvolix.tools.utils;

import com.gitee.obvolix.able.enums.FileErrorCode;
import com.gitee.obvolix.able.exception.ServiceException;
import com.gitee.obvolix.tools.files.PathTools;
import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * 规则解析工具类
 *
 */
public class RuleTools {


    /**
     * 私有构造
     */
    private RuleTools() {
    }


    /**
     * 解析字段表达式, 返回${...}中的字段路径
     *
     * @param string 规则文本, 如 ${user.name}
     * @return 字段路径, 不是字段表达式时返回null
     */
    public static String unwrapFieldExpression(String string) {
        if (string == null) {
            return null;
        }
        String text = string.trim();
        if (text.startsWith("${") && text.endsWith("}")) {
            return text.substring(2, text.length() - 1).trim();
        }
        return null;
    }

    /**
     * 解析类JSON文本为Map(字段名可以不带引号, 可以使用单引号)
     *
     * @param name 参数名称
     * @param string 类JSON文本, 如 {delimiter:'-', ranges:'1~2,4~end'}
     * @return Map
     * @throws IllegalArgumentException 不是JSON对象
     */
    public static Map<String, Object> parseJsonLikeness(String name, String string) {
        Map<String, Object> map;
        try {
            map = JsonTools.parseAsMap(string);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(name + " format error: " + e.getMessage(), e);
        }
        if (map == null || VerifyTools.isBlank(string)) {
            throw new IllegalArgumentException(name + " is not a json object: " + string);
        }
        return map;
    }

    /**
     * 读取YAML配置文件中指定键下的配置
     *
     * @param url YAML文件地址
     * @param key 键
     * @return 键下的配置, 不存在或不是Map时返回null
     */
    public static Map<String, Object> parseYamlConfig(URL url, String key) {
        Object root;
        try (InputStream input = url.openStream()) {
            root = new Yaml().load(input);
        } catch (IOException e) {
            throw new ServiceException(FileErrorCode.FILE_READ_ERROR, e).setDetails(PathTools.toUriPath(url));
        }
        if (!(root instanceof Map)) {
            return null;
        }
        Object value = ((Map<?, ?>) root).get(key);
        if (!(value instanceof Map)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) value;
        return map;
    }

}
