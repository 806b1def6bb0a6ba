/*
 * Base activity that fixes the creation order for subclasses: onCreate runs onCreateView, then
 * initView, then registerListener, and onDestroy calls unRegisterListener before the framework
 * teardown. Subclasses override only these hooks, set their layout through setViewBinding and get
 * activity-scoped view models through getViewModel.
 */
package com.fenririo.utils.mvvm

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

open class BaseActivity : AppCompatActivity() {
    
    fun <V : ViewDataBinding> setViewBinding(@LayoutRes layoutResID: Int): V {
        return DataBindingUtil.setContentView(this, layoutResID)
    }
    
    @MainThread
    protected fun <T : ViewModel> getViewModel(modelClass: Class<T>): T {
        return ViewModelProvider(this).get(modelClass)
    }
    
    /**
     * Final so subclasses cannot reorder the hooks; a layout set in onCreateView is already in
     * place when initView looks up views.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateView()
        initView(savedInstanceState)
        registerListener()
    }
    
    protected open fun onCreateView() {
    
    }
    
    protected open fun initView(savedInstanceState: Bundle?) {
    
    }
    
    protected open fun registerListener() {
    
    }
    
    protected open fun unRegisterListener() {
    
    }
    
    @CallSuper
    override fun onDestroy() {
        unRegisterListener()
        super.onDestroy()
    }
}
