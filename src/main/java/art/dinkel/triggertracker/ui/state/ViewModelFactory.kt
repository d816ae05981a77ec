/*
 * Wraps a lambda as a ViewModelProvider.Factory; the requested class is ignored and the lambda's
 * result is cast to it unchecked.
 */
package art.dinkel.triggertracker.ui.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal fun <T : ViewModel> simpleViewModelFactory(create: () -> T): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = create() as VM
    }
