/*
 * Declares keyed reads for a serialized object's fields. There is one getter for each primitive
 * type, plus byte arrays, the three date types, BigDecimal and BigInteger, and a generic getObject
 * that takes the target Class. JSONExternalizable.readExternal receives an implementation of it.
 */
package com.alibaba.fastjson.io;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

public interface JSONInput {
     String getStringValue(String key);

     byte getByteValue(String key);

     short getShortValue(String key);

     int getIntValue(String key);

     long getLongValue(String key);

     float getFloatValue(String key);

     double getDoubleValue(String key);

     boolean getBooleanValue(String key);

     byte[] getBytes(String key);

     Date getDate(String key);

     java.sql.Date getSqlDate(String key);

     Timestamp getTimestamp(String key);

     BigDecimal getBigDecimal(String key);

     BigInteger getBigInteger(String key);

     <T> T getObject(String key,Class<T> type);
}
