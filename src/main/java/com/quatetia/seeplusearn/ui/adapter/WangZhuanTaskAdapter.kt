/*
 * Lists WangZhuanTask rows whose action button passes the bound task to onAction. The caller
 * decides what to do from its status. updateItems replaces everything, while removeItem drops one
 * row with an item-removed notification.
 */
package com.quatetia.seeplusearn.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.seeplusearn.databinding.ItemWangzhuanTaskBinding

/**
 * 额外奖励任务列表，按钮点击回调 [onAction]
 */
class WangZhuanTaskAdapter(
    private val items: MutableList<WangZhuanTask>,
    private val onAction: (WangZhuanTask) -> Unit
) : RecyclerView.Adapter<WangZhuanTaskAdapter.Holder>() {

    fun updateItems(list: List<WangZhuanTask>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** 领取成功后移除对应任务 */
    fun removeItem(taskKey: String) {
        // Only the first task with that key is removed; an unknown key does nothing.
        val index = items.indexOfFirst { it.taskKey == taskKey }
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(ItemWangzhuanTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val b = holder.binding
        b.ivTaskIcon.setImageResource(item.iconRes)
        b.tvTaskTitle.text = item.title
        b.tvTaskCoin.text = item.coin
        b.tvTaskProgress.text = item.progress
        // An exact, case-sensitive match; every other status shows 去完成.
        b.tvTaskAction.text = if (item.status == "CLAIMABLE") "领取" else "去完成"
        // The listener captures the item rather than the position, so rows shifted by removeItem
        // still report the right task.
        b.tvTaskAction.setOnClickListener { onAction(item) }
    }

    class Holder(val binding: ItemWangzhuanTaskBinding) : RecyclerView.ViewHolder(binding.root)
}
