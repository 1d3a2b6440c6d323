/*
 * Generic RecyclerView adapter that wraps each subclass-created view in a CommonViewHolder. It
 * binds items from a replaceable list by calling the subclass's bindView extension on the holder's
 * view.
 */
package com.drabenor.xyzx.ui.ecall.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * RecyclerView的Adapter类。
 *
 */
abstract class RecyclerAdapter<T> : RecyclerView.Adapter<CommonViewHolder>() {
    /**
     * Kept by reference, so the list passed to refreshAll is not copied, and item count, getItem
     * and binding all read it.
     */
    var data = ArrayList<T>() as List<T>

    override fun getItemCount() = data.size

    /**
     * 获取对应位置的数据对象。
     */
    fun getItem(position: Int) = data[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder =
        CommonViewHolder(createView(parent, viewType))

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        holder.contentView.bindView(data[position], position)
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound
     * rather than diffed.
     */
    open fun refreshAll(data: List<T>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * 将`data`中的项目内容显示到当前View中。
     *
     * @param data 数据。
     * @param position 数据所处的位置。
     */
    abstract fun View.bindView(data: T, position: Int)

    /**
     * 创建一个View实例，用于真正显示项目内容。
     * @return 创建的View实例。
     */
    abstract fun createView(parent: ViewGroup, viewType: Int): View
}
