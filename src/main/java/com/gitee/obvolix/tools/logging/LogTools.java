/*
 * Static facade for logging as the caller: each level method delegates to the operator of one
 * global instance created once. The nested Api interfaces define the parts that instance exposes.
 * A helper finds the real caller frame and tells which classes to skip, and a maker fills {}
 * placeholders and renders filtered stack traces. An operator carries the five level methods, and
 * fluent builders assemble makers and operators from a trace package, back-layer depth, matchers
 * and entry class. Each part has an Aware interface for objects that receive and expose it.
 */
package com.gitee.obvolix.tools.logging;

import com.gitee.obvolix.able.matches.StringMatcher;

/**
 * 日志工具类, 以调用方的身份输出日志
 *
 */
public class LogTools {

    /** 全局日志实例 */
    public static final Api.GlobalInstance global = new LogInstance();

    /** 静态工具类私有构造方法 */
    private LogTools() {
    }

    /**
     * global.operator() is fetched on every call rather than kept, so whatever the global instance
     * returns at that moment does the logging.
     */
    public static void trace(String message, Object... args) {
        global.operator().trace(message, args);
    }

    public static void debug(String message, Object... args) {
        global.operator().debug(message, args);
    }

    public static void info(String message, Object... args) {
        global.operator().info(message, args);
    }

    public static void warn(String message, Object... args) {
        global.operator().warn(message, args);
    }

    public static void error(String message, Object... args) {
        global.operator().error(message, args);
    }

    /** 日志接口 */
    public interface Api {

        /** 日志辅助类 */
        interface Helper {

            /** 是否为查找调用方时忽略的类 */
            boolean isTraceIgnoreClass(String className);

            /** 查找入口类之后的真实调用方 */
            StackTraceElement findRealCaller(Class<?> entryPointer);

            /** 查找入口类之后的真实调用方 */
            StackTraceElement findRealCaller(String entryPointer);

            /**
             * Lets a component be handed the shared helper and give it back; the same pattern
             * repeats for maker, operator and builder.
             */
            interface Aware {

                void setLogHelper(Helper helper);

                Helper getLogHelper();
            }
        }

        /** 日志制造器 */
        interface Maker {

            /** 填充占位符{}, 末尾的异常参数输出为过滤后的异常堆栈 */
            String makeMessage(String format, Object... args);

            /** 填充占位符{}, 末尾的异常参数输出为过滤后的异常堆栈 */
            void makeMessage(StringBuffer buffer, String format, Object... args);

            /** 生成过滤后的异常堆栈 */
            StackTraceItems makeStackTraces(Throwable e);

            interface Aware {

                void setLogMaker(Maker maker);

                Maker getLogMarker();
            }
        }

        /** 日志操作器 */
        interface Operator {

            void trace(String message, Object... args);

            void debug(String message, Object... args);

            void info(String message, Object... args);

            void warn(String message, Object... args);

            void error(String message, Object... args);

            interface Aware {

                void setLogOperator(Operator operator);

                Operator getLogOperator();
            }
        }

        /** 日志构建器 */
        interface Builder {

            /**
             * Fluent builders: every setter returns the builder itself, and build() yields the
             * finished Maker or Operator.
             */
            MarkerBuilder maker();

            OperatorBuilder operator();

            /** 日志制造器构建器 */
            interface MarkerBuilder {

                MarkerBuilder tracePackage(String tracePackage);

                MarkerBuilder traceBackLayer(int traceBackLayer);

                MarkerBuilder traceMatcher(StringMatcher traceMatcher);

                MarkerBuilder traceExcludes(StringMatcher traceExcludes);

                MarkerBuilder objectToJson(boolean objectToJson);

                Maker build();
            }

            /** 日志操作器构建器 */
            interface OperatorBuilder {

                /**
                 * The entry class can be given by name or by Class, matching the two forms
                 * findRealCaller accepts.
                 */
                OperatorBuilder entryPointer(String entryPointer);

                OperatorBuilder entryPointer(Class<?> entryPointer);

                OperatorBuilder maker(Maker maker);

                OperatorBuilder tracePackage(String tracePackage);

                OperatorBuilder traceBackLayer(int traceBackLayer);

                OperatorBuilder traceMatcher(StringMatcher traceMatcher);

                Operator build();
            }

            interface Aware {

                void setLogBuilder(Builder builder);

                Builder getLogBuilder();
            }
        }

        /** 全局日志实例 */
        interface GlobalInstance {

            /**
             * This is the operator that every static level method of LogTools calls.
             */
            Operator operator();

            Maker maker();

            Helper helper();

            Builder builder();
        }
    }
}
