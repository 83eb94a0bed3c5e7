/*
 * Renders each WangZhuanRedPackage as one cell; updateItems replaces the whole backing list and
 * rebinds every cell.
 */
package com.quatetia.seeplusearn.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.seeplusearn.databinding.ItemWangzhuanRedPackageBinding

/**
 * 连续 7 天抢红包进度
 */
class WangZhuanRedPackageAdapter(
    private val items: MutableList<WangZhuanRedPackage>
) : RecyclerView.Adapter<WangZhuanRedPackageAdapter.Holder>() {

    fun updateItems(list: List<WangZhuanRedPackage>) {
        items.clear()
        items.addAll(list)
        // notifyDataSetChanged is used because the new list may differ in both length and content.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(ItemWangzhuanRedPackageBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val b = holder.binding
        b.tvRpTop.text = item.topText
        b.ivRpIcon.setImageResource(item.iconRes)
        b.tvRpSub.text = item.subText
        // bottomColor is a color resource id, resolved against the item's context before use.
        b.tvRpSub.setBackgroundColor(ContextCompat.getColor(b.root.context, item.bottomColor))
        b.tvRpSub.visibility = if (item.isShowSub) View.VISIBLE else View.GONE
        // 不显示底部条时用占位高度补齐
        b.vRpSpace.layoutParams = b.vRpSpace.layoutParams.apply {
            height = (item.bottomHeight * b.root.resources.displayMetrics.density).toInt()
        }
    }

    class Holder(val binding: ItemWangzhuanRedPackageBinding) : RecyclerView.ViewHolder(binding.root)
}
