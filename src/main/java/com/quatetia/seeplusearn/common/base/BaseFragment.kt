/*
 * Fragment base that adds a loading dialog and a de-duplicated visibility callback to the usual
 * binding and view model setup. The binding is made in onCreateView; the view model, dialog and
 * then initData, initObserver and initClick follow in onViewCreated. On every resume, pause or
 * hidden change, visibility is recomputed as resumed and not hidden, and
 * onFragmentVisibilityChanged fires only when that value differs from the last one sent.
 */
package com.quatetia.seeplusearn.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.quatetia.seeplusearn.ui.dialog.LoadingDialog

/**
 * @Description: Fragment 基类：ViewBinding + ViewModel + 加载框 + 可见性回调
 */
abstract class BaseFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {

    lateinit var binding: VB

    lateinit var viewModel: VM

    lateinit var loadingDialog: LoadingDialog

    /** 上一次通知的可见状态 */
    private var lastVisible = false

    abstract fun getViewBinding(): VB

    abstract fun getViewModelClass(): Class<VM>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = getViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        loadingDialog = LoadingDialog(requireContext())
        initData()
        initObserver()
        initClick()
    }

    open fun initData() {}

    open fun initObserver() {}

    open fun initClick() {}

    /** 页面对用户可见状态变化（resume/pause 与 show/hide） */
    open fun onFragmentVisibilityChanged(isVisible: Boolean) {}

    private fun dispatchVisibility() {
        val visible = isResumed && !isHidden
        // Example: resume sends true and hide sends false. A later pause also computes false,
        // matches lastVisible and sends nothing.
        if (visible != lastVisible) {
            lastVisible = visible
            onFragmentVisibilityChanged(visible)
        }
    }

    override fun onResume() {
        super.onResume()
        dispatchVisibility()
    }

    override fun onPause() {
        super.onPause()
        dispatchVisibility()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchVisibility()
    }

    fun showLoadingDialog() {
        // isAdded keeps the dialog from being shown while the fragment is detached.
        if (isAdded && !loadingDialog.isShowing) loadingDialog.show()
    }

    fun dismissLoadingDialog() {
        // The isInitialized check avoids UninitializedPropertyAccessException when this runs
        // before onViewCreated has created the dialog.
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) loadingDialog.dismiss()
    }

    override fun onDestroyView() {
        dismissLoadingDialog()
        super.onDestroyView()
    }
}
