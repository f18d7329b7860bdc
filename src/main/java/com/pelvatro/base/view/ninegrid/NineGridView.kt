/*
 * NineGridView fills a nine-cell grid from a list of NineGrid items, where each cell can show an
 * "add" button, an image or a video thumbnail. On the first render, fill() inflates the cells and
 * caches their sub-views in five parallel arrays. Each render then drops items whose url is not a
 * non-empty String, may append an add cell in release mode, sizes single mode from the first item
 * through auto, and sets each cell's visibility, image loading and click callbacks. Clicking an
 * image cell opens an XPopup viewer over every image cell of that render. The caller's list is
 * changed in place.
 */
package com.pelvatro.base.view.ninegrid

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.github.mzule.ninegridlayout.AbstractNineGridLayout
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.view.XPopupHelper
import com.pelvatro.base.view.ninegrid.MediaType.*
import com.pelvatro.network.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import kotlin.math.roundToInt
import timber.log.Timber

class NineGridView : AbstractNineGridLayout<MutableList<NineGrid>> {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Makes fill() run once, lazily, on the first render or render1 call, so the view arrays are
     * filled before any indexing.
     */
    private var isInit: Boolean = false
    // 判断发布模式
    private var releaseMode = false

    /** Release (edit) mode: an "add" cell after the pictures and a remove badge on each. */
    fun setReleaseMode(releaseMode: Boolean) {
        // The new mode only takes effect on the next render call; cells already shown keep their
        // add cell and remove badges.
        this.releaseMode = releaseMode
    }

    /**
     * These arrays stay empty until fill() runs. Both render methods index all five with the same
     * cell position, so entry i of each array must belong to the same cell.
     */
    private var releaseViews: Array<View> = arrayOf()
    private var imageViews: Array<ImageView> = arrayOf()
    private var videoViews: Array<ImageView> = arrayOf()
    private var videoRootViews: Array<FrameLayout> = arrayOf()
    private var removeViews: Array<View> = arrayOf()

    /**
     * These defaults are used by auto when either dimension is 0, giving 340 x 452 before pt2px.
     */
    private val defaultWidth = 340
    private val defaultHeight = 452

    /*纵向比例*/
    private var verticalAspectRatio = 0.752212389378201

    private var verticalMinWidth = 200
    /**
     * Here 200 / 0.752212389378201 = 265.88, which rounds to 266. The max height below is 400 /
     * ratio = 531.76, which rounds to 532.
     */
    private var verticalMinHeight = (200 / 0.752212389378201).roundToInt()

    private var verticalMaxWidth = 400
    private var verticalMaxHeight = (400 / verticalAspectRatio).roundToInt()

    /*横向比例*/
    private var lateralAspectRatio = 1.32941176471
    private var lateralMinWidth = 452
    /**
     * Here 452 / 1.32941176471 = 340.0. The max height below is 600 / ratio = 451.33, which rounds
     * to 451.
     */
    private var lateralMinHeight = (452 / 1.32941176471).roundToInt()

    private var lateralMaxWidth = 600
    private var lateralMaxHeight = (600 / lateralAspectRatio).roundToInt()

    /**
     * The layout resource is inflated first, and then each sub-view id is collected across the
     * children; collecting before inflating would leave the arrays empty.
     */
    override fun fill() {
        fill(R.layout.item_nine_grid)
        releaseViews = findInChildren(R.id.mViewNineGridRelease, View::class.java)
        imageViews = findInChildren(R.id.mIvNineGrid, ImageView::class.java)
        videoRootViews = findInChildren(R.id.mFlNineGridVideo, FrameLayout::class.java)
        videoViews = findInChildren(R.id.mIvNineGridVideo, ImageView::class.java)
        removeViews = findInChildren(R.id.mViewNineGridRemove, View::class.java)
    }

    /**
     * Every callback defaults to a no-op, so a render before any setter is called still wires
     * listeners without failing.
     */
    private var releaseClick: (v: View, e: NineGrid, index: Int) -> Unit = { _, _, _ -> }

