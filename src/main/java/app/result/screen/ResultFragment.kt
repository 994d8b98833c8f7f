/*
 * Builds a full-screen result dialog from one ResultData value. Its level picks one color
 * resource, used for the toolbar, the status bar and the buttons, and one of three header layouts.
 * Its type picks which content layout goes into the content frame and which buttons get click
 * listeners. newInstance puts the data both in the field and in the arguments. onCreate reads it
 * back from the arguments, and onViewCreated builds the screen only if the field is set.
 * onDestroyView sets the status bar back to colorPrimaryDark before the dialog is torn down.
 */
package app.result.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.entities.uimodel.commons.LevelResultScreen
import com.zalnerix.common.entities.uimodel.commons.ResultData
import com.zalnerix.common.entities.uimodel.commons.Satisfaction
import com.zalnerix.common.entities.uimodel.commons.TypeResultScreen
import com.zalnerix.common.ui.ToolbarComponent

/**
 * A DialogFragment whose whole screen is built in onViewCreated. Clicks go to listener objects
 * built with the data, this fragment and the root view. The nested interfaces define callback
 * shapes by name only; nothing in this class calls them.
 */
class ResultFragment : DialogFragment() {

    companion object {
        /**
         * Sets the field at once, so a fresh instance works even before onCreate runs. It also
         * writes the data into the arguments, which is how a recreated instance gets it back.
         * putSerializable compiles here only because ResultData is Serializable.
         */
        fun newInstance(
            resultData: ResultData
        ): ResultFragment {
            return ResultFragment().apply {
                this.resultData = resultData
                arguments = Bundle().apply { putSerializable(ARG_RESULT_DATA, resultData) }
            }
        }

        /**
         * newInstance and onCreate share this key. If it is renamed in one place only, a recreated
         * dialog finds no data and dismisses itself.
         */
        private const val ARG_RESULT_DATA = "resultData"
    }

    /**
     * A callback with no arguments for a confirming action.
     */
    interface ConfirmListener {
        fun onConfirm()
    }

    /**
     * Carries a caller-defined integer option; this class gives the integer no fixed meaning.
     */
    interface OptionSelectedListener {
        fun onOptionSelected(option: Int)
    }

    /**
     * Hands back the chosen Satisfaction value, the same type bound to the three cards in the
     * SATISFACTION layout.
     */
    interface SatisfactionSelectedListener {
        fun onSatisfactionSelected(satisfaction: Satisfaction)
    }

    /**
     * A callback with no arguments for closing the screen.
     */
    interface CloseListener {
        fun onClose()
    }

    /**
     * lateinit var, so it must be read only after the isInitialized check in onViewCreated. A read
     * on any other path throws if neither newInstance nor onCreate has assigned it.
     */
    lateinit var resultData: ResultData

