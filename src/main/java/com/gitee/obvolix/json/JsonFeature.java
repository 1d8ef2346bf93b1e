/*
 * Holds option flags for writing and reading JSON in two chainable classes, Serialization and
 * Deserialization, each with defaults set in field initializers. Every setter first asks the
 * instance's own ModifyStatus whether changes are still allowed, then stores the value and returns
 * this. lockToUnmodifiable freezes an instance. copy gives a new instance with the same flags but
 * its own ModifyStatus, so the source's lock does not carry over. The factory methods build a
 * fresh instance on every call, so two callers share flags only if they pass the same instance
 * around.
 */
package com.gitee.obvolix.json;

import com.gitee.obvolix.able.beans.ModifyStatus;

/**
 * JSON序列化/反序列化特性设置
 *
 */
public class JsonFeature {

    /**
     * 私有构造
     */
    private JsonFeature() {
    }

    /**
     * 创建默认的序列化特性
     *
     * @return 序列化特性
     */
    public static Serialization serialization() {
        // A new object per call means changing or locking the result does not affect later calls.
        return new Serialization();
    }

    /**
     * 创建默认的反序列化特性
     *
     * @return 反序列化特性
     */
    public static Deserialization deserialization() {
        // Like serialization(), a fresh instance per call, with all three flags starting false.
        return new Deserialization();
    }

    /**
     * 序列化特性
     */
    public static class Serialization {

        /** 只读控制 **/
        private final ModifyStatus modifyStatus = new ModifyStatus();
        /** 是否跳过transient字段 **/
        private boolean skipTransientField = true;
        /** 是否输出值为null的字段 **/
        private boolean writeNullValue = true;
        /** 值为null的数组是否输出为空数组 **/
        private boolean writeNullListAsEmpty;
        /** 值为null的字符串是否输出为空字符串 **/
        private boolean writeNullStringAsEmpty;
        /** 值为null的数字是否输出为0 **/
        private boolean writeNullNumberAsZero;
        /** 值为null的布尔值是否输出为false **/
        private boolean writeNullBooleanAsFalse;
        /** BigDecimal是否以纯数字串输出 **/
        private boolean writeBigDecimalAsPlain = true;
        /** 是否格式化输出 **/
        private boolean prettyFormat;
        /** 时间日期是否以时间戳输出 **/
        private boolean writeDateAsTimestamp;
        /** 时间日期格式 **/
        private String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
        /** 是否处理循环引用 **/
        private boolean handleCircularReference = true;
        /** 枚举是否以toString()输出 **/
        private boolean writeEnumUsingToString = true;
        /** 字段名是否使用引号 **/
        private boolean quoteFieldNames = true;

        /**
         * 复制为一个可修改的新实例
         *
         * @return 新实例
         */
        public Serialization copy() {
            // new Serialization() gives the copy its own ModifyStatus, so locking this instance
            // does not lock the copy, and the reverse holds too.
            Serialization copy = new Serialization();
            // Each flag is listed by hand; a field added to the class but left out here falls back
            // to its initializer value in every copy.
            copy.skipTransientField = this.skipTransientField;
            copy.writeNullValue = this.writeNullValue;
            copy.writeNullListAsEmpty = this.writeNullListAsEmpty;
            copy.writeNullStringAsEmpty = this.writeNullStringAsEmpty;
            copy.writeNullNumberAsZero = this.writeNullNumberAsZero;
            copy.writeNullBooleanAsFalse = this.writeNullBooleanAsFalse;
            copy.writeBigDecimalAsPlain = this.writeBigDecimalAsPlain;
            copy.prettyFormat = this.prettyFormat;
            copy.writeDateAsTimestamp = this.writeDateAsTimestamp;
            // The pattern string is shared by reference, which needs no deeper copy since String
            // is immutable.
            copy.dateFormatPattern = this.dateFormatPattern;
            copy.handleCircularReference = this.handleCircularReference;
            copy.writeEnumUsingToString = this.writeEnumUsingToString;
            copy.quoteFieldNames = this.quoteFieldNames;
            return copy;
        }

