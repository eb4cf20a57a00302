/*
 * Public static settings: a class-name field key, a no-alias prefix, and that prefix's length of
 * one character.
 */
package com.game.commons.serialzer;

/**
 * <p>
 * <i>自定义常量参数</i>
 * </p>
 */
public class Amf3Constants {

    public static String CLASS_NAME_FIELD = "_class";

    public static String CLASS_PREFIX_NO_ALIAS = ">";

    public static int CLASS_PREFIX_NO_ALIAS_LENGTH = 1;

}
