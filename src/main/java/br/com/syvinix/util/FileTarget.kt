package br.com.syvinix.util

import android.graphics.Bitmap

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.apache.commons.io.FileUtils

/**
 * Classe auxiliar destinada ao Glide para salvar a imagem na memória do dispositivo.
 */
open class FileTarget(private val file: File, private val mp: Double) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
        try {
            // create a file to write bitmap data
            FileUtils.touch(file)

            // scale the bitmap down to at most mp megapixels and write it as JPEG
            val fos = FileOutputStream(file)
            // Scales both sides by the same factor to fit mp megapixels. For example, 4000x3000 is
            // 12 MP, so mp = 3 gives sqrt(0.25) = 0.5 and a result of 2000x1500. The cap at 1.0
            // means the image is never enlarged.
            val factor = Math.sqrt(mp / (resource.width * resource.height.toDouble() / 1000000)).coerceAtMost(1.0)
            val scaledRes = Bitmap.createScaledBitmap(resource, (resource.width * factor).toInt(), (resource.height * factor).toInt(), true)
            fos.use {
                scaledRes.compress(Bitmap.CompressFormat.JPEG, 85, it)
                it.flush()
            }

            // The bitmap Glide delivered stays Glide's to pool or recycle; createScaledBitmap hands
            // that same bitmap back when it needs no scaling.
            if (scaledRes !== resource) scaledRes.recycle()

            onFileSaved()
        } catch (e: IOException) {
            e.printStackTrace()

            // Only IOException reaches this hook. Any other exception propagates out of
            // onResourceReady.
            onSaveException(e)
        }
    }

    open fun onFileSaved() {
        // deve ser sobrescrito se necessário
    }

    open fun onSaveException(e: Exception) {
        // deve ser sobrescrito se necessário
    }
}
