/*
 * Shows retain-app entries as a single-choice list with the first entry preselected. setData
 * replaces the contents and resets the choice. A click moves the choice through select, which
 * redraws only the old and new rows and reports the chosen bean. getSelectedBean reads the current
 * choice and returns null when the list is empty.
 */
package com.quatetia.seeplusearn.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.seeplusearn.R

class RetainAppAdapter : RecyclerView.Adapter<RetainAppAdapter.Holder>() {

    private val dataList = mutableListOf<RetainAppBean>()
    /**
     * This is kept as an index, so it must be reset whenever dataList is replaced, as setData
     * does.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    var onItemSelected: ((RetainAppBean) -> Unit)? = null

    fun setData(list: List<RetainAppBean>) {
        dataList.clear()
        dataList.addAll(list)
        selectedPosition = if (dataList.isEmpty()) RecyclerView.NO_POSITION else 0
        notifyDataSetChanged()
    }

    fun getSelectedBean(): RetainAppBean? {
        // getOrNull turns NO_POSITION (-1) into null instead of throwing.
        return dataList.getOrNull(selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_retain_app, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = dataList.getOrNull(position) ?: return
        holder.bind(item, position == selectedPosition)
        holder.itemView.setOnClickListener {
            // The position is read when the click happens because the bound position can be stale
            // after changes. NO_POSITION means the holder is no longer tied to an adapter
            // position.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            select(pos)
        }
    }

    private fun select(position: Int) {
        // Clicking the row that is already selected, or an index out of range, does nothing and
        // fires no callback.
        if (position == selectedPosition || position !in dataList.indices) return
        val old = selectedPosition
        selectedPosition = position
        if (old in dataList.indices) {
            notifyItemChanged(old)
        }
        notifyItemChanged(selectedPosition)
        onItemSelected?.invoke(dataList[position])
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(R.id.avatar)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val desc: TextView = itemView.findViewById(R.id.desc)

        fun bind(bean: RetainAppBean, selected: Boolean) {
            // A zero iconRes leaves whatever image the recycled view showed last.
            if (bean.iconRes != 0) {
                avatar.setImageResource(bean.iconRes)
            }
            name.text = bean.name
            desc.text = bean.desc
            itemView.setBackgroundResource(
                if (selected) R.drawable.bg_retain_app_item_selected else R.drawable.radius_10_21
            )
        }
    }
}
