/*
 * Lists RetainJumpBean entries as rows with a local image resource, a title and a description, and
 * one click callback per row. The constructor picks the row layout and chooses whether rows show
 * the bean's retainImg or img drawable, so one adapter serves different row styles. Every row gets
 * a click handler that reads the listener only when tapped, so the listener may be set before or
 * after binding.
 */
package com.quatetia.seeplusearn.ui.adapter.video

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.data.model.remote.video.RetainJumpBean

/**
 * 视频jumpApp
 */
class JumpAppAdapter(private val context: Context,private val layoutRes: Int = R.layout.item_jump_app,private val useRetainImg: Boolean = false) : RecyclerView.Adapter<JumpAppAdapter.MyHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    public val list: MutableList<RetainJumpBean> = ArrayList()


    /**
     * Refills the same list object, and null leaves it empty. The caller must refresh the view
     * afterwards.
     */
    public fun setList(data: List<RetainJumpBean>?) {
        list.clear()
        if (data != null) list.addAll(data)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mOnItemClickListener = listener
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: MyHolder, @SuppressLint("RecyclerView") position: Int) {
        var bean = list[position]

        // Both fields are drawable resource ids passed to setImageResource. When useRetainImg is
        // true, retainImg is used, otherwise img.
        holder.img?.setImageResource(if(useRetainImg) bean.retainImg else bean.img)

        holder.title?.text = bean.title

        holder.desc?.text = bean.desc


        holder.itemView.setOnClickListener {
            mOnItemClickListener?.onItemClick(
                it,
                position,
                bean
            )
        }

    }


    /**
     * Any layout passed as layoutRes should use the ids img, title and desc. Otherwise the
     * matching holder fields stay null and binding skips them.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(
            LayoutInflater.from(viewGroup.context).inflate(layoutRes, viewGroup, false)
        )
    }


    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img: ImageView? = itemView.findViewById(R.id.img)
        var title: TextView? = itemView.findViewById(R.id.title)
        var desc: TextView? = itemView.findViewById(R.id.desc)


    }

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda to setOnItemClickListener.
     */
    fun interface OnItemClickListener {

        fun onItemClick(view: View?, position: Int, bean: RetainJumpBean?)

    }


}
