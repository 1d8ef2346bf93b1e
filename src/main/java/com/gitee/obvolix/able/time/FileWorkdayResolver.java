/*
 * Loads holiday and make-up workday dates from a text source into the parent's cache and treats
 * that list as complete. Each constructor opens a stream from a resource name, a File, a URL or a
 * given stream and hands it to readSettings, which reads line by line, switches between holiday
 * and workday mode on lines starting with "holidays" or "workdays", and parses the other lines
 * with DateTools.parse. Because isCached returns true for every day, the parent never calls
 * findSettings, so any date not listed falls back to the weekend rule.
 */
package com.gitee.obvolix.able.time;

import com.gitee.obvolix.able.enums.FileErrorCode;
import com.gitee.obvolix.able.exception.ResourceNotFoundException;
import com.gitee.obvolix.able.exception.ServiceException;
import com.gitee.obvolix.tools.files.PathTools;
import com.gitee.obvolix.tools.utils.DateTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 从文件中读取的工作日判定器<br>
 * 文件格式说明:<br>
 * 1. 每行只允许写一个数据<br>
 * 2. 以#或!开头的行为注释<br>
 * 3. 写一行holidays或workdays, 表示后面的日期属于节假日或工作日<br>
 * 
 * <pre><code>
 * holidays 以下为节假日
 * 20150610
 * 20150611
 * workdays 以下为补工作日
 * 20151010
 * </code></pre>
 */
public class FileWorkdayResolver extends SettingWorkdayResolver {

    /**
     * 构造器
     * 
     * @param file 资源文件路径
     */
    public FileWorkdayResolver(String file) {
        // The name is resolved through PathTools.findResource; a read failure becomes a
        // ServiceException whose details are the resource's URI path.
        URL url = PathTools.findResource(file);
        try (InputStream input = url.openStream()) {
            readSettings(input);
        } catch (IOException ex) {
            throw new ServiceException(FileErrorCode.FILE_READ_ERROR, ex).setDetails(PathTools.toUriPath(url));
        }
    }

    /**
     * 构造器
     * 
     * @param file 文件
     */
    public FileWorkdayResolver(File file) {
        try (InputStream input = new FileInputStream(file)) {
            readSettings(input);
        } catch (FileNotFoundException ex) {
            // A missing file becomes ResourceNotFoundException with the absolute path; any other
            // read error becomes ServiceException.
            String desc = "File location [" + file.getAbsolutePath() + "]";
            throw new ResourceNotFoundException(desc + " do not exist");
        } catch (IOException ex) {
            throw new ServiceException(FileErrorCode.FILE_READ_ERROR, ex).setDetails(file.getAbsolutePath());
        }
    }

    /**
     * 构造器
     * 
     * @param url URL地址
     */
    public FileWorkdayResolver(URL url) {
        try (InputStream input = url.openStream()) {
            readSettings(input);
        } catch (FileNotFoundException ex) {
            String desc = "URL location [" + PathTools.toUriPath(url) + "]";
            throw new ResourceNotFoundException(desc + " do not exist");
        } catch (IOException ex) {
            throw new ServiceException(FileErrorCode.FILE_READ_ERROR, ex).setDetails(url.toString());
        }
    }

    /**
     * 构造器 (读取完成后会关闭输入流)
     * 
     * @param input 输入流
     */
    public FileWorkdayResolver(InputStream input) {
        // The stream is closed by readSettings, since closing its reader closes the wrapped
        // stream.
        readSettings(input);
    }

    /**
     * 返回是否已缓存
     */
    @Override
    protected boolean isCached(int day) {
        // holidays中的节假日日期必须在文件中都列出, 其它的均为工作日或从weekends判断是否是周末
        return true;
    }

    /**
     * 从输入流中读取节假日设置
     * 
     * @param input 流
     */
    private void readSettings(InputStream input) {
        // No charset is given, so the platform default charset decodes the file.
        try (InputStreamReader isr = new InputStreamReader(input); //
                BufferedReader reader = new BufferedReader(isr)) {

            List<Date> holidays = new ArrayList<>();
            List<Date> workdays = new ArrayList<>();
            // Dates listed before any header line count as holidays.
            boolean isHoliday = true;

            String line;
            while ((line = reader.readLine()) != null) {

                // 空行
                if (line.length() == 0) {
                    continue;
                }

                // 注释写法
                String trimmed = line.trim();
                // Comment and blank tests use the trimmed line, but the header tests below use the
                // raw line, so a header must start at the first column; any text after the
                // keyword, as in "holidays 以下为节假日", is ignored.
                if (trimmed.startsWith("#") || trimmed.startsWith("!") || trimmed.length() == 0) {
                    continue;
                }

                // 切换节假日或补工作日
                if (line.startsWith("holidays")) {
                    isHoliday = true;
                    continue;
                } else if (line.startsWith("workdays")) {
                    isHoliday = false;
                    continue;
                }

                // 处理日期
                try {
                    // The raw line is parsed, so the accepted formats are whatever DateTools.parse
                    // accepts; a line that throws any exception is skipped without notice.
                    Date date = DateTools.parse(line);
                    if (isHoliday) {
                        holidays.add(date);
                    } else {
                        workdays.add(date);
                    }
                } catch (Exception ex) {
                    // 无法解析的非法日期
                }
            }

            // 放入缓存
            if (!holidays.isEmpty() || !workdays.isEmpty()) {
                // The cache is touched only when at least one date was parsed.
                putDateToCache(holidays, workdays);
            }
        } catch (IOException ex) {
            // Errors while reading lines or closing the reader surface as ServiceException without
            // path details.
            throw new ServiceException(FileErrorCode.FILE_READ_ERROR, ex);
        }
    }

}
