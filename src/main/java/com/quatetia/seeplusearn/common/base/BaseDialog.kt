/*
 * Dialog base. onCreate inflates the binding with the dialog's own layoutInflater, stretches the
 * window to match the parent in both directions, then calls initData and initClick. binding exists
 * only after onCreate, which Dialog runs on the first show or create.
 */
package com.quatetia.seeplusearn.common.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * @Description: Dialog 基类：ViewBinding，全屏宽高
 */
abstract class BaseDialog<VB : ViewBinding>(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    lateinit var binding: VB

    abstract fun getViewBinding(inflater: LayoutInflater): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding(layoutInflater)
        setContentView(binding.root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initData()
        initClick()
    }

    open fun initData() {}

    open fun initClick() {}
}
