/*
 * Locates a resource by name, trying the class path before the file system, and turns a resource
 * URL into readable scheme-plus-path text with escapes decoded.
 */
package com.gitee.obvolix.tools.files;

import com.gitee.obvolix.able.exception.ResourceNotFoundException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 路径工具类
 *
 */
public class PathTools {

    /**
     * 私有构造
     */
    private PathTools() {
    }

    /**
     * 查找资源: 先从类路径中查找, 再查找文件
     *
     * @param path 资源路径
     * @return 资源URL
     * @throws ResourceNotFoundException 类路径和文件都不存在
     */
    public static URL findResource(String path) {
        // The thread's context loader is preferred, but it can be null on some threads, so the
        // class's own loader is the fallback.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = PathTools.class.getClassLoader();
        }
        // Class loader names take no leading slash, so '/conf/a.txt' is looked up as 'conf/a.txt',
        // while the file fallback below keeps the original path.
        String name = path.startsWith("/") ? path.substring(1) : path;
        URL url = loader.getResource(name);
        if (url != null) {
            return url;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                return file.toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalStateException("File location [" + file.getAbsolutePath() + "] is not a URL", e);
            }
        }
        throw new ResourceNotFoundException("Resource location [" + path + "] do not exist");
    }

    /**
     * 将URL转换为可读的路径文本(解码转义字符)
     *
     * @param url URL
     * @return 路径文本, 如 file:/home/user/my settings/holidays.txt
     */
    public static String toUriPath(URL url) {
        try {
            // toURI fails on URLs that are not valid URIs, and then the raw URL text is returned
            // instead.
            URI uri = url.toURI();
            return uri.getScheme() + ":" + uri.getSchemeSpecificPart();
        } catch (URISyntaxException e) {
            return url.toString();
        }
    }

}
