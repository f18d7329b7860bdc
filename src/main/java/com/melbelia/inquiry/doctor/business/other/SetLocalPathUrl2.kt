/*
 * Image-load option callback that points the url at whatever getLocalPath returns for the held
 * media.
 */
package com.melbelia.inquiry.doctor.business.other

import com.pelvatro.base.util.getLocalPath
import com.pelvatro.imageloader.loader.LoadOptions
import com.luck.picture.lib.entity.LocalMedia

class SetLocalPathUrl2(media: LocalMedia) : (LoadOptions) -> Unit {

    private val media: LocalMedia

    init {
        this.media = media
    }

    /**
     * getLocalPath runs on each invocation, not once when the object is built.
     */
    override fun invoke(option: LoadOptions) {
        option.url = media.getLocalPath()
    }

}
