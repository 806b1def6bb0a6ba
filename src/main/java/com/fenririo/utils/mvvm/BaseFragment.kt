/*
 * Base fragment whose final onViewCreated runs initView and then registerListener once the view
 * exists, with unRegisterListener paired to onDestroyView.
 */
package com.fenririo.utils.mvvm

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        registerListener()
    }
    
    protected open fun initView(savedInstanceState: Bundle?) {
    
    }
    
    protected open fun registerListener() {
    
    }
    
    protected open fun unRegisterListener() {
    
    }
    
    @CallSuper
    override fun onDestroyView() {
        // Runs before Fragment.onDestroyView so listeners are removed while the view is still
        // intact.
        unRegisterListener()
        super.onDestroyView()
    }
}
