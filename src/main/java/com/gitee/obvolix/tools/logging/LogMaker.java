/*
 * Turns {}-style log templates into text through String.format and, when a Throwable trails the
 * arguments, appends that throwable's stack trace. The trace is gathered for the throwable and for
 * each cause in turn, then passed through filterStackTraces, the hook that subclasses override to
 * drop lines. Each argument goes through convertArgument, which calls StringTools.stringify with
 * the objectToJson flag.
 */
package com.gitee.obvolix.tools.logging;

import com.gitee.obvolix.tools.utils.StringTools;

class LogMaker implements LogTools.Api.Maker {

    private boolean objectToJson = true;

    /** Java异常原因固定前缀 */
    private static final String CAUSED_BY = "Caused by: ";

    public boolean isObjectToJson() {
        return objectToJson;
    }

    public LogMaker setObjectToJson(boolean objectToJson) {
        this.objectToJson = objectToJson;
        return this;
    }

    @Override
    public String makeMessage(String format, Object... args) {
        if (format == null) return null;
        StringBuffer buffer = new StringBuffer();
        makeMessage(buffer, format, args);
        return buffer.toString();
    }

    @Override
    public void makeMessage(StringBuffer buffer, String format, Object... args) {
        if (format == null) return;
        // Without arguments the template is appended untouched, with no placeholder filling and no
        // % escaping.
        if (args == null || args.length == 0) {
            buffer.append(format);
            return;
        }

        // 参数数目
        int count = StringTools.countSubstring(format, "{}");

        // 最后一个参数及是否异常
        Object last = args[args.length - 1];
        boolean traces = false;
        // Example: "a {}" with ("x", ex) has one placeholder for two arguments, so it prints "a x"
        // and then ex's trace on a new line. "a {} {}" with the same arguments puts the converted
        // ex into the second slot and adds no trace.
        if (last instanceof Throwable && count < args.length) {
            // 如果传入了Throwable参数, 且占位符{}不足, 则最后一个参数为异常对象
            traces = true;
        }

        // 当使用String.format进行格式化时，占位符号必须是%s, 这里先转义原有的%, 再将占位符{}替换成%s
        String fmt = StringTools.replace(StringTools.replace(format, "%", "%%"), "{}", "%s");

        // 转换实际参数
        Object[] params = new Object[count];
        // Only count slots are filled, so arguments beyond the placeholders are not printed, and
        // missing arguments leave a literal {}: "a {} {}" with ("x") becomes "a x {}".
        for (int i = 0; i < count; i++) {
            if (i < args.length) {
                params[i] = convertArgument(args[i]);
            } else {
                params[i] = "{}"; // 补充未匹配的占位符
            }
        }
        buffer.append(String.format(fmt, params));

        if (traces) {
            StackTraceItems errors = makeStackTraces((Throwable) last);
            buffer.append('\n').append(errors.toString());
        }
    }

    protected StackTraceItems filterStackTraces(StackTraceItems sources) {
        return sources;
    }

    protected Object convertArgument(Object item) {
        return StringTools.stringify(item, this.objectToJson);
    }

    @Override
    public StackTraceItems makeStackTraces(Throwable e) {
        StackTraceItems errors = new StackTraceItems();
        extract(errors, e, null);
        return filterStackTraces(errors);
    }

    /**
     * The recursion lists each throwable's own frames, prefixing every cause's first line with
     * Caused by:, and passes true to ofPackage only for the first frame of each throwable.
     */
    private static void extract(StackTraceItems items, Throwable t, StackTraceElement[] parentSTE) {
        StackTraceElement[] ste = t.getStackTrace();
        int numberOfCommonFrames = findNumberOfCommonFrames(ste, parentSTE);

        // 格式化异常堆栈的首行
        items.add(formatFirstLine(t, parentSTE));

        int size = 0;
        for (int i = 0; i < ste.length - numberOfCommonFrames; i++) {
            String trace = ste[i].toString();
            items.add(StackTraceItem.ofPackage(trace, size == 0));
            size++;
        }

        Throwable cause = t.getCause();
        if (cause != null) {
            extract(items, cause, ste);
        }
    }

    private static StackTraceItem formatFirstLine(Throwable t, StackTraceElement[] parentSTE) {
        String message = parentSTE == null ? t.toString() : (CAUSED_BY + t.toString());
        return StackTraceItem.ofMessage(message);

    } // 格式化异常堆栈的首行

    /**
     * Counts equal frames from the bottom of both stacks; a cause with 10 frames whose last 6
     * match its parent lists only 4. A top-level throwable has no parent and keeps all of its
     * frames.
     */
    private static int findNumberOfCommonFrames(StackTraceElement[] ste, StackTraceElement[] parentSTE) {
        if (parentSTE == null) {
            return 0;

        } else {
            int steIndex = ste.length - 1;
            int parentIndex = parentSTE.length - 1;
            int count = 0;

            while (steIndex >= 0 && parentIndex >= 0 && ste[steIndex].equals(parentSTE[parentIndex])) {
                ++count;
                --steIndex;
                --parentIndex;
            }
            return count;
        }
    }
}