    fun setReleaseClick(block: (v: View, e: NineGrid, index: Int) -> Unit) {
        releaseClick = block
    }

    private var removeClick: (v: View, e: NineGrid, index: Int) -> Unit = { _, _, _ -> }

    fun setRemoveClick(block: (v: View, e: NineGrid, index: Int) -> Unit) {
        removeClick = block
    }

    var imageClick: (v: View, e: NineGrid, index: Int) -> Unit = { _, _, _ -> }

    var videoClick: (v: View, e: NineGrid, index: Int) -> Unit = { _, _, _ -> }

    /**
     * Runs the same steps as render and also logs the computed image size for each image cell.
     */
    fun render1(data: MutableList<NineGrid>) {
        if (!isInit) {
            fill()
            isInit = true
        }
        // 图片为""或者null，过滤
        data.filter { !(it.url as? String).isNullOrEmpty() }.run {
            // The filter builds a new list, which is then copied back into data. The caller's list
            // object therefore ends up filtered and may gain an add cell.
            data.clear()
            data.addAll(this)
        }

        // 添加发布按钮
        if (releaseMode && data.size < imageViews.size) {
            // The add cell has an empty url, so a later render of the same list filters it out
            // first and then adds it again. This keeps add cells from piling up. It is only added
            // while there is a free cell, for example 3 images give 4 cells.
            data.add(NineGrid("", MediaType.RELEASE_IMAGE, 218, 218))
        }

        //单张图片样式自动调整
        data.getOrNull(0)?.apply {
            // Only the first item sets the single-mode size. In release mode with no pictures, the
            // first item is the 218 x 218 add cell, which takes the square branch of auto and
            // stays 218.
            auto(width, height) { w, h -> setSingleModeSize(w, h) }
        }

        // The count includes the add cell when one was appended.
        setDisplayCount(data.size)
        // imgs and urls grow only for IMAGE cells, so a viewer position counts images, not cells.
        // With a video in cell 0 and an image in cell 1, the image's position is 0.
        val imgs = arrayListOf<Any>()
        val urls = arrayListOf<Any?>()

        data.forEachIndexed { index, element ->
            //发布按钮
            val releaseView = releaseViews[index]

            //图片
            val iv = imageViews[index]
            //视频裝載
            val videoRootView = videoRootViews[index]
            //视频
            val videoView = videoViews[index]
            //删除
            val removeView = removeViews[index]

            // Any other media type leaves the cell's visibility as an earlier render set it.
            when (element.mediaType) {
                RELEASE_IMAGE -> {
                    releaseView.setBackgroundResource(
                        R.drawable.e1_btn_add_photo
                    )
                    releaseView.visibility = View.VISIBLE
                    iv.visibility = View.GONE
                    videoRootView.visibility = View.GONE
                }
                IMAGE -> {
                    auto(element.width, element.height) { w, h ->
                        Timber.e("$w $h")
                        imageLoader.with {
                            url = element.url
                            overrideWidth = w
                            overrideHeight = h
                        }.into(iv)
                    }
                    iv.visibility = View.VISIBLE
                    releaseView.visibility = View.GONE
                    videoRootView.visibility = View.GONE

                    imgs.add(iv)
                    urls.add(element.url)
                }
                // Video thumbnails use the item's raw width and height, not the clamped size from
                // auto.
                VIDEO -> {
                    imageLoader.with {
                        url = element.url
                        overrideWidth = element.width
                        overrideHeight = element.height
                    }.into(videoView)
                    // 显示视频
                    videoRootView.visibility = View.VISIBLE
                    iv.visibility = View.GONE
                    releaseView.visibility = View.GONE
                }
                else -> {

                }
            }
            // 删除可见性
            removeView.visibility = if (releaseMode && element.mediaType != RELEASE_IMAGE) {
                VISIBLE
            } else {
                GONE
            }

            // Listeners are set again on every render, so each callback gets that render's element
            // and index.
            releaseView.run {
                setOnClickListener { releaseClick(it, element, index) }
            }

            iv.run {
                setOnClickListener {
                    // Inside run, this is the cell's ImageView. For add or video cells it is not
                    // in imgs, so indexOf returns -1 and no viewer opens, but imageClick still
                    // runs.
                    val position = imgs.indexOf(this)
                    if (position != -1) {
                        // The src-view listener returns the viewer to the ImageView of whatever
                        // image is swiped to, using the same imgs order as urls.
                        val popup = XPopup.Builder(this@NineGridView.context)
                            .asImageViewer(
                                this,
                                position,
                                urls,
                                OnSrcViewUpdateListener { popupView, position ->
                                    popupView.updateSrcView(imgs[position] as ImageView)
                                },
                                XPopupHelper.imageLoader
                            )

                        popup.isShowIndicator(false).show()
                    }
                    imageClick(it, element, index)
                }
            }

            videoView.run {
                setOnClickListener { videoClick(it, element, index) }
            }

            removeView.run {
                setOnClickListener { removeClick(it, element, index) }
            }
        }
    }

