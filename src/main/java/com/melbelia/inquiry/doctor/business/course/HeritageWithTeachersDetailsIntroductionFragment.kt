/*
 * Shows an introduction text and up to three images for a teacher's heritage course detail.
 * newInstance puts the content and image list both into the fragment arguments and into companion
 * fields. initView reads the arguments first and falls back to those fields. The observable is
 * empty, so businessNext never runs and all display work happens in initView, where Glide loads
 * each image into iv1 to iv3.
 */
package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import cn.forward.androids.utils.Util

import com.bumptech.glide.Glide
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.rxjava.RxJavaBaseFragment

import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_heritage_with_teachers_details_introduction.*

class HeritageWithTeachersDetailsIntroductionFragment :
        RxJavaBaseFragment<String>(){
    companion object{
        // Shared by every instance; newInstance overwrites them before the fragment is shown
        private var content=""
        private var images=""
        fun newInstance(content: String,images:String): HeritageWithTeachersDetailsIntroductionFragment {
            this.content=content
            this.images=images
            val args = Bundle()
            args.putString("content", content)
            args.putString("images", images)
            val fragment = HeritageWithTeachersDetailsIntroductionFragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun getObservable(): Observable<String> {
        // Completes without emitting, so there is no data for businessNext; the content comes from
        // the fragment arguments.
        return Observable.empty()
    }
    override fun businessNext(data: String) {

    }
    override fun bindLayout(): Int {
        return R.layout.fragment_heritage_with_teachers_details_introduction
    }
    override fun initView(savedInstanceState: Bundle?) {
        // The elvis fallback to the companion field applies only when arguments is null or lacks
        // the key.
        tvIntroduction.text=arguments?.getString("content") ?: content
        // Up to three image URLs separated by ';'
        var data=(arguments?.getString("images") ?: images).split(";")
        // split always returns at least one element, so this branch runs even for an empty images
        // string, with data[0] then being "".
        if(data.isNotEmpty()){
            val layoutParams = iv1.layoutParams
            // Sets full screen width with wrapped height, so the image keeps its own proportions.
            layoutParams.width = Util.getScreenWidth(context)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            iv1
                    .setLayoutParams(layoutParams)
            iv1.maxWidth=Util.getScreenWidth(context)
            // Caps height at five screen widths, e.g. 1080 px wide gives at most 5400 px.
            iv1.maxHeight=Util.getScreenWidth(context)*5
            // Skips loading when the fragment has no context.
            context?.let { Glide.with(it).load(data[0]).into(iv1) }
        }
        // "a;b" fills iv1 and iv2 and leaves iv3 untouched; parts after the third are ignored.
        if(data.size>=2){
            val layoutParams = iv2.layoutParams
            layoutParams.width = Util.getScreenWidth(context)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            iv2.setLayoutParams(layoutParams)
            iv2.maxWidth=Util.getScreenWidth(context)
            iv2.maxHeight=Util.getScreenWidth(context)*5
            context?.let { Glide.with(it).load(data[1]).into(iv2) }
        }
        if(data.size>=3){
            val layoutParams = iv3.layoutParams
            layoutParams.width = Util.getScreenWidth(context)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            iv3.setLayoutParams(layoutParams)
            iv3.maxWidth=Util.getScreenWidth(context)
            iv3.maxHeight=Util.getScreenWidth(context)*5
            context?.let { Glide.with(it).load(data[2]).into(iv3) }
        }
    }
    override fun initData(arguments: Bundle?) {

    }
    override fun onDebouchingClick(view: View) {

    }
}
