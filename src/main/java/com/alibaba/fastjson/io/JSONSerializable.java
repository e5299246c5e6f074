/*
 * Empty marker interface; JSONExternalizable extends it and adds the read and write methods.
 */
package com.alibaba.fastjson.io;

public interface JSONSerializable {
}
