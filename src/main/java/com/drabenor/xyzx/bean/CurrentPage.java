/*
 * Generic page holder with getters only; subclasses such as AttentionList fix the element type T.
 */
package com.drabenor.xyzx.bean;

import java.util.ArrayList;

/**
 * 分页列表的一页：total 为服务器上的总条数，list 为本页条目
 */
public class CurrentPage<T> {
    private int total;
    private ArrayList<T> list;

    public int getTotal() {
        return total;
    }

    public ArrayList<T> getList() {
        return list;
    }
}
