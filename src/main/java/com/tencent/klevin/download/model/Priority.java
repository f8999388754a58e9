/*
 * Task priorities, each carrying a value and a level. fromIndex maps ordinals 0, 1, 2 to NORMAL,
 * LOW, HIGH and returns NORMAL for anything else.
 */
package com.tencent.klevin.download.model;

/**
 * 任务执行的优先级
 */
public enum Priority {
    NORMAL(0, 0),
    LOW(1, 1),
    HIGH(-1, 2);

    private final int value;
    private final int level;

    Priority(int value, int level) {
        this.value = value;
        this.level = level;
    }

    public static Priority fromIndex(int index) {
        if (index < 0 || index >= Priority.values().length) {
            return NORMAL;
        }
        return Priority.values()[index];
    }

    public int getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }
}
