/*
 * Image-load option callback that assigns the held media's local path to the options' url.
 */
package com.melbelia.inquiry.doctor.business.other

import com.pelvatro.base.util.getLocalPath
import com.pelvatro.imageloader.loader.LoadOptions
import com.luck.picture.lib.entity.LocalMedia

class SetLocalPathUrl3(media: LocalMedia) : (LoadOptions) -> Unit {

    private val media: LocalMedia

    init {
        this.media = media
    }

    /**
     * The path is looked up anew each time the loader calls this, not cached.
     */
    override fun invoke(option: LoadOptions) {
        option.url = media.getLocalPath()
    }

}