        /**
         * 锁定为只读, 之后调用setter将抛出UnsupportedOperationException
         *
         * @return 当前实例
         */
        public Serialization lockToUnmodifiable() {
            // Only the lock state changes; the flags keep their values and the getters still work
            // on a locked instance.
            this.modifyStatus.lockToUnmodifiable();
            // Returning this allows chaining, e.g.
            // JsonFeature.serialization().setPrettyFormat(true).lockToUnmodifiable().
            return this;
        }

        public boolean isSkipTransientField() {
            return skipTransientField;
        }

        public Serialization setSkipTransientField(boolean skipTransientField) {
            // The check comes before the assignment, so on a locked instance the call throws and
            // the old value stays.
            this.modifyStatus.checkModifiable();
            this.skipTransientField = skipTransientField;
            return this;
        }

        public boolean isWriteNullValue() {
            return writeNullValue;
        }

        /**
         * Defaults to true, the only null-handling flag that starts on; the four writeNull...As...
         * flags start false.
         */
        public Serialization setWriteNullValue(boolean writeNullValue) {
            this.modifyStatus.checkModifiable();
            this.writeNullValue = writeNullValue;
            return this;
        }

        public boolean isWriteNullListAsEmpty() {
            return writeNullListAsEmpty;
        }

        public Serialization setWriteNullListAsEmpty(boolean writeNullListAsEmpty) {
            this.modifyStatus.checkModifiable();
            this.writeNullListAsEmpty = writeNullListAsEmpty;
            return this;
        }

        public boolean isWriteNullStringAsEmpty() {
            return writeNullStringAsEmpty;
        }

        public Serialization setWriteNullStringAsEmpty(boolean writeNullStringAsEmpty) {
            this.modifyStatus.checkModifiable();
            this.writeNullStringAsEmpty = writeNullStringAsEmpty;
            return this;
        }

        public boolean isWriteNullNumberAsZero() {
            return writeNullNumberAsZero;
        }

        public Serialization setWriteNullNumberAsZero(boolean writeNullNumberAsZero) {
            this.modifyStatus.checkModifiable();
            this.writeNullNumberAsZero = writeNullNumberAsZero;
            return this;
        }

        public boolean isWriteNullBooleanAsFalse() {
            return writeNullBooleanAsFalse;
        }

        public Serialization setWriteNullBooleanAsFalse(boolean writeNullBooleanAsFalse) {
            this.modifyStatus.checkModifiable();
            this.writeNullBooleanAsFalse = writeNullBooleanAsFalse;
            return this;
        }

        public boolean isWriteBigDecimalAsPlain() {
            return writeBigDecimalAsPlain;
        }

        /**
         * Defaults to true, so BigDecimal values are marked for plain digit output unless turned
         * off.
         */
        public Serialization setWriteBigDecimalAsPlain(boolean writeBigDecimalAsPlain) {
            this.modifyStatus.checkModifiable();
            this.writeBigDecimalAsPlain = writeBigDecimalAsPlain;
            return this;
        }

        public boolean isPrettyFormat() {
            return prettyFormat;
        }

        public Serialization setPrettyFormat(boolean prettyFormat) {
            this.modifyStatus.checkModifiable();
            this.prettyFormat = prettyFormat;
            return this;
        }

        public boolean isWriteDateAsTimestamp() {
            return writeDateAsTimestamp;
        }

        /**
         * Timestamp output and dateFormatPattern are separate settings; setting one does not
         * change the other.
         */
        public Serialization setWriteDateAsTimestamp(boolean writeDateAsTimestamp) {
            this.modifyStatus.checkModifiable();
            this.writeDateAsTimestamp = writeDateAsTimestamp;
            return this;
        }

        public String getDateFormatPattern() {
            return dateFormatPattern;
        }

