/*
 * Shows a dialog with a grid of recipes for one plate group, loaded by a view model that onCreate
 * builds from the group argument and the repository. While the dialog is started, a coroutine
 * collects the view model's UI state. Loading hides the content, Success fills the title and
 * adapter through displayPlate, and Error opens an alert whose confirm button reports the error
 * and closes this dialog. Back presses and the title bar close button both go through
 * dismissByUser, which respects ignoreUserInteractions. The binding exists only from createView to
 * onDestroyView.
 */
package com.callalin.platform.ui.plate.view

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.utils.NXPUIUtil
import com.callalin.core_ktx.operate.plate.NXPBasePlate
import com.callalin.core_ktx.operate.plate.NXPSdkApiBasePlate
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiBasePlateBinding
import com.callalin.platform.ui.databinding.NuiTopAppBarDataBinding
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.NUIBasePlateLogger
import com.callalin.platform.ui.plate.NUIBasePlateUiState
import com.callalin.platform.ui.plate.NUIBasePlateViewModel
import com.callalin.platform.ui.plate.model.NUIPlate
import com.callalin.platform.ui.plate.model.NUIRecipe
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.getAttributeData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class NUIBasePlateDialog : NUIDialogBase() {

    private lateinit var viewModel: NUIBasePlateViewModel
    private var uiStateJob: Job? = null
    private var _binding: NuiBasePlateBinding? = null
    /**
     * Read from the arguments in onCreate (0 when absent), then passed to loadPlate and to
     * logger.init.
     */
    private var group = 0

    var logger: NUIBasePlateLogger? = null
    /**
     * Copied into the view model only once, in onCreate, so setting it after that does not affect
     * the loaded plate.
     */
    var recipeFilter: (suspend (NUIRecipe) -> Boolean)? = null
    var ignoreUserInteractions = false
    var onUserDismissListener : (NUIPlate) -> Unit = { _ -> }
    var onErrorListener: (NUIError) -> Unit = { _ -> }
    /**
     * The adapter lambda in update calls this property on every click instead of keeping one
     * instance, so setting ignoreUserInteractions turns clicks into no-ops at once.
     */
    var onClickListener: (NUIRecipe) -> Unit = { _ -> }
        get() = if (ignoreUserInteractions) { { _ -> } } else field

    /**
     * Read only in onCreate when the view model is built, so a replacement must be set before the
     * dialog is created.
     */
    @Suppress("PropertyName")
    internal var repository : NXPBasePlate = NXPSdkApiBasePlate

    /**
     * Dismisses first and then reads the state. The listener fires only when the state is Success,
     * so closing during Loading or Error reports no plate.
     */
    private fun dismissByUser() {
        if (ignoreUserInteractions)
            return

        super.dismiss()

        val uiState = viewModel.basePlateUiState.value
        if (uiState is NUIBasePlateUiState.Success) {
            onUserDismissListener(uiState.plate)
        }
    }

    fun displayErrorDialog(error: NUIError) {
        val alertDialog = NUIAlertDialog(activity).apply {
            setMessage(error.message)

            val localizedContext =
                NUILocaleManager.localizedContext(activity.applicationContext)
            // Confirming calls onErrorListener and then dismisses this plate dialog as well as the
            // alert.
            setPositiveButton(localizedContext.getString(R.string.confirm),
                onClickListener = {
                    onErrorListener(error)
                    this@NUIBasePlateDialog.dismiss()
                }
            )

        }
        alertDialog.show()
    }

    fun displayPlate(plate: NUIPlate) {
        logger?.init(group, plate)
        logger?.onDisplay()
        // onViewCreated sets the dim to 0, so the screen behind the dialog is darkened only once a
        // plate is shown.
        dialog?.window?.setDimAmount(0.5f)
        binding.root.visibility = View.VISIBLE
        // Both the title bar model set in init and the title view are updated, so the two stay in
        // step.
        binding.appBar.commonTitleBarInfo?.let {
            it.title = plate.title
        }
        binding.appBar.title.text = plate.title
        (binding.recipeRecycler.adapter as? NUIPlateAdapter)?.submitList(plate.recipes)
    }

    /**
     * Throws NullPointerException if used before createView or after onDestroyView.
     */
    val binding: NuiBasePlateBinding
        get() = _binding!!

    private fun getRecipeSpanCount(): Int {
        // For example, rotating to landscape gives 5 columns, and portrait gives 3.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 3
    }

    private fun init(appBar: NuiTopAppBarDataBinding) {
        appBar.commonTitleBarInfo = NUICommonTitleBarInfo(
            gravity = 4,
            onCloseListener = object : NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    dismissByUser()
                }
            }
        )
    }

    /**
     * Creates a new adapter and layout manager on each call. The new adapter starts empty, so it
     * is filled from the current Success state, if there is one.
     */
    private fun update(recycler: RecyclerView) {
        val plateAdapter = NUIPlateAdapter(
            onClick = { onClickListener(it) }
        )

        val plate = (viewModel.basePlateUiState.value as? NUIBasePlateUiState.Success)?.plate
        if (plate != null) {
            plateAdapter.submitList(plate.recipes)
        }

        recycler.adapter = plateAdapter
        recycler.layoutManager = GridLayoutManager(recycler.context, getRecipeSpanCount())

        // Without this guard, each call after a rotation would add another border decoration.
        if (recycler.itemDecorationCount == 0) recycler.addItemDecoration(
            NUIPlateDecoration(
                NUIPlateDecoration.Border(
                    getAttributeData(recycler.context, R.attr.toyColorOutline),
                    recycler.resources.getDimension(R.dimen.baseplate_recipe_thickness)
                )
            )
        )
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        _binding = NuiBasePlateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onBackPressed() {
        dismissByUser()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rebuilds the grid so the span count matches the new orientation.
        update(binding.recipeRecycler)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        group = arguments.getInt(ARG_GROUP, 0)
        viewModel = NUIBasePlateViewModel(repository).apply {
            recipeFilter = this@NUIBasePlateDialog.recipeFilter
            // Loading starts here, before onStart begins collecting the state.
            loadPlate(group)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Matches displayPlate, which runs logger.init and onDisplay only for Success, so
        // onDismiss is never logged without a matching display.
        if (viewModel.basePlateUiState.value is NUIBasePlateUiState.Success) {
            logger?.onDismiss()
        }
    }

    override fun onResume() {
        super.onResume()

        arguments?.let { arguments ->
            val theme = arguments.getInt("android:theme")
            if (theme == R.style.ToyDialogTheme_Fullscreen) {
                dialog?.window?.let {
                    NXPUIUtil.hideSystemUI(it)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The collector runs on the main thread because it touches views. A new one is launched on
        // every onStart, and onStop cancels it.
        uiStateJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            viewModel.basePlateUiState.collectLatest { basePlateUiState ->
                when (basePlateUiState) {
                    is NUIBasePlateUiState.Loading -> {
                        binding.root.visibility = View.INVISIBLE
                    }
                    is NUIBasePlateUiState.Success -> {
                        displayPlate(basePlateUiState.plate)
                    }
                    is NUIBasePlateUiState.Error -> {
                        displayErrorDialog(basePlateUiState.error)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        uiStateJob?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the background undimmed while loading; displayPlate raises the dim to 0.5.
        dialog?.window?.setDimAmount(0f)
        init(binding.appBar)
        update(binding.recipeRecycler)
    }

    companion object {
        private const val ARG_GROUP = "group"

        /**
         * Stores the group and the default theme that onCreate and onResume read back.
         */
        fun newInstance(activity: Activity, group: Int) = NUIBasePlateDialog().also {
            it.arguments = Bundle().apply {
                putInt(ARG_GROUP, group)
                putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
            }
        }
    }
}
