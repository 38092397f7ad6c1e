/*
 * Renders a grid question as rows of 24dp cells inside gridsContainer, plus a toggle button whose
 * look depends on whether the question has attributes. bindGrid runs the shared base binding, then
 * clears and rebuilds the rows through addGridRows on every bind, so a recycled holder keeps no
 * old rows. It then styles the button and wires its click to the listener with the adapter
 * position. There is one more row than there are grid questions: a header row that starts with a
 * blank spacer, then one row per grid question that starts with a letter ball.
 */
package app.survey.holder

import gridview.GridBallView
import listeners.GridClickListener
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import app.binding.ButtonListBinding
import app.question.model.SurveyQuestion
import diagnostics.ErrorLogger
import io.lorralor.sdk.common.util.ViewUtils
import commonres.ColorRes
import commonres.DrawableRes
import commonres.StringRes2
import surveyres.SurveyDrawables

class GridQuestionViewHolder(
    private val binding: ButtonListBinding
): QuestionViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup): GridQuestionViewHolder {
            val binding = ButtonListBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false)
                return GridQuestionViewHolder(binding)
        }
    }

    // Adds a header row followed by one row per grid question, each starting with a letter ball.
    private fun addGridRows(context: Context, item: SurveyQuestion) {
        item.options
        // Missing gridQuestions counts as zero, which leaves only the header row.
        val gridQuestionCount = item.gridQuestions?.size ?: 0
        item.options
        // Cell size is 24dp in pixels, for example 72px at a density of 3.0. The spacer, the balls
        // and the checkboxes all use it through params.
        val size = ViewUtils.dpToPx(context, 24.0f).toInt()
        val params = LinearLayout.LayoutParams(size, size)
        params.gravity = Gravity.CENTER
        // Index 0 is the header row, and index i from 1 up maps to grid question i-1, so 3 grid
        // questions give 4 rows.
        for (i in 0 until gridQuestionCount + 1) {
            val row = LinearLayout(context)
            // Each row gets a 4dp divider through applyDivider; the container receives its own
            // divider in bindGrid.
            ViewUtils.applyDivider(row, false, ViewUtils.dpToPx(context, 4.0f).toInt())
            val rowParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            rowParams.gravity = Gravity.CENTER
            row.layoutParams = rowParams
            // Each row is attached to the container before its cells are added, so rows appear in
            // index order.
            binding.gridsContainer.addView(row)
            // Holds 16 labels; rows past the last label get a blank label.
            val alphaId = listOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P")
            if (i == 0) {
                repeat(1) { j ->
                    if (j == 0) {
                        // The header row's first cell is an empty view of cell size, which keeps
                        // it aligned with the letter balls in the rows below.
                        val space = View(context)
                        space.layoutParams = params
                        row.addView(space)
                    } else {
                        val ball = GridBallView(context, null)
                        ball.bind(size, getColor(ColorRes.primaryText, context), j.toString())
                        ball.layoutParams = params
                        row.addView(ball)
                    }
                }
            } else {
                repeat(1) { j ->
                    if (j == 0) {
                        val ball = GridBallView(context, null)
                        // Row i takes label i-1, so row 1 shows A and row 16 shows P.
                        ball.bind(size, getColor(ColorRes.gridLabelBall, context), alphaId.getOrElse(i - 1) { "" })
                        row.addView(ball)
                    } else {
                        item.attributes?.let { attributes ->
                            item.gridQuestions?.let { ErrorLogger.log(it[i - 1]) }
                            val checked = attributes[null] as? List<*>
                            item.options
                            val checkbox = createCheckbox(context, false, checked != null && checked.contains(null), size)
                            checkbox.layoutParams = params
                            row.addView(checkbox)
                        } ?: run {
                            val checkbox = createCheckbox(context, false, false, size)
                            checkbox.layoutParams = params
                            row.addView(checkbox)
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the color against the context theme, so themed color resources follow the current
     * theme.
     */
    private fun getColor(colorRes: Int, context: Context): Int {
        return context.resources.getColor(colorRes, context.theme)
    }

    /**
     * Builds a cell whose image is 2px smaller than size and centered; size 72 gives a 70x70
     * image. alternate picks the alternate drawable pair, and checked picks the checked drawable
     * within that pair.
     */
    private fun createCheckbox(context: Context, alternate: Boolean, checked: Boolean, size: Int): RelativeLayout {
        val layout = RelativeLayout(context)
        val imageView = ImageView(context)
        val innerSize = size - 2
        val params = RelativeLayout.LayoutParams(innerSize, innerSize)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        imageView.layoutParams = params
        layout.addView(imageView)
        if (alternate) {
            if (checked) {
                imageView.setImageResource(SurveyDrawables.checkboxCheckedAlt)
            } else {
                imageView.setImageResource(SurveyDrawables.checkboxUncheckedAlt)
            }
        } else if (checked) {
            imageView.setImageResource(DrawableRes.checkboxChecked)
        } else {
            imageView.setImageResource(DrawableRes.checkboxUnchecked)
        }
        return layout
    }

    fun bindGrid(
        context: Context,
        listener: GridClickListener?,
        item: SurveyQuestion,
        position: Int
    )
    {
        bindItem(item)
        bindMedia()
        bindHeader(context, item)
        // Returns before touching gridsContainer or the button when there are no grid questions,
        // so those views keep what an earlier bind set.
        if (item.gridQuestions == null) return

        // Clearing first matters because holders are reused; without it, rows from an earlier
        // question would pile up under the new ones.
        binding.gridsContainer.removeAllViews()
        ViewUtils.applyDivider(binding.gridsContainer, true, ViewUtils.dpToPx(context, 4.0f).toInt())
        addGridRows(context, item)

        // Non-null attributes select the "on" styling and show toggleContainer. Null selects the
        // "off" styling and hides it with GONE, so it takes no space.
        if (item.attributes != null) {
            binding.button.background = AppCompatResources.getDrawable(context, SurveyDrawables.buttonOnBackground)
            binding.button.setTextColor(getColor(ColorRes.buttonOnText, context))
            binding.button.setText(StringRes2.gridButtonOn)
            binding.toggleContainer.visibility = View.VISIBLE
        } else {
            binding.button.background = AppCompatResources.getDrawable(context, SurveyDrawables.buttonOffBackground)
            binding.button.setTextColor(getColor(ColorRes.buttonOffText, context))
            binding.button.setText(StringRes2.gridButtonOff)
            binding.toggleContainer.visibility = View.GONE
        }

        // The listener may be null, and then a click gives only haptic feedback. position is the
        // value captured at bind time.
        binding.button.setOnClickListener { view ->
            ViewUtils.performHaptic(view)
            listener?.onGridClick(item, position)
        }
    }
}