        /**
         * The pattern is stored as given, with no null or syntax check here.
         */
        public Serialization setDateFormatPattern(String dateFormatPattern) {
            this.modifyStatus.checkModifiable();
            this.dateFormatPattern = dateFormatPattern;
            return this;
        }

        public boolean isHandleCircularReference() {
            return handleCircularReference;
        }

        public Serialization setHandleCircularReference(boolean handleCircularReference) {
            this.modifyStatus.checkModifiable();
            this.handleCircularReference = handleCircularReference;
            return this;
        }

        public boolean isWriteEnumUsingToString() {
            return writeEnumUsingToString;
        }

        public Serialization setWriteEnumUsingToString(boolean writeEnumUsingToString) {
            this.modifyStatus.checkModifiable();
            this.writeEnumUsingToString = writeEnumUsingToString;
            return this;
        }

        public boolean isQuoteFieldNames() {
            return quoteFieldNames;
        }

        /**
         * One of six flags that default to true; the other five are skipTransientField,
         * writeNullValue, writeBigDecimalAsPlain, handleCircularReference and
         * writeEnumUsingToString.
         */
        public Serialization setQuoteFieldNames(boolean quoteFieldNames) {
            this.modifyStatus.checkModifiable();
            this.quoteFieldNames = quoteFieldNames;
            return this;
        }
    }

    /**
     * 反序列化特性
     */
    public static class Deserialization {

        /** 只读控制 **/
        private final ModifyStatus modifyStatus = new ModifyStatus();
        /** 遇到未知字段是否报错 **/
        private boolean failOnUnknownFields;
        /** 浮点数是否使用BigDecimal **/
        private boolean useBigDecimalForFloats;
        /** 遇到未知枚举值是否报错 **/
        private boolean failOnUnknownEnumValues;

        /**
         * 复制为一个可修改的新实例
         *
         * @return 新实例
         */
        public Deserialization copy() {
            // As in Serialization.copy, the new instance brings its own ModifyStatus, so this
            // instance's lock is not carried over.
            Deserialization copy = new Deserialization();
            // All three flags are copied by hand; a new flag must be added here too, or copies
            // will reset it to its initial value.
            copy.failOnUnknownFields = this.failOnUnknownFields;
            copy.useBigDecimalForFloats = this.useBigDecimalForFloats;
            copy.failOnUnknownEnumValues = this.failOnUnknownEnumValues;
            return copy;
        }

        /**
         * 锁定为只读, 之后调用setter将抛出UnsupportedOperationException
         *
         * @return 当前实例
         */
        public Deserialization lockToUnmodifiable() {
            // Same lock as in Serialization: later setters fail, and getters keep working.
            this.modifyStatus.lockToUnmodifiable();
            return this;
        }

        public boolean isFailOnUnknownFields() {
            return failOnUnknownFields;
        }

        public Deserialization setFailOnUnknownFields(boolean failOnUnknownFields) {
            // Checked before assignment, so a locked instance keeps its value when this throws.
            this.modifyStatus.checkModifiable();
            this.failOnUnknownFields = failOnUnknownFields;
            return this;
        }

        public boolean isUseBigDecimalForFloats() {
            return useBigDecimalForFloats;
        }

        public Deserialization setUseBigDecimalForFloats(boolean useBigDecimalForFloats) {
            this.modifyStatus.checkModifiable();
            this.useBigDecimalForFloats = useBigDecimalForFloats;
            return this;
        }

        public boolean isFailOnUnknownEnumValues() {
            return failOnUnknownEnumValues;
        }

        public Deserialization setFailOnUnknownEnumValues(boolean failOnUnknownEnumValues) {
            // All three Deserialization flags start false, so this one stays off unless set to
            // true.
            this.modifyStatus.checkModifiable();
            this.failOnUnknownEnumValues = failOnUnknownEnumValues;
            return this;
        }
    }
}
