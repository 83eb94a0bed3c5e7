/*
 * Shows a list of source labels, marks the locked ones and routes each click to one of two
 * listeners by the locked flag. The owner fills list via setList and must notify the adapter
 * itself, since setList does not. Listeners are set separately; when one is null, clicks on that
 * kind of row do nothing.
 */
package com.quatetia.seeplusearn.ui.adapter.video

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.seeplusearn.data.model.remote.video.SourceListData
import com.quatetia.seeplusearn.databinding.ItemHomeSelectLabelBinding

/**
 * 影视源列表：未解锁的源显示锁标记，点击走 OnLockedClickListener，其余走 OnItemClickListener
 */
class HomeSelectLabelAdapter(private val context: Context) : RecyclerView.Adapter<HomeSelectLabelAdapter.MyHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnLockedClickListener: OnLockedClickListener? = null
    /**
     * Public and mutable; it is the adapter's only data source.
     */
    val list: MutableList<SourceListData> = ArrayList()

    fun setList(data: List<SourceListData>?) {
        list.clear()
        // A null argument leaves the list empty.
        if (data != null) list.addAll(data)
    }

    override fun getItemCount(): Int = list.size

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mOnItemClickListener = listener
    }

    fun setOnLockedClickListener(listener: OnLockedClickListener?) {
        this.mOnLockedClickListener = listener
    }

    /**
     * Suppresses the lint warning for capturing position in the click listener; listeners receive
     * the position from bind time.
     */
    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val bean = list[position]
        holder.binding.title.text = bean.title
        holder.binding.lock.visibility = if (bean.locked) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // The locked callback also gets the bean. The unlocked one gets only the view and the
            // position, so its item must be read from list by position.
            if (bean.locked) {
                mOnLockedClickListener?.onLockedClick(it, position, bean)
            } else {
                mOnItemClickListener?.onItemClick(it, position)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyHolder =
        MyHolder(ItemHomeSelectLabelBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false))

    class MyHolder(val binding: ItemHomeSelectLabelBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    interface OnLockedClickListener {
        fun onLockedClick(view: View?, position: Int, bean: SourceListData)
    }
}
