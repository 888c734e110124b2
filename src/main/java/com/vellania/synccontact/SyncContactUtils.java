/*
 * Holds SYNCMODE, nine constants naming register and friend/store result combinations.
 */
package com.vellania.synccontact;

public class SyncContactUtils {
    public enum SYNCMODE{
   	REGISTER,
   	REGISTER_NOFRIEND,
   	REGISTER_NOSTORE,
   	NOFRIEND,
   	NOSTORE,
   	HAVEFRIEND,
    HAVESTROE,
    HAVESTROEANDFRIEND,
    NOSTOREANDFRIEND
    }
}
