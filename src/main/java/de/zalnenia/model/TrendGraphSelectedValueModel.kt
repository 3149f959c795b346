package de.zalnenia.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * selectedType holds null until first set, and observers are not called before then.
 */
class TrendGraphSelectedValueModel : ViewModel() {

    /**
     * The currently selected graph type.
     */
    val selectedType = MutableLiveData<String>()
}
