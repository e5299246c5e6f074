/*
 * Write side of JSONExternalizable: it stores values by key. The byte and short writers take an
 * int, and any value without a typed method goes through putObject.
 */
package com.alibaba.fastjson.io;

public interface JSONOutput {

     void putStringVaule(String key, String value);

     void putByteValue(String key, int value);

     void putShortValue(String key, int value);

     void putIntValue(String key, int value);

     void putLongValue(String key, long value);

     void putFloatValue(String key, float value);

     void putDoubleValue(String key, double value);

     void putBooleanValue(String key, boolean value);

     void putObject(String key, Object value);

}
