/*
 * Shows HtmlListData items as rows that display the name, detail link, actors, type, update status
 * and an image loaded from img_url. Callers fill the rows with setList and register an
 * OnItemClickListener. onBindViewHolder then connects each row's click to that listener, passing
 * the item and the position it had when it was bound. The listener has to be set before rows are
 * bound, because a row bound while it is null gets no click handler.
 */
package com.quatetia.seeplusearn.ui.adapter.video

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.seeplusearn.R
import com.quatetia.seeplusearn.data.model.remote.video.HtmlListData
import imageloader.ImageLoader

class HomeSelectAdapter(private val context: Context) : RecyclerView.Adapter<HomeSelectAdapter.MyHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * This is the backing data, and it is public and mutable. getItemCount and onBindViewHolder
     * read it directly, so outside edits change what is shown.
     */
    public val list: MutableList<HtmlListData> = ArrayList()


    /**
     * Replaces the contents of the same list object, and a null argument leaves it empty. Telling
     * the RecyclerView to redraw is left to the caller.
     */
    public fun setList(data: List<HtmlListData>?) {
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

        holder.name?.text = bean.name

        holder.url?.text = bean.detail_link

        // The actors text is always shown after a fixed prefix.
        holder.performer?.text = "主演："+bean.info?.actors

        holder.type?.text = bean.info?.type


        holder.level?.text = bean.info?.update_status

        ImageLoader.load(context, bean.img_url, holder.img)


        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener {
                mOnItemClickListener?.onItemClick(
                    it,
                    position,
                    bean
                )
            }
        }


    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_home_select, viewGroup, false)
        )
    }


    /**
     * Each view is looked up once per inflated row and stored as nullable, so a missing id leaves
     * the field null and binding skips it through the safe calls.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img: ImageView? = itemView.findViewById(R.id.img)
        var name: TextView? = itemView.findViewById(R.id.name)
        var url: TextView? = itemView.findViewById(R.id.url)
        var button: TextView? = itemView.findViewById(R.id.button)
        var performer: TextView? = itemView.findViewById(R.id.performer)
        var type: TextView? = itemView.findViewById(R.id.type)
        var level: TextView? = itemView.findViewById(R.id.level)
        var gourl: LinearLayout? = itemView.findViewById(R.id.gourl)

    }

    interface OnItemClickListener {

        fun onItemClick(view: View?, position: Int, bean: HtmlListData?)

        fun onGoUrl(bean: HtmlListData?)

    }


}
