/*
 * Helpers shared by the stream's view holders. One starts the category viewer for a content URI.
 * The other loads a remote image into an ImageView, using an in-memory cache that lives for the
 * whole process.
 */
package com.obdaro.android.mln.app.ui.stream.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.widget.ImageView
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.categoryviewer.CategoryViewerActivity
import com.obdaro.mlndata.content.uri.MlnUri
import okhttp3.Request
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/** Opens [uri] in the category viewer. */
fun Context.openContent(uri: MlnUri) = startActivity(CategoryViewerActivity.createIntent(this, uri))

/**
 * LruCache counts entries here, not bytes, so it holds 32 bitmaps whatever their size.
 */
private val images = LruCache<String, Bitmap>(32)

/** Shows the image at [url], loaded through the app's HTTP client; the view is cleared meanwhile. */
fun ImageView.loadUrl(url: String?) {
    // The tag records the latest URL requested for this view. If a reused view is asked for
    // another URL, a download that finishes later for the old URL no longer overwrites the image.
    tag = url
    setImageBitmap(url?.let { images.get(it) })
    // A cache hit has already been shown above. On a miss the view stays blank until the download
    // completes.
    if (url == null || images.get(url) != null) return
    Single.fromCallable {
        // The request runs synchronously on the io scheduler. A body that does not decode becomes
        // an error, which is only logged and not cached, so the next bind tries again.
        MobileLocalNews.getNetworkService().client.newCall(Request.Builder().url(url).build()).execute()
                .use { BitmapFactory.decodeStream(it.body()!!.byteStream()) ?: error("Not an image: $url") }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
        images.put(url, it)
        if (tag == url) setImageBitmap(it)
    }, { Timber.w(it, "Unable to load %s", url) })
}
