/*
 * Holds the process-wide logging parts (maker, operator, builder and helper), each of which can be
 * replaced through its setter. The get/set pairs and the short accessors return the same fields.
 * The nested builders turn optional settings into a maker or an operator, choosing the most
 * specific implementation whose settings were given, so callers can assemble either one without
 * naming the concrete classes.
 */
package com.gitee.obvolix.tools.logging;

import com.gitee.obvolix.able.matches.StringMatcher;

class LogInstance implements LogTools.Api.GlobalInstance,
        LogTools.Api.Operator.Aware, LogTools.Api.Maker.Aware,
        LogTools.Api.Builder.Aware, LogTools.Api.Helper.Aware {

    /**
     * The operator's initializer reads maker, so maker must stay declared first; if the two were
     * swapped, the operator would receive null. The default maker keys on com.gitee.obvolix and
     * keeps one caller layer beyond it.
     */
    private LogTools.Api.Maker    maker    = new CallerLogMaker("com.gitee.obvolix").setTraceBackLayer(1);
    private LogTools.Api.Operator operator = new LogOperator(LogTools.class, maker);
    private LogTools.Api.Builder  builder  = new LogBuilder();
    private LogTools.Api.Helper   helper   = new LogHelper();

    @Override
    public void setLogMaker(LogTools.Api.Maker maker) {
        // Only the field is replaced; an operator built earlier, including the default one, keeps
        // the maker object it was given.
        this.maker = maker;
    }

    @Override
    public LogTools.Api.Maker getLogMarker() {
        return maker;
    }

    @Override
    public void setLogOperator(LogTools.Api.Operator operator) {
        this.operator = operator;
    }

    @Override
    public LogTools.Api.Operator getLogOperator() {
        return operator;
    }

    @Override
    public void setLogHelper(LogTools.Api.Helper helper) {
        this.helper = helper;
    }

    @Override
    public LogTools.Api.Helper getLogHelper() {
        return helper;
    }

    @Override
    public void setLogBuilder(LogTools.Api.Builder builder) {
        this.builder = builder;
    }

    @Override
    public LogTools.Api.Builder getLogBuilder() {
        return builder;
    }

    @Override
    public LogTools.Api.Operator operator() {
        return operator;
    }

    @Override
    public LogTools.Api.Maker maker() {
        return maker;
    }

    @Override
    public LogTools.Api.Helper helper() {
        return helper;
    }

    @Override
    public LogTools.Api.Builder builder() {
        return builder;
    }

    /**
     * Each call returns a new builder, so settings never carry over between builds.
     */
    protected static class LogBuilder implements LogTools.Api.Builder {

        @Override
        public LogTools.Api.Builder.MarkerBuilder maker() {
            return new LogMakerBuilder();
        }

        @Override
        public LogTools.Api.Builder.OperatorBuilder operator() {
            return new LogOperatorBuilder();
        }
    }

    protected static class LogMakerBuilder implements LogTools.Api.Builder.MarkerBuilder {

        /**
         * Unset values stay null or 0; objectToJson starts as true to match LogMaker's default.
         */
        private String tracePackage;
        private int traceBackLayer;
        private StringMatcher traceMatcher;
        private StringMatcher traceExcludes;
        private boolean objectToJson = true;

        @Override
        public LogMakerBuilder tracePackage(String tracePackage) {
            this.tracePackage = tracePackage;
            return this;
        }

        @Override
        public LogMakerBuilder traceBackLayer(int traceBackLayer) {
            this.traceBackLayer = traceBackLayer;
            return this;
        }

        @Override
        public LogMakerBuilder traceMatcher(StringMatcher traceMatcher) {
            this.traceMatcher = traceMatcher;
            return this;
        }

        @Override
        public LogMakerBuilder traceExcludes(StringMatcher traceExcludes) {
            this.traceExcludes = traceExcludes;
            return this;
        }

        @Override
        public LogTools.Api.Builder.MarkerBuilder objectToJson(boolean objectToJson) {
            this.objectToJson = objectToJson;
            return this;
        }

        @Override
        public LogTools.Api.Maker build() {
            // A trace package takes priority and every setting is copied over; otherwise any
            // matcher gives a FilterLogMaker, and with neither a plain LogMaker is built. Example:
            // with only traceExcludes set, the result is a FilterLogMaker that drops the excluded
            // lines.
            if (this.tracePackage != null) {
                return new CallerLogMaker(this.tracePackage)
                        .setTraceBackLayer(this.traceBackLayer)
                        .setTraceMatcher(this.traceMatcher)
                        .setTraceExcludes(this.traceExcludes)
                        .setObjectToJson(this.objectToJson);

            } else if (this.traceMatcher != null || this.traceExcludes != null) {
                return new FilterLogMaker()
                        .setTraceMatcher(this.traceMatcher)
                        .setTraceExcludes(this.traceExcludes)
                        .setObjectToJson(this.objectToJson);

            } else {
                return new LogMaker().setObjectToJson(this.objectToJson);
            }
        }
    }

    protected static class LogOperatorBuilder implements LogTools.Api.Builder.OperatorBuilder {

        private String entryPointer;
        private LogTools.Api.Maker maker;
        private String tracePackage;
        private int traceBackLayer;
        private StringMatcher traceMatcher;

        @Override
        public LogOperatorBuilder entryPointer(String entryPointer) {
            this.entryPointer = entryPointer;
            return this;
        }

        @Override
        public LogOperatorBuilder entryPointer(Class<?> entryPointer) {
            this.entryPointer = entryPointer.getName();
            return this;
        }

        @Override
        public LogOperatorBuilder maker(LogTools.Api.Maker maker) {
            this.maker = maker;
            return this;
        }

        @Override
        public LogOperatorBuilder tracePackage(String tracePackage) {
            this.tracePackage = tracePackage;
            return this;
        }

        @Override
        public LogOperatorBuilder traceBackLayer(int traceBackLayer) {
            this.traceBackLayer = traceBackLayer;
            return this;
        }

        @Override
        public LogOperatorBuilder traceMatcher(StringMatcher traceMatcher) {
            this.traceMatcher = traceMatcher;
            return this;
        }

        @Override
        public LogTools.Api.Operator build() {
            if (this.entryPointer == null) throw new IllegalStateException("Missing required argument 'entryPointer'");

            // An explicit maker takes precedence and the trace settings are ignored. A trace
            // package yields a CallerLogMaker with only the back layer and matcher copied, so its
            // objectToJson stays at LogMaker's default of true. A lone matcher yields a
            // FilterLogMaker, and otherwise the one-argument LogOperator constructor is used.
            if (this.maker != null) {
                return new LogOperator(this.entryPointer, this.maker);

            } else if (this.tracePackage != null) {
                LogTools.Api.Maker maker = new CallerLogMaker(this.tracePackage)
                        .setTraceBackLayer(this.traceBackLayer)
                        .setTraceMatcher(this.traceMatcher);

                return new LogOperator(this.entryPointer, maker);

            } else if (this.traceMatcher != null) {
                return new LogOperator(this.entryPointer, new FilterLogMaker(this.traceMatcher));

            } else {
                return new LogOperator(this.entryPointer);
            }
        }
    }
}
