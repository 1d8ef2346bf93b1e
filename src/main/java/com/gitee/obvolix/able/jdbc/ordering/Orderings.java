package com.gitee.obvolix.able.jdbc.ordering;

import java.util.ArrayList;

/**
 * 排序项列表, 文本形式如: "name asc, age desc"
 */
public class Orderings extends ArrayList<Orderings.Item> {

    private static final long serialVersionUID = 1L;

    /**
     * 解析排序文本, 如: "name asc, age desc"; 排序方向缺省为asc, 空文本返回空列表
     *
     * @param text 排序文本
     * @return 排序项列表
     * @throws IllegalArgumentException 排序方向不是asc或desc, 或一项多于两个单词
     */
    public static Orderings of(String text) {
        Orderings orderings = new Orderings();
        if (text == null) {
            return orderings;
        }
        for (String part : text.split(",")) {
            String string = part.trim();
            if (string.isEmpty()) {
                continue;
            }
            String[] words = string.split("\\s+");
            if (words.length > 2) {
                throw new IllegalArgumentException("Ordering format error: " + string);
            }
            Direction direction = words.length == 1 ? Direction.ASC : Direction.of(words[1]);
            orderings.add(new Item(words[0], direction));
        }
        return orderings;
    }

    /**
     * 转换为排序文本, 如: "name asc, age desc"; 没有排序项时返回空字符串
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        for (Item item : this) {
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(item);
        }
        return buffer.toString();
    }

    /**
     * 排序方向
     */
    public enum Direction {

        /** 升序 **/
        ASC,

        /** 降序 **/
        DESC;

        /**
         * 根据文本(不区分大小写)获取排序方向
         *
         * @param text asc或desc
         * @return 排序方向
         * @throws IllegalArgumentException 不是asc或desc
         */
        public static Direction of(String text) {
            for (Direction item : values()) {
                if (item.name().equalsIgnoreCase(text)) {
                    return item;
                }
            }
            throw new IllegalArgumentException("Ordering direction error: " + text);
        }
    }

    /**
     * 排序项
     */
    public static class Item {

        /** 字段名 **/
        private final String field;
        /** 排序方向 **/
        private final Direction direction;

        public Item(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }

        public String getField() {
            return field;
        }

        public Direction getDirection() {
            return direction;
        }

        @Override
        public String toString() {
            return field + ' ' + direction.name().toLowerCase();
        }
    }

}
