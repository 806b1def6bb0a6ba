/*
 * Empty ViewModel base, giving app view models one common parent type.
 */
package com.fenririo.utils.mvvm

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    
    
}
