package com.game.commons.repository;

/**
 * 描述 分页参数
 */
public class PageArg {

}
