/*
 * Shows a screen of product evaluations for one goods id. start() puts the list in a companion
 * field and the goods id in the launch Bundle. initView then wraps that shared list in an
 * EvaluationAdapter and attaches it to the RecyclerView, so start() has to run before the screen
 * is created. Each row shows the author's avatar and name, the part of the comment time before the
 * first space, the text, and a nine-grid of images that is hidden when there are none.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Evaluation
import com.melbelia.inquiry.doctor.api.response.User
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_comment.*
import kotlinx.coroutines.CoroutineScope

class CommentActivity : CoroutineBaseTitleActivity<Unit>() {

  companion object {
    private const val GOODS_ID = "goodsId"
    // Handed over through start() instead of the bundle. A process started anew, as when the
    // system restores this screen, holds no list, so the screen shows none.
    private var commentList: List<Evaluation> = listOf()
    /**
     * The field is assigned before the launch call, so it is already set when initView reads it.
     * The goods id goes through the Bundle under GOODS_ID and is read back under the same key in
     * initData.
     */
    fun start(goodsId: String, commentList: List<Evaluation>) {
      Bundle().run {
        putString(GOODS_ID,goodsId)
        this@Companion.commentList = commentList
        return@run ActivityUtils.startActivity(this, CommentActivity::class.java)
      }
    }
  }

  /**
   * Stays empty when the extras are null or lack the key, because the apply block in initData then
   * never runs.
   */
  private var goodsId = ""
  /**
   * This is lateinit and initView reads it, so bindLayout must run before initView or the read
   * throws UninitializedPropertyAccessException.
   */
  lateinit var rootView: View


  private var adapter: EvaluationAdapter?=null

  override fun initData(extras: Bundle?) {
    extras?.getString(GOODS_ID)?.apply {
      goodsId = this
    }
  }

  override fun initView(savedInstanceState: Bundle?) {
    // The adapter is built over the list the companion holds at this moment. The default empty
    // list gives zero rows.
    adapter = EvaluationAdapter(
      commentList
    )

    Log.e("commentList数据：",commentList.firstOrNull()?.commentTime ?: "")

    mRvComment.layoutManager = LinearLayoutManager(rootView.context)
    mRvComment.adapter = adapter

    applyDebouchingClickListener(debouchingClick)
  }

  override fun bindLayout(): Int {
    // This separate inflation is only used for its context in initView. The returned id is what is
    // handed back for the screen's layout.
    rootView = layoutInflater.inflate(R.layout.activity_comment,null)
    return R.layout.activity_comment
  }

  override fun bindTitle(): CharSequence {
    return "评论列表"
  }

  override fun onDebouchingClick(view: View) {
      TODO("Not yet implemented")
  }
  /**
   * The block is empty, so no data is awaited before the screen shows.
   */
  override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit  ={
  }


  class EvaluationAdapter(
    items: List<Evaluation>
  ): RecyclerView.Adapter<EvaluationAdapter.ViewHolder>() {

    /**
     * The field is nullable, but the constructor and updateData only ever store non-null lists,
     * which the !! reads below depend on.
     */
    private var items: List<Evaluation>? = items

    /**
     * This swaps in the new list and redraws every row with notifyDataSetChanged.
     */
    fun updateData(items: List<Evaluation>) {
      this.items = items
      notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_commont,parent,false) as ConstraintLayout)
    }

    override fun getItemCount(): Int {
      return items!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      // When appUser is null, the avatar loads from an empty url with the placeholder colour, and
      // the name text is set to null.
      var usr:User? = items!![position].appUser
      imageLoader.with {
        url = usr?.avatar ?: ""
        placeholder = R.color.placeholder
      }.into(holder.avatar)

      holder.name.text = usr?.name

      // split always returns at least one element, so time[0] is safe even for an empty string.
      // For "A B" the row shows "A", and a value without a space shows in full.
      var time = items!![position].commentTime.split(" ")
      holder.time.text = time[0]

      holder.content.text = items!![position].content

      val imgList = items!![position].images.splitSemicolon.map { it.nineGrid }
      // Hiding the grid with GONE keeps rows without images from holding empty grid space.
      if (imgList.isEmpty()) {
        holder.iv.visibility = View.GONE
      } else {
        holder.iv.visibility = View.VISIBLE
        holder.iv.setReleaseMode(false)
        holder.iv.render(imgList.toMutableList())
      }
    }

    /**
     * Each view is looked up once when the holder is created, so binding does no searches.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
      var avatar : CircleImageView = itemView.findViewById(R.id.avatar)
      var name : TextView = itemView.findViewById(R.id.name)
      var time : TextView = itemView.findViewById(R.id.commentTime)
      var content : TextView = itemView.findViewById(R.id.content)
      var iv : NineGridView = itemView.findViewById(R.id.mIv)
    }
  }
}
