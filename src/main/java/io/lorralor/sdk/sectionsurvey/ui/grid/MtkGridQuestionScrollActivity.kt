/*
 * Builds a grid survey question screen in code: a header row with a back button and one label per
 * option, then one row per sub-question holding a label cell and one radio button per option.
 * onCreate loads the question named by the launching intent, copies its stored grid answers into
 * responseData, works out the options and then builds the grid. Checking a radio button updates
 * that row's entry in userChecks and in responseData, then re-runs checkAnswers to enable or
 * disable submit. Submitting writes responseData back onto the question, saves it through the data
 * manager, and returns the question id and position as the activity result. Rows must be built in
 * index order, because createGridRow appends to userChecks and then reads userChecks[rowIndex].
 */
package io.lorralor.sdk.sectionsurvey.ui.grid

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.radiobutton.MaterialRadioButton
import io.lorralor.sdk.common.custom.widget.LorralorTextView
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.sectionsurvey.databinding.ActivityGridQuestionBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sdk.common.R.color as ColorRes
import io.lorralor.sdk.common.R.drawable as DrawableRes

/** The same padding on every side. */
private fun View.setPadding(all: Int) = setPadding(all, all, all, all)

/**
 * Grid question screen. The header row has a back button plus one cell per option (the grid rule's
 * column values). Each grid sub-question gets a row with a label cell and one radio button per
 * option; the answers are kept by sub-question id, as the grid's gridAnswers.
 */
class MtkGridQuestionScrollActivity : AppCompatActivity() {
    private var binding: ActivityGridQuestionBinding? = null
    private var contentLayout: LinearLayout? = null
    private var titleLayout: LinearLayout? = null
    private var confirmButton: Button? = null
    private var question: KmmSurveyQuestion? = null
    private var options: List<String> = emptyList()
    private var optionsCount = 0
    // Selected option strings keyed by sub-question objectId; the key is null for a sub-question
    // without an id, and these entries are dropped on submit.
    private var responseData: MutableMap<String?, List<String>> = mutableMapOf()
    private var questionPosition = 0
    // Working selection list for each row, one appended per createGridRow call, so list index
    // matches row index only when rows are built once, in order from 0.
    private val userChecks: MutableList<MutableList<String>> = mutableListOf()

