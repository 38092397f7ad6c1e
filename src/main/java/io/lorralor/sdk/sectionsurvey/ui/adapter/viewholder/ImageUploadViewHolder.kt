package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources

import io.lorralor.sdk.common.custom.widget.MTKSelectionDialog
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ItemImageUploadViewHolderBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmPermissionManger

class ImageUploadViewHolder(val binding: ItemImageUploadViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

    private var currentQuestion: KmmSurveyQuestion? = null
    private var questionCallback: ((KmmSurveyQuestion) -> Unit)? = null

    fun onBind(context: Context, question: KmmSurveyQuestion, otherListener: OnCellListener?, callback: ((KmmSurveyQuestion) -> Unit)) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)
        // With no question text, the header is still set, the stored question and callback are
        // replaced, and the thumbnails and upload listener are cleared.
        this.currentQuestion = question
        this.questionCallback = callback

        // Cleared so thumbnails from a recycled binding don't remain.
        binding.llImageList.removeAllViews()
        if (question.question == null) {
            binding.uploadButton.setOnClickListener(null)
            return
        }
        addLocalImages(context, this.currentQuestion!!)
        binding.uploadButton.setOnClickListener {
            Util.addHaptic(it)
            // Stops here unless every media-upload permission is granted.
            if (!KmmPermissionManger.getAllMediaUploadPermissions(context, null)) return@setOnClickListener

            otherListener?.apply {
                MTKSelectionDialog()
                    .setTitleText(context.resources.getString(io.lorralor.sdk.common.R.string.common_msg_select_media_type))
                    .setItems(arrayOf(context.resources.getString(io.lorralor.sdk.common.R.string.common_text_video), context.resources.getString(io.lorralor.sdk.common.R.string.common_text_photo)))
                    .setSelectionBlock { which ->
                        if (which == -1) return@setSelectionBlock
                        // Item 0 is the video entry from setItems, and any other index besides -1
                        // means photo.
                        val type = if (which == 0) "video" else "image"
                        Util.runOnMainThread {
                            this@ImageUploadViewHolder.initiatePickerInteraction(context, type, otherListener)
                        }
                    }
                    .showWithContext(context)
            }
        }
    }

    internal fun initiatePickerInteraction(context: Context, type: String, otherListener: OnCellListener) {
        otherListener.onChoosePictureUpload(this.currentQuestion!!, type, { newImages ->
            newImages?.apply {
                // An empty pick is treated like null and leaves the question untouched.
                val images = if (this.isEmpty()) null else this
                images?.let {
                    // Append the picked images to the existing ones, or use them as the only images
                    with(this@ImageUploadViewHolder.currentQuestion?.localImages?.let { localImages ->
                        if (localImages.isEmpty()) null else localImages
                    }) {
                        this?.let { nonNullImages ->
                            val allImages: MutableList<Map<String, Any?>> = mutableListOf<Map<String, Any?>>()
                            // Existing images come first and new picks are appended after them.
                            allImages.addAll(nonNullImages)
                            allImages.addAll(it)
                            this@ImageUploadViewHolder.currentQuestion?.localImages = allImages.toList()
                        } ?: run {
                            this@ImageUploadViewHolder.currentQuestion?.localImages = it
                        }
                    }
                    // Answers are rebuilt from the first key of every localImages map, so answers
                    // and thumbnails stay in the same order and set.
                    this@ImageUploadViewHolder.currentQuestion?.answers =
                        this@ImageUploadViewHolder.currentQuestion?.localImages?.map{ item -> item.keys.toList()[0] }

                    KmmSurveyDataManager.updateSurveyQuestionWith(this@ImageUploadViewHolder.currentQuestion)

                    this@ImageUploadViewHolder.currentQuestion?.let { question ->
                        this@ImageUploadViewHolder.questionCallback?.invoke(question)
                        addLocalImages(context, question)
                    }
                }
            }
            // The loading indicator is hidden on every picker result, including a null or empty
            // one.
            binding.uploadButton.hideLoadingIndicator()
        })
    }

    private fun addLocalImages(context: Context, question: KmmSurveyQuestion) {
        binding.llImageList.removeAllViews()
        question.localImages?.forEach {
            // Each localImages entry is a map whose first key is the tag String (also the answer
            // value) and whose first value is the Bitmap. Any other shape fails these casts.
            binding.llImageList.addView(this.getLayout(context, it.values.first() as Bitmap, it.keys.first() as String))
        }
    }

    private fun getLayout(context: Context, bitmap: Bitmap, tag: String): RelativeLayout {
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The 100 dp square cell matches the 100 dp bound used for the thumbnail bitmap.
        params.width = Util.convertDpToPixel(context, 100.toFloat()).toInt()
        params.height = Util.convertDpToPixel(context, 100.toFloat()).toInt()
        params.setMargins(Util.convertDpToPixel(context, 2.toFloat()).toInt(), 0, Util.convertDpToPixel(context, 2.toFloat()).toInt(), 0)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

        val layout = RelativeLayout(context)
        layout.addView(this.getUploadedImage(context, bitmap))
        layout.addView(this.getRemoveImage(context, tag))
        layout.background = AppCompatResources.getDrawable(context, io.lorralor.sdk.common.R.drawable.bg_stroke_pale_grey_two_radius_4)
        layout.layoutParams = params
        // This tag lets the remove button's click find its own cell in llImageList.
        layout.tag = tag
        layout.setPadding(Util.convertDpToPixel(context, 1.toFloat()).toInt(), Util.convertDpToPixel(context, 1.toFloat()).toInt(), Util.convertDpToPixel(context, 1.toFloat()).toInt(), Util.convertDpToPixel(context, 1.toFloat()).toInt())
        return layout
    }

    private fun getRemoveImage(context: Context, tag: String): ImageView {
        val removeImageView = ImageView(context)
        removeImageView.tag = tag
        removeImageView.setImageResource(io.lorralor.sdk.sectionsurvey.R.drawable.btn_image_remove_charcoal_grey_32)
        removeImageView.scaleType = ImageView.ScaleType.CENTER
        removeImageView.setOnClickListener {
            // Acts only while the tag is still among the answers, so a repeated tap on an already
            // removed image changes nothing.
            if (this.currentQuestion?.answers?.contains(it.tag as String) == true) {
                val count = binding.llImageList.childCount
                for (i in 0 until count) {
                    val v = binding.llImageList.getChildAt(i) as View
                    // The container and its remove button share the tag, and break stops at the
                    // first match.
                    if (v.tag as String == it.tag) {
                        Util.runOnMainThread {
                            binding.llImageList.removeViewAt(i)
                        }
                        break
                    }
                }
                this.currentQuestion?.let { question ->
                    question.answers = question.answers?.filter { answer -> answer != it.tag }
                }
                this.currentQuestion?.let { question ->
                    question.localImages = question.localImages?.filter { image ->  image.keys.first() != it.tag }
                }
                KmmSurveyDataManager.updateSurveyQuestionWith(this.currentQuestion)

                this.questionCallback?.invoke(this.currentQuestion!!)
            }
        }
        return removeImageView
    }

    private fun getUploadedImage(context: Context, bitmap: Bitmap): ImageView {
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

        val width = bitmap.width
        val height = bitmap.height

        val imageView = ImageView(context)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageBitmap(
            if (width == height) {
                Util.resizeBitmapWithDP(context, bitmap, 100, 100)
            }  else if (width > height) {
                // Keeps the aspect ratio inside a 100 dp box, with the long side at 100. A 400x200
                // bitmap becomes 100x50 dp. The multiplication comes first so the integer division
                // doesn't truncate to 0.
                Util.resizeBitmapWithDP(context, bitmap, 100, 100 * height / width)
            } else {
                Util.resizeBitmapWithDP(context, bitmap, 100 * width / height, 100)
            }
        )
        return imageView
    }

    companion object {
        fun from(parent: ViewGroup): ImageUploadViewHolder {
            // attachToParent is false because the RecyclerView adds the item view itself.
            val binding = ItemImageUploadViewHolderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ImageUploadViewHolder(binding)
        }
    }
}
