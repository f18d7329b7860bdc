package com.pelvatro.imageloader.loader

/**
 * What to load and how: [url] (a URL, path, File, Uri or resource id), a [placeholder] drawable or colour
 * resource shown meanwhile and on failure, and an optional target size in px.
 */
class LoadOptions {
    var url: Any? = null
    var placeholder: Int = 0
    var overrideWidth: Int = 0
    var overrideHeight: Int = 0
}
