/*
 * Image-load option callback that sets the url to the picked media's local path.
 */
package com.melbelia.inquiry.doctor.business.other

import com.pelvatro.base.util.getLocalPath
import com.pelvatro.imageloader.loader.LoadOptions
import com.luck.picture.lib.entity.LocalMedia

class SetLocalPathUrl1(media: LocalMedia) : (LoadOptions) -> Unit {

    private val media: LocalMedia

    init {
        this.media = media
    }

    /**
     * The path is computed on every call rather than at construction, so it reflects the media's
     * state at load time.
     */
    override fun invoke(option: LoadOptions) {
        option.url = media.getLocalPath()
    }

}
