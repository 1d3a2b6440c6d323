package com.drabenor.xyzx.bean;

/**
 * 关注、粉丝、浏览列表的一页
 */
public class AttentionList extends CurrentPage<SquareUser> {
}