    /**
     * Entry point used by AbstractNineGridLayout. Data must hold no more items than there are
     * cells, because every array is indexed directly by position.
     */
    override fun render(data: MutableList<NineGrid>) {
        if (!isInit) {
            fill()
            isInit = true
        }
        // 图片为""或者null，过滤
        data.filter { !(it.url as? String).isNullOrEmpty() }.run {
            data.clear()
            data.addAll(this)
        }
        // 添加发布按钮
        if (releaseMode && data.size < imageViews.size) {
            data.add(NineGrid("", MediaType.RELEASE_IMAGE, 218, 218))
        }

        //单张图片样式自动调整
        data.getOrNull(0)?.apply {
            auto(width, height) { w, h -> setSingleModeSize(w, h) }
        }

        setDisplayCount(data.size)
        // These lists are new for each render, so the viewer only covers the images of the current
        // data.
        val imgs = arrayListOf<Any>()
        val urls = arrayListOf<Any?>()
        data.forEachIndexed { index, element ->
            //发布按钮
            val releaseView = releaseViews[index]
            //图片
            val iv = imageViews[index]
            //视频裝載
            val videoRootView = videoRootViews[index]
            //视频
            val videoView = videoViews[index]
            //删除
            val removeView = removeViews[index]

            when (element.mediaType) {
                RELEASE_IMAGE -> {
                    releaseView.setBackgroundResource(
                        R.drawable.e1_btn_add_photo
                    )
                    releaseView.visibility = View.VISIBLE
                    iv.visibility = View.GONE
                    videoRootView.visibility = View.GONE
                }
                IMAGE -> {
                    // Each image cell gets its own auto result as load size, converted to px,
                    // while the grid's single-mode size comes only from the first item.
                    auto(element.width, element.height) { w, h ->
                        imageLoader.with {
                            url = element.url
                            overrideWidth = w
                            overrideHeight = h
                        }.into(iv)
                    }
                    iv.visibility = View.VISIBLE
                    releaseView.visibility = View.GONE
                    videoRootView.visibility = View.GONE

                    imgs.add(iv)
                    urls.add(element.url)
                }
                VIDEO -> {
                    imageLoader.with {
                        url = element.url
                        overrideWidth = element.width
                        overrideHeight = element.height
                    }.into(videoView)
                    // 显示视频
                    videoRootView.visibility = View.VISIBLE
                    iv.visibility = View.GONE
                    releaseView.visibility = View.GONE
                }
                else -> {

                }
            }
            // 删除可见性
            removeView.visibility = if (releaseMode && element.mediaType != RELEASE_IMAGE) {
                VISIBLE
            } else {
                GONE
            }

            releaseView.run {
                setOnClickListener { releaseClick(it, element, index) }
            }

            iv.run {
                setOnClickListener {
                    val position = imgs.indexOf(this)
                    if (position != -1) {
                        val popup = XPopup.Builder(this@NineGridView.context)
                            .asImageViewer(
                                this,
                                position,
                                urls,
                                OnSrcViewUpdateListener { popupView, position ->
                                    popupView.updateSrcView(imgs[position] as ImageView)
                                },
                                XPopupHelper.imageLoader
                            )

                        popup.isShowIndicator(false).show()
                    }
                    imageClick(it, element, index)
                }
            }

            videoView.run {
                setOnClickListener { videoClick(it, element, index) }
            }

            removeView.run {
                setOnClickListener { removeClick(it, element, index) }
            }
        }
    }


