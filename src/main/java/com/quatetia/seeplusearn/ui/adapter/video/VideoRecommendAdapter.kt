/*
 * Lists RecommentListData entries as rows with an image, a title and a shortened description. For
 * each row, onBindViewHolder passes both imageUrl and imageUrlW to ImageLoader.loadWithWide, shows
 * the title, and shows the description after dropFirstTwoCharacters strips its first two
 * characters. A click handler is attached only if a listener is already registered when the row is
 * bound, so setOnItemClickListener should be called before the data is shown.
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
import com.quatetia.seeplusearn.data.model.remote.video.RecommentListData
import imageloader.ImageLoader

class VideoRecommendAdapter(private val context: Context) : RecyclerView.Adapter<VideoRecommendAdapter.MyHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    public val list: MutableList<RecommentListData> = ArrayList()



    /**
     * Clears and refills the same list object, and null gives an empty list. The caller must
     * refresh the RecyclerView afterwards.
     */
    public fun setList(data: List<RecommentListData>?) {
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

        ImageLoader.loadWithWide(context,bean.imageUrl,bean.imageUrlW,holder.img)

        holder.name?.text = bean.title

        // The trimmed text goes into the view named score.
        holder.score?.text = dropFirstTwoCharacters(bean.description)


        // The position and bean captured here are the ones from this bind, not from the time of
        // the click.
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
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_video_recommend, viewGroup, false)
        )
    }


    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img: ImageView? = itemView.findViewById(R.id.img)
        var name: TextView? = itemView.findViewById(R.id.name)
        var score: TextView? = itemView.findViewById(R.id.score)


    }

    interface OnItemClickListener {

        fun onItemClick(view: View?, position: Int, bean: RecommentListData?)


    }

    // Drops the first two characters when the text is longer than two characters.
     fun dropFirstTwoCharacters(str: String?): String? {
        var result = str
        // For example, "ab8.5" becomes "8.5", while "ab", "a", an empty string and null are
        // returned as given.
        if (str != null && str.length > 2) {
            result = str.substring(2, str.length)
        }
        return result
    }



}
