/*
 * Tags a value given to setValue as int, long or string.
 */
package com.tencent.klevin.download.db;

public enum ValueType {
    INT, LONG, STRING;
}
