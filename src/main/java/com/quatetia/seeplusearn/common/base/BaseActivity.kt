/*
 * Generic activity base. onCreate creates the binding and sets its root as content, gets VM from a
 * ViewModelProvider scoped to this activity, and creates a LoadingDialog. It then calls initData,
 * initObserver and initClick in that order. The three lateinit fields are set before those hooks
 * run; reading them earlier, such as from a field initializer, throws.
 */
package com.quatetia.seeplusearn.common.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.quatetia.seeplusearn.ui.dialog.LoadingDialog

/**
 * @Description: Activity 基类：ViewBinding + ViewModel + 加载框
 */
abstract class BaseActivity<VB : ViewBinding, VM : BaseViewModel> : AppCompatActivity() {

    lateinit var binding: VB

    lateinit var viewModel: VM

    lateinit var loadingDialog: LoadingDialog

    abstract fun getViewBinding(): VB

    abstract fun getViewModelClass(): Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding()
        setContentView(binding.root)
        // ViewModelProvider(this) returns the same VM instance to this activity across
        // configuration changes.
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        loadingDialog = LoadingDialog(this)
        initData()
        initObserver()
        initClick()
    }

    open fun initData() {}

    open fun initObserver() {}

    open fun initClick() {}

    fun showLoadingDialog() {
        // Skipped while the activity is finishing, and not re-shown if it is already visible.
        if (!isFinishing && !loadingDialog.isShowing) loadingDialog.show()
    }

    fun dismissLoadingDialog() {
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

    /** 顶部留出状态栏高度 */
    fun setupWindowInsetsForTopBar() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            insets
        }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy, while the activity window still exists.
        dismissLoadingDialog()
        super.onDestroy()
    }
}