    private fun createGridRow(rowIndex: Int): LinearLayout {
        val display = windowManager.getDefaultDisplay()
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val deviceWidth = metrics.widthPixels
        // Usable width is the screen minus 32dp, split evenly over a label column plus one column
        // per option; e.g. 1080px with 32dp = 64px and 4 options gives 1016 / 5 = 203px per cell
        // (integer division).
        val cellWidth = (deviceWidth - ViewUtils.dpToPx(applicationContext, 32f).toInt()) / (optionsCount + 1)
        val rowParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val rowLayout = LinearLayout(this)
        rowLayout.orientation = LinearLayout.HORIZONTAL
        rowLayout.layoutParams = rowParams
        if (rowIndex % 2 == 0) {
            rowLayout.setBackgroundColor(getColor(ColorRes.evenRowBackground))
        } else {
            rowLayout.setBackgroundColor(getColor(ColorRes.oddRowBackground))
        }
        val cellParams = LinearLayout.LayoutParams(
            cellWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        cellParams.gravity = Gravity.CENTER
        val subQuestion = question?.gridQuestions?.get(rowIndex)
        // Seeds the row from its saved answer as a copy, so editing userChecks does not change the
        // list held in responseData; it must be appended before the userChecks[rowIndex] reads
        // below.
        userChecks.add(responseData.get(subQuestion?.objectId)?.toMutableList() ?: mutableListOf())
        // The range is inclusive: index 0 is the label cell and indices 1..optionsCount are radio
        // cells mapped to options[optionIndex - 1].
        for (optionIndex in 0..optionsCount) {
            if (optionIndex == 0) {
                val labelCell = LorralorTextView(this)
                labelCell.text = subQuestion?.getLocalizedText()
                labelCell.gravity = Gravity.CENTER
                labelCell.layoutParams = cellParams
                labelCell.textSize = 14f
                labelCell.setPadding(ViewUtils.dpToPx(this, 4f).toInt())
                labelCell.setTextColor(getColor(ColorRes.textColor))
                labelCell.setLineSpacing(ViewUtils.dpToPx(this, 6f), 1f)
                rowLayout.addView(labelCell)
            } else {
                val radioContainer = RelativeLayout(this)
                cellParams.setMargins(0, 24, 0, 24)
                radioContainer.layoutParams = cellParams
                rowLayout.addView(radioContainer)
                val radioLayoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                radioLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                val radioButton = MaterialRadioButton(this)
                radioButton.layoutParams = radioLayoutParams
                radioContainer.addView(radioButton)
                // The option text is stored as the tag; it restores the checked state here and is
                // the value saved as the answer.
                radioButton.setTag(options[optionIndex - 1])
                radioButton.isChecked = userChecks[rowIndex].contains(radioButton.tag as String)
                // Each button sits in its own RelativeLayout rather than a RadioGroup, so this
                // listener keeps one choice per row by hand; only check events act, so the
                // unchecks it causes below do nothing.
                radioButton.setOnCheckedChangeListener { compoundButton, isChecked ->
                    val selectedTag = radioButton.tag as String
                    if (isChecked) {
                        ViewUtils.performHaptic(compoundButton)
                        userChecks[rowIndex].clear()
                        userChecks[rowIndex].add(selectedTag)
                        for (otherIndex in 1..optionsCount) {
                            // Child 0 of the row is the label, so children 1..optionsCount are the
                            // radio containers, each holding its button at child 0.
                            val otherRadioButton = (rowLayout.getChildAt(otherIndex) as RelativeLayout)
                                .getChildAt(0) as MaterialRadioButton
                            otherRadioButton.isChecked = userChecks[rowIndex].contains(otherRadioButton.tag as String)
                        }
                        // Stores a copy so later edits to the row list do not reach the saved
                        // answer.
                        responseData.put(subQuestion?.objectId, userChecks[rowIndex].toList())
                        checkAnswers()
                    }
                }
            }
        }
        return rowLayout
    }

    private fun createGridHeader(): LinearLayout {
        val display = windowManager.getDefaultDisplay()
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val deviceWidth = metrics.widthPixels
        // Same width formula as the rows, so header cells line up with the row columns.
        val cellWidth = (deviceWidth - ViewUtils.dpToPx(applicationContext, 32f).toInt()) / (optionsCount + 1)
        val headerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val cellParams = LinearLayout.LayoutParams(
            cellWidth,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        cellParams.gravity = Gravity.CENTER
        val headerLayout = LinearLayout(this)
        headerLayout.orientation = LinearLayout.HORIZONTAL
        headerLayout.layoutParams = headerParams
        val backButton = ImageView(this)
        backButton.setImageResource(DrawableRes.back_icon)
        backButton.setColorFilter(ViewUtils.createTintFilter(ColorRes.tintColor))
        backButton.scaleType = ImageView.ScaleType.CENTER
        backButton.setPadding(ViewUtils.dpToPx(this, 8f).toInt())
        // Leaves without saving or setting a result, so the caller receives RESULT_CANCELED.
        backButton.setOnClickListener({ _ ->
            finish()
        })
        backButton.layoutParams = cellParams
        headerLayout.addView(backButton)
        // One header cell per option, placed after the back button, which takes the label column's
        // place.
        for (optionIndex in 0 until optionsCount) {
            val headerCell = LorralorTextView(this)
            headerCell.gravity = Gravity.CENTER
            headerCell.text = options[optionIndex]
            headerCell.setTextColor(getColor(ColorRes.textColor))
            headerCell.textSize = 14f
            headerCell.setPadding(ViewUtils.dpToPx(this, 2f).toInt())
            headerCell.setLineSpacing(ViewUtils.dpToPx(this, 6f), 1f)
            headerCell.layoutParams = cellParams
            headerLayout.addView(headerCell)
        }
        return headerLayout
    }

    private fun populateGrid() {
        titleLayout?.addView(createGridHeader())
        val gridQuestions = question?.gridQuestions
        // A null or empty sub-question list leaves only the header shown.
        gridQuestions?.takeIf { it.isNotEmpty() }?.let {
            for (rowIndex in it.indices) {
                contentLayout?.addView(createGridRow(rowIndex))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGridQuestionBinding.inflate(layoutInflater)
        setContentView(binding?.getRoot())
        contentLayout = binding?.llMainContainer
        titleLayout = binding?.llColumnContainer
        confirmButton = binding?.btnSubmit
        confirmButton?.setOnClickListener({ view ->
            onSubmitClicked(this, view)
        })
        val incomingIntent = intent
        // May be null if the extra is missing; it is passed on unchanged to the lookup.
        val questionId = incomingIntent.getStringExtra("questionId")
        questionPosition = incomingIntent.getIntExtra("position", 0)
        question = KmmSurveyDataManager.getSurveyQuestionWithId(questionId)
        // An unknown question ends the screen before any layout is built.
        if (question == null) {
            finish()
            return
        }
        // Keeps only String entries of each stored answer list; e.g. ["Yes", 3] becomes ["Yes"].
        responseData = question?.gridAnswers?.mapValues { entry -> entry.value.filterIsInstance<String>() }?.toMutableMap<String?, List<String>>() ?: mutableMapOf()
        // Options come from the question's own grid rule, else from the first sub-question's rule,
        // else empty, which leaves only the label column.
        options = question?.gridRule?.columnValues ?: question?.gridQuestions?.firstOrNull()?.gridRule?.columnValues ?: emptyList()
        optionsCount = options.size
        // Lock orientation based on option count.
        setRequestedOrientation(if (optionsCount <= 3) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        populateGrid()
        // Sets the first button state from any answers already loaded.
        checkAnswers()
    }

    /** Submitting is offered once every row has its answer. */
    fun checkAnswers() {
        // With no question or no sub-question list, the button keeps its current state.
        val gridQuestions = question?.gridQuestions ?: return
        // all() is true on an empty list, so zero sub-questions enables submit.
        confirmButton?.isEnabled = gridQuestions.all { responseData[it.objectId]?.isNotEmpty() == true }
    }

    companion object {

        private fun onSubmitClicked(activity: MtkGridQuestionScrollActivity, clickedView: View) {
            ViewUtils.performHaptic(clickedView)
            // Entries with a null key are dropped before the keys are made non-null.
            activity.question?.gridAnswers = activity.responseData.filterKeys { it != null }.mapKeys { it.key!! }
            // The question is saved before the result is set and the screen closes.
            KmmSurveyDataManager.updateSurveyQuestionWith(activity.question)
            val resultIntent = Intent()
            resultIntent.putExtra("questionId", activity.question?.objectId)
            resultIntent.putExtra("position", activity.questionPosition)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }
    }
}
