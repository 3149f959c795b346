/*
 * Posts the given string, wrapped in a PreferenceChangeEvent, to the default EventBus.
 */
package de.zalnenia.utils

import de.zalnenia.model.PreferenceChangeEvent

import org.greenrobot.eventbus.EventBus

fun registerCallbackEvent(event: String){
    EventBus.getDefault().post(PreferenceChangeEvent(event))
}