    /**
     * setStyle has to run here, before DialogFragment creates its dialog, or the no-frame style
     * and theme are not applied. The as? cast gives null when the arguments are missing or hold
     * another type. In that case the field keeps any value newInstance set, or stays
     * uninitialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments?.getSerializable(ARG_RESULT_DATA) as? ResultData)?.let { resultData = it }
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            R.style.Theme_MyApp
        )
    }

    /**
     * Inflated without being attached, since DialogFragment itself places the returned view in the
     * dialog window.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_result_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // newInstance keeps resultData in the arguments, so a dialog the system recreates gets it
        // back in onCreate. An instance that is not built through newInstance arrives here
        // uninitialized and dismisses itself at once.
        if (this::resultData.isInitialized) {

            // Success is green, warning yellow and error red.
            val colorResource = when (resultData.level) {
                LevelResultScreen.SUCCESS -> R.color.status_green
                LevelResultScreen.WARNING -> R.color.status_yellow
                LevelResultScreen.ERROR -> R.color.text_red
            }

            // If the fragment has no context, the toolbar and status bar keep their default
            // colors. The button tints below still use requireContext.
            context?.let {
                val color =
                    ContextCompat.getColor(it, colorResource)
                val component = view.findViewById<ToolbarComponent>(R.id.toolbar_component)
                component.setBackgroundColor(color)

                // The window must draw system bar backgrounds for statusBarColor to take effect,
                // so the flag is added before the color is set. With no dialog, this block is
                // skipped.
                dialog?.window?.apply {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = color
                }
            }

            // The same color resource id is read here as a color state list. A tint of one plain
            // color therefore gives the button the same color in every state.
            view.findViewById<Button>(R.id.bt_result_screen_default)
                .backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    colorResource
                )

            // Keyed on the same levels as the color above, so the header layout always matches
            // the tint. The header must be added before the title and subtitle lookups below,
            // because those views exist only inside the inflated header.
            when (resultData.level) {
                // The header is inflated with a null parent, so layout attributes on its root
                // element are dropped and the FrameLayout's default params are used when it is
                // added.
                LevelResultScreen.SUCCESS ->
                    view.findViewById<FrameLayout>(R.id.frame_header)
                        .addView(
                            View.inflate(
                                context,
                                R.layout.item_header_double_text_success,
                                null
                            )
                        )
                LevelResultScreen.WARNING ->
                    view.findViewById<FrameLayout>(R.id.frame_header)
                        .addView(
                            View.inflate(
                                context,
                                R.layout.item_header_double_text_warning,
                                null
                            )
                        )
                LevelResultScreen.ERROR ->
                    view.findViewById<FrameLayout>(R.id.frame_header)
                        .addView(
                            View.inflate(
                                context,
                                R.layout.item_header_double_text_error,
                                null
                            )
                        )
            }

            // When this is false, a back press or a tap outside does not dismiss the dialog. The
            // screen then closes through its own controls.
            isCancelable = resultData.cancelable

            // Across this method, each ResultActionListener gets a different integer from 0 to 6,
            // one per button. The close icon uses 2, whatever the type.
            view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(
                ResultActionListener(
                    2,
                    resultData,
                    this,
                    view
                )
            )

            // A null title or subtitle leaves the header layout's own text in place. These ids are
            // found only because the header was added above.
            resultData.title?.let {
                view.findViewById<TextView>(R.id.header_title_double_text).text = it
            }

            resultData.subtitle?.let {
                view.findViewById<TextView>(R.id.header_subtitle_double_text).text = it
            }

            // Content is chosen by the type; the branches are not in declaration order.
            when (resultData.type) {
                // Text fields go into the content item, which is then added to the frame.
                // textButton1 labels the default button, whose click carries code 3.
                TypeResultScreen.DOUBLE_TEXT -> {
                    val item = View.inflate(
                        context,
                        R.layout.content_double_text,
                        null
                    )

                    resultData.text1?.let {
                        item.findViewById<TextView>(R.id.item_double_text_title).text = it
                    }

                    resultData.text2?.let {
                        item.findViewById<TextView>(R.id.item_double_text_subtitle).text =
                            it
                    }

                    view.findViewById<FrameLayout>(R.id.frame_content).addView(item)

                    resultData.textButton1?.let {
                        view.findViewById<Button>(R.id.bt_result_screen_default).text =
                            it
                    }

                    view.findViewById<Button>(R.id.bt_result_screen_default)
                        .setOnClickListener(
                            ResultActionListener(
                                3,
                                resultData,
                                this,
                                view
                            )
                        )
                }

                // The content is added before any button lookup, and every lookup here searches
                // the root view. textButton1 labels the default button and textButton2 labels the
                // add-calendar button.
                TypeResultScreen.DOUBLE_TEXT_WITH_BUTTON -> {
                    val item = View.inflate(
                        context,
                        R.layout.content_double_text_with_button,
                        null
                    )

                    resultData.text1?.let {
                        item.findViewById<TextView>(R.id.item_double_text_title).text = it
                    }

                    resultData.text2?.let {
                        item.findViewById<TextView>(R.id.item_double_text_subtitle).text =
                            it
                    }

                    view.findViewById<FrameLayout>(R.id.frame_content).addView(item)

                    resultData.textButton1?.let {
                        view.findViewById<Button>(R.id.bt_result_screen_default).text =
                            it
                    }

                    resultData.textButton2?.let {
                        view.findViewById<Button>(R.id.bt_result_add_calendar).text =
                            it
                    }

                    // The add-calendar button gets the same level tint as the default button. Its
                    // click carries code 0, and the default button in this branch carries code 1.
                    view.findViewById<Button>(R.id.bt_result_add_calendar).backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), colorResource)

                    view.findViewById<Button>(R.id.bt_result_add_calendar)
                        .setOnClickListener(
                            ResultActionListener(
                                0,
                                resultData,
                                this,
                                view
                            )
                        )

                    view.findViewById<Button>(R.id.bt_result_screen_default)
                        .setOnClickListener(
                            ResultActionListener(
                                1,
                                resultData,
                                this,
                                view
                            )
                        )
                }

                // text1, text2 and text3 fill the title, the stand-out line and the subtitle, in
                // that order. The default button is wired with code 4 before the item is added,
                // since the button is looked up on the root view.
                TypeResultScreen.DOUBLE_TEXT_WITH_STAND_OUT -> {
                    val item = View.inflate(
                        context,
                        R.layout.content_double_text_with_stand_out,
                        null
                    )

                    resultData.text1?.let {
                        item.findViewById<TextView>(R.id.item_stand_out_title).text = it
                    }

                    resultData.text2?.let {
                        item.findViewById<TextView>(R.id.item_stand_out).text = it
                    }

                    resultData.text3?.let {
                        item.findViewById<TextView>(R.id.item_stand_out_subtitle).text = it
                    }

                    resultData.textButton1?.let {
                        view.findViewById<Button>(R.id.bt_result_screen_default).text =
                            it
                    }

                    view.findViewById<Button>(R.id.bt_result_screen_default)
                        .setOnClickListener(
                            ResultActionListener(
                                4,
                                resultData,
                                this,
                                view
                            )
                        )

                    view.findViewById<FrameLayout>(R.id.frame_content).addView(item)
                }

                // Only the three text lines are filled. The default button gets no click listener
                // in this branch and keeps the label and tint set earlier.
                TypeResultScreen.TRIPLE_TEXT -> {
                    val item = View.inflate(
                        context,
                        R.layout.content_triple_text,
                        null
                    )

                    resultData.text1?.let {
                        item.findViewById<TextView>(R.id.item_triple_text_title).text = it
                    }

                    resultData.text2?.let {
                        item.findViewById<TextView>(R.id.item_triple_text_middle).text =
                            it
                    }

                    resultData.text3?.let {
                        item.findViewById<TextView>(R.id.item_triple_text_bottom).text =
                            it
                    }

                    view.findViewById<FrameLayout>(R.id.frame_content).addView(item)
                }

                // The labels are crossed: textButton1 names the button inside the content item
                // (code 5), and textButton2 names the default button (code 6).
                TypeResultScreen.BUTTON_TEXT -> {
                    val item = View.inflate(
                        context,
                        R.layout.content_button_text,
                        null
                    )

                    resultData.text1?.let {
                        item.findViewById<TextView>(R.id.item_button_text_message).text = it
                    }

                    // Inside apply, this is the Button. The listener therefore takes
                    // this@ResultFragment to pass the fragment, not the button.
                    item.findViewById<Button>(R.id.item_button_text_button).apply {
                        resultData.textButton1?.let {
                            text = it
                        }
                        setOnClickListener(
                            ResultActionListener(
                                5,
                                resultData,
                                this@ResultFragment,
                                view
                            )
                        )
                        backgroundTintList = ContextCompat.getColorStateList(
                            requireContext(),
                            colorResource
                        )
                    }

                    resultData.textButton2?.let {
                        view.findViewById<Button>(R.id.bt_result_screen_default).text =
                            it
                    }

                    view.findViewById<Button>(R.id.bt_result_screen_default)
                        .setOnClickListener(
                            ResultActionListener(
                                6,
                                resultData,
                                this,
                                view
                            )
                        )

                    view.findViewById<FrameLayout>(R.id.frame_content).addView(item)
                }

                // Each of the top and middle buttons is tinted, labeled and wired only when its
                // text is non-null. Otherwise it keeps its layout state and has no listener.
                // TripleButtonClickListener gets the button index (0 top, 1 middle), the color
                // resource and the content item.
                TypeResultScreen.TRIPLE_BUTTON_TEXT -> {
                    val item = View.inflate(
                        context,
                        R.layout.content_triple_button_text,
                        null
                    )

                    resultData.text1?.let {
                        item.findViewById<TextView>(R.id.item_triple_button_text_message).text =
                            it
                    }

                    resultData.textButton1?.let {
                        item.findViewById<Button>(R.id.item_triple_button_text_button_top)
                            .apply {
                                backgroundTintList =
                                    ContextCompat.getColorStateList(
                                        requireContext(),
                                        colorResource
                                    )
                                text = it
                                // this@ResultFragment is needed because this inside apply is the
                                // Button. The root view is passed as well, so the listener gets
                                // both the item and the full screen.
                                setOnClickListener(
                                    TripleButtonClickListener(
                                        0,
                                        colorResource,
                                        item,
                                        resultData,
                                        this@ResultFragment,
                                        view
                                    )
                                )
                            }
                    }

                    resultData.textButton2?.let {
                        item.findViewById<Button>(R.id.item_triple_button_text_button_middle)
                            .apply {
                                backgroundTintList =
                                    ContextCompat.getColorStateList(
                                        requireContext(),
                                        colorResource
                                    )
                                text = it
                                setOnClickListener(
                                    TripleButtonClickListener(
                                        1,
                                        colorResource,
                                        item,
                                        resultData,
                                        this@ResultFragment,
                                        view
                                    )
                                )
                            }
                    }

                    // The default button gets its label, tint and ResultButtonClickListener only
                    // when textButton3 is non-null. With a null textButton3 it still shows, tinted
                    // from the earlier step, but has no listener.
                    resultData.textButton3?.let {
                        view.findViewById<Button>(R.id.bt_result_screen_default).apply {
                            text = it
                        }
                        view.findViewById<Button>(R.id.bt_result_screen_default).apply {
                            backgroundTintList = ContextCompat.getColorStateList(
                                requireContext(),
                                colorResource
                            )
                        }
                        view.findViewById<Button>(R.id.bt_result_screen_default)
                            .setOnClickListener(
                                ResultButtonClickListener(
                                    colorResource,
                                    resultData,
                                    this,
                                    view
                                )
                            )
                    }

                    view.findViewById<FrameLayout>(R.id.frame_content).addView(item)
                }

                // Up to three satisfaction cards are bound. Each one is set up only when its
                // satisfaction value is non-null, so a null value leaves that card as the layout
                // defines it.
                TypeResultScreen.SATISFACTION -> {
                    val item = View.inflate(
                        context,
                        R.layout.content_satisfaction_layout,
                        null
                    )

                    resultData.text1?.let {
                        item.findViewById<TextView>(R.id.item_satisfaction_message).text = it
                    }

                    val cardLeft = item.findViewById<CardView>(R.id.card_satisfaction_left)
                    val cardMiddle = item.findViewById<CardView>(R.id.card_satisfaction_middle)
                    val cardRight = item.findViewById<CardView>(R.id.card_satisfaction_right)

                    resultData.satisfaction1?.let {
                        // All three cards use the same child ids, so each lookup is scoped to its
                        // own card and not to the item. resourceString is a string resource id
                        // resolved through getString, and resourceImage is a drawable resource id.
                        cardLeft.findViewById<TextView>(R.id.card_satifaction_text)
                            .setText(getString(it.resourceString))
                        cardLeft.findViewById<AppCompatImageView>(R.id.card_satisfaction_image)
                            .setImageResource(it.resourceImage)
                        // let does not rebind this, so this is still the fragment here. The codes
                        // follow neither screen order nor field order: left is 2, middle is 0 and
                        // right is 1.
                        cardLeft.setOnClickListener(
                            SatisfactionClickListener(
                                2,
                                it,
                                cardLeft,
                                resultData,
                                this,
                                view
                            )
                        )
                    }

                    resultData.satisfaction2?.let {
                        cardMiddle.findViewById<TextView>(R.id.card_satifaction_text)
                            .setText(getString(it.resourceString))
                        cardMiddle.findViewById<AppCompatImageView>(R.id.card_satisfaction_image)
                            .setImageResource(it.resourceImage)
                        cardMiddle.setOnClickListener(
                            SatisfactionClickListener(
                                0,
                                it,
                                cardMiddle,
                                resultData,
                                this,
                                view
                            )
                        )
                    }

                    resultData.satisfaction3?.let {
                        cardRight.findViewById<TextView>(R.id.card_satifaction_text)
                            .setText(getString(it.resourceString))
                        cardRight.findViewById<AppCompatImageView>(R.id.card_satisfaction_image)
                            .setImageResource(it.resourceImage)
                        cardRight.setOnClickListener(
                            SatisfactionClickListener(
                                1,
                                it,
                                cardRight,
                                resultData,
                                this,
                                view
                            )
                        )
                    }

                    // GONE also takes the button out of the layout, so the satisfaction content
                    // gets its space. The cards are the only click targets in the content for this
                    // type.
                    view.findViewById<Button>(R.id.bt_result_screen_default)
                        .visibility = View.GONE

                    view.findViewById<FrameLayout>(R.id.frame_content).addView(item)
                }
            }
        } else {
            dismiss()
        }
    }

    /**
     * The status bar is reset to colorPrimaryDark before super.onDestroyView, while the dialog and
     * its window can still be reached. The system bar flag added in onViewCreated stays set.
     * Without a context or a dialog, nothing is reset.
     */
    override fun onDestroyView() {
        context?.let {
            val color =
                ContextCompat.getColor(it, R.color.colorPrimaryDark)
            dialog?.window?.apply {
                statusBarColor = color
            }
        }
        super.onDestroyView()
    }
}
