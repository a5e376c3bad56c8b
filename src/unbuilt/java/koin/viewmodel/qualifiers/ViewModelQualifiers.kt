/*
 * Provides one shared TypeQualifier for ViewModel, reused as the scope type of every view model
 * scope.
 */
package koin.viewmodel.qualifiers

import androidx.lifecycle.ViewModel
import org.koin.core.qualifier.TypeQualifier

object ViewModelQualifiers {
    private val viewModelQualifier = TypeQualifier(ViewModel::class)

    fun getViewModelQualifier(): TypeQualifier = viewModelQualifier
}
