/*
 * Describes a result screen. Its type picks the layout and its level the colour. The optional
 * texts and satisfactions fill it, and four listener slots receive the user's answer. The
 * listeners in app.result.screen report back only through these slots.
 */
package com.zalnerix.common.entities.uimodel.commons

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.result.screen.ResultFragment
import com.proyecto.fasystems.tgcustomevo.R
import java.io.Serializable

/**
 * What a result screen shows and whom its buttons and cards report to. It is kept in the screen's
 * arguments; the listeners are not serialized, so a screen restored after the process was killed
 * closes without reporting.
 */
data class ResultData(
    val type: TypeResultScreen,
    val level: LevelResultScreen,
    val title: String? = null,
    val subtitle: String? = null,
    val text1: String? = null,
    val text2: String? = null,
    val text3: String? = null,
    val textButton1: String? = null,
    val textButton2: String? = null,
    val textButton3: String? = null,
    val cancelable: Boolean = true,
    val satisfaction1: Satisfaction? = null,
    val satisfaction2: Satisfaction? = null,
    val satisfaction3: Satisfaction? = null,
    @Transient val listenerConfirm: ResultFragment.ConfirmListener? = null,
    @Transient val listenerOption: ResultFragment.OptionSelectedListener? = null,
    @Transient val listenerSatisfaction: ResultFragment.SatisfactionSelectedListener? = null,
    @Transient val listenerClose: ResultFragment.CloseListener? = null
) : Serializable

/**
 * Sets the screen's colour, which the triple-button listeners receive as colorResource.
 */
enum class LevelResultScreen { SUCCESS, WARNING, ERROR }

/** The content ResultFragment shows under the header. */
enum class TypeResultScreen {
    DOUBLE_TEXT,
    DOUBLE_TEXT_WITH_STAND_OUT,
    TRIPLE_TEXT,
    BUTTON_TEXT,
    /**
     * Its three buttons report options 0, 1 and 2 through TripleButtonClickListener and
     * ResultButtonClickListener.
     */
    TRIPLE_BUTTON_TEXT,
    SATISFACTION,
    DOUBLE_TEXT_WITH_BUTTON
}

/**
 * The three answers a satisfaction card can give, each with label and image resources;
 * SatisfactionClickListener reports the chosen value unchanged.
 */
enum class Satisfaction(@StringRes val resourceString: Int, @DrawableRes val resourceImage: Int) {
    VERY_DIFFICULT(R.string.txt_very_difficult, R.drawable.ic_very_difficult),
    FINE(R.string.txt_fine, R.drawable.ic_fine),
    VERY_EASY(R.string.txt_very_easy, R.drawable.ic_very_easy)
}
