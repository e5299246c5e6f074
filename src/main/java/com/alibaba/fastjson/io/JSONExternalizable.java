/*
 * Lets an object read and write its own fields by key, through JSONInput and JSONOutput.
 */
package com.alibaba.fastjson.io;

public interface JSONExternalizable extends JSONSerializable {
     void readExternal(JSONInput input);

     void writeExternal(JSONOutput output);
}