    /**
     * 设置单张图片样式为自动调整
     */
    private fun auto(width: Int, height: Int, block: (width: Int, height: Int) -> Unit) {
        // The incoming sizes are overwritten in each branch. In the zero branch the defaults are
        // returned without clamping.
        var imgWidth = width
        var imgHeight = height
        val w: Int = when {
            imgWidth == 0 || imgHeight == 0 -> {
                imgWidth = defaultWidth
                imgHeight = defaultHeight
                imgWidth
            }
            // Landscape: both sides are scaled by 1.3294 and then clamped on their own. For 800 x
            // 600 this gives 1064 x 798, clamped to 600 x 451, so the result's aspect can differ
            // from the source.
            imgWidth > imgHeight -> {
                imgWidth = (imgWidth * lateralAspectRatio).roundToInt()
                imgHeight = (imgHeight * lateralAspectRatio).roundToInt()

                imgWidth = if (imgWidth >= lateralMinWidth) {
                    if (imgWidth > lateralMaxWidth) {
                        lateralMaxWidth
                    } else {
                        imgWidth
                    }
                } else {
                    lateralMinWidth
                }
                imgHeight = if (imgHeight >= lateralMinHeight) {
                    if (imgHeight > lateralMaxHeight) {
                        lateralMaxHeight
                    } else {
                        imgHeight
                    }
                } else {
                    lateralMinHeight
                }
                Timber.i("w:$imgWidth h:$imgHeight")
                imgWidth
            }
            // Portrait: both sides are scaled by 0.7522. For 300 x 600 this gives 226 x 451; width
            // 226 is within 200 to 400 and height 451 is within 266 to 532, so both stay as they
            // are.
            imgHeight > imgWidth -> {
                imgWidth = (imgWidth * verticalAspectRatio).roundToInt()
                imgHeight = (imgHeight * verticalAspectRatio).roundToInt()
                imgWidth = if (imgWidth >= verticalMinWidth) {
                    if (imgWidth > verticalMaxWidth) {
                        verticalMaxWidth
                    } else {
                        imgWidth
                    }
                } else {
                    verticalMinWidth
                }
                imgHeight = if (imgHeight >= verticalMinHeight) {
                    if (imgHeight > verticalMaxHeight) {
                        verticalMaxHeight
                    } else {
                        imgHeight
                    }
                } else {
                    verticalMinHeight
                }
                Timber.i("w:$imgWidth h:$imgHeight")
                imgWidth
            }
            else -> {
                // Square: the side is clamped between verticalMinWidth (200) and lateralMaxWidth
                // (600) and the height is set equal to it, so 100 x 100 becomes 200 x 200 and 1000
                // x 1000 becomes 600 x 600.
                imgWidth = if (imgWidth >= verticalMinWidth) {
                    if (imgWidth > lateralMaxWidth) {
                        lateralMaxWidth
                    } else {
                        imgWidth
                    }
                } else {
                    verticalMinWidth
                }
                // 正方形：高度与宽度一致
                imgHeight = imgWidth
                imgWidth
            }
        }
        // w is the width chosen by the branch. Both sides go through pt2px before the block
        // receives them, so callers get pixel sizes.
        block.invoke(pt2px(w.toFloat()), pt2px(imgHeight.toFloat()))
    }
}
