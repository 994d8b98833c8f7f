/*
 * Builds the profile progress tab from three LiveData streams of ProgressProfileViewModel:
 * progress options, current weight and health-app data. Each stream has its own Observer,
 * registered in onViewCreated and removed in onDestroyView. Views are fetched through
 * findCachedView, an id-to-view map that is filled lazily and cleared when the view is destroyed.
 * onResume checks Google Fit permissions. With them it binds the health-app card labels, may
 * resync the weight history and starts daily reads whose callbacks wrap the ViewModel; without
 * them it hides the cards and shows a link button. Initial loading and each refresh run as
 * coroutines in the ViewModel's scope.
 */
package app.profile.progress

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.format.WeightFormatter
import app.profile.sync.SyncDevicesDialog
import app.profile.sync.SyncDevicesDialog.SyncDevicesListener
import app.profile.viewmodel.DailyDataCallback
import app.profile.viewmodel.DailySummaryCallback
import app.profile.viewmodel.ProfileLoadAction
import app.profile.viewmodel.ProfileRefreshAction
import app.profile.viewmodel.ProgressProfileViewModel
import app.profile.viewmodel.WeightHistorySyncAction
import app.result.fit.GoogleFitHelper
import app.result.screen.InfoDialogData
import app.result.screen.InfoDialogFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.analytics.FirebaseAnalytics
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.entities.api.home.CurrentWeightData
import com.zalnerix.common.entities.uimodel.profile.AppFitData
import com.zalnerix.common.entities.uimodel.profile.ProgressProfileData
import java.util.Date
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * This Fragment shows the user's body-progression data, such as the last and historical weight,
 * and other health data read from the health app.
 *
 * @property itemClickListener Listener used for click events on the health-app link option and on
 * the register-weight button.
 * @property viewCache [HashMap] of [View] instances from the layout, keyed by view id.
 * @property appFitObserver [Observer] that listens to changes in [AppFitData] and updates UI.
 * @property progressOptionsObserver [Observer] that listens to changes in [ProgressProfileData] and
 * updates UI.
 * @property weightObserver [Observer] that listens to changes in [CurrentWeightData] and updates UI.
 * @property navController [NavController] instance used to perform navigation between [Fragment]s.
 * As [Fragment] instances are inflated, it must be initialized.
 * @property viewModel [Lazy] [ProgressProfileViewModel] instance with the reference to all user
 * progression data.
 */
internal class ProgressProfileFragment : Fragment() {

    /**
     * Two views share this listener. The register-weight card is wired in onViewCreated, and the
     * health-app link card is wired in onResume only when Fit permissions are missing. Branching
     * is on the clicked view's id.
     */
    private val itemClickListener = View.OnClickListener {
        when (it.id) {
            R.id.cardview_item_option -> {
                FirebaseAnalytics.getInstance(requireContext())
                    .logEvent("Evnt_Btn_UserScreen_SynDevices", null)
                // The dialog's dismiss callback reapplies only the card icons and titles. The
                // values inside the cards are written by appFitObserver.
                SyncDevicesDialog()
                    .apply {
                        listener = object : SyncDevicesListener {
                            override fun onDismissDialog() {
                                bindAppFitLabels()
                            }
                        }
                    }.show(parentFragmentManager, null)
            }

            R.id.item_button_with_icon -> {
                // When the scale service is not active, an info dialog carrying a
                // ContactCenterAction is shown instead of navigating.
                if (!viewModel.sessionData.getServices().isActiveScale) {
                    val dialogData = InfoDialogData(
                        getString(R.string.txt_service_active),
                        getString(R.string.txt_contact_center),
                        getString(R.string.btn_txt_it_is_understood),
                        ContactCenterAction()
                    )
                    InfoDialogFragment()
                        .apply {
                            data = dialogData
                        }.show(parentFragmentManager, "")
                } else {
                    with(navController) {
                        // The navigation component throws when an action is not reachable from the
                        // current destination. Guarding on main_profile makes a tap from any other
                        // destination do nothing.
                        when (currentDestination?.id) {
                            R.id.main_profile -> {
                                navigate(R.id.nav_to_register_weight, null, null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each emission appends one inflated row per option to layout_process_profile_buttons. Earlier
     * rows are never removed, so a second emission adds its rows after the first batch. A null
     * list adds nothing.
     */
    private val progressOptionsObserver = Observer<ProgressProfileData> {
        it.listOptionsProgress?.forEach { option ->
            val view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_option_profile, null, false)
            // If the option has no name, the string resource tied to its type is used instead.
            view.findViewById<TextView>(R.id.tv_name_option).text = option.name ?: getString(option.type.resourceName)
            view.findViewById<ImageView>(R.id.iv_icon_option)
                .setImageResource(option.type.resourceIcon)
            view.findViewById<CardView>(R.id.cardview_item_option)
                .setOnClickListener(ProgressOptionClickListener(option, this@ProgressProfileFragment))
            findCachedView(R.id.layout_process_profile_buttons)
                .let { (it as LinearLayout).addView(view) }
        }
    }
    /**
     * A non-null weight fills the three-column box: weight and muscle mass use the session's
     * kilogram unit text, and fat uses "%". A null weight changes nothing unless the center allows
     * the Bluetooth scale.
     */
    private val weightObserver = Observer<CurrentWeightData?> {
        if (it != null) {
            view?.findViewById<View>(R.id.ly_profile_progress_last_weight)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_info_rectangle_left_top)?.text = getString(R.string.txt_weight)
            view?.findViewById<TextView>(R.id.tv_info_rectangle_left_bottom)?.text =
                viewModel.sessionData.getUnits().kilogramsText
            view?.findViewById<TextView>(R.id.tv_info_rectangle_middle_top)?.text = getString(R.string.txt_grease)
            view?.findViewById<TextView>(R.id.tv_info_rectangle_middle_bottom)?.text = "%"
            view?.findViewById<TextView>(R.id.tv_info_rectangle_right_top)?.text = getString(R.string.txt_muscle)
            view?.findViewById<TextView>(R.id.tv_info_rectangle_right_bottom)?.text =
                viewModel.sessionData.getUnits().kilogramsText
            // The weight, fat mass and muscle mass values are each formatted with
            // WeightFormatter.format(value, 1).
            view?.findViewById<TextView>(R.id.tv_info_rectangle_left_middle)?.text =
                WeightFormatter.format(it.weight, 1)
            view?.findViewById<TextView>(R.id.tv_info_rectangle_middle_middle)?.text =
                WeightFormatter.format(it.massFat, 1)
            view?.findViewById<TextView>(R.id.tv_info_rectangle_right_middle)?.text =
                WeightFormatter.format(it.massMuscle, 1)
            (findCachedView(R.id.tv_weighing_history) as TextView).text = getString(R.string.txt_data_weight_profile_progress)

            findCachedView(R.id.tv_weighing_history)!!.visibility = View.VISIBLE
            findCachedView(R.id.btn_weighing_history)!!.findViewById<TextView>(R.id.tv_name_option).text =
                getString(R.string.btn_txt_weighing_history)
            findCachedView(R.id.btn_weighing_history)!!.findViewById<ImageView>(R.id.iv_icon_option)
                .setImageResource(R.drawable.ic_graphic)
            findCachedView(R.id.btn_weighing_history)!!.visibility = View.VISIBLE

            // The register-new-weight button is shown only when the center permission has
            // isActiveBtScale. This holds in both branches, and no branch here hides the button
            // again.
            if (viewModel.sessionData.getCenter().centerPermission.isActiveBtScale) {
                findCachedView(R.id.btn_register_new_weight)!!.visibility = View.VISIBLE
            }
        } else {
            // With the permission and no weight, the history label switches to the no-data text,
            // so the user sees why only the register button is offered.
            if (viewModel.sessionData.getCenter().centerPermission.isActiveBtScale) {
                (findCachedView(R.id.tv_weighing_history) as TextView).text =
                    getString(R.string.txt_not_data_weight_profile_progress)
                findCachedView(R.id.tv_weighing_history)!!.visibility = View.VISIBLE
                findCachedView(R.id.btn_register_new_weight)!!.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Each health card is made visible only when its value is positive or a non-empty string other
     * than "0". No branch hides a card, so a card stays visible if a later emission carries zero.
     * The link-to-health-app button is hidden on every emission, even a null one.
     */
    private val appFitObserver = Observer<AppFitData?> {
        if (it != null) {
            val activeTime = it.activeTime?.toInt()
            if (activeTime != null && activeTime > 0) {
                // The labels treat activeTime as minutes. For example, 135 becomes the hours label
                // with 2 plus the minutes label with 15. Exactly 60 falls to the else branch and
                // shows as the minutes label with 60.
                val activeTimeText = if (activeTime > 60) {
                    "${
                        getString(
                            R.string.txt_hours_text_label,
                            activeTime / 60
                        )
                    } ${getString(R.string.txt_minutes_text_label, activeTime % 60)}"
                } else {
                    getString(R.string.txt_minutes_text_label, activeTime)
                }

                findCachedView(R.id.item_app_fit_active_time)!!.findViewById<TextView>(R.id.tv_info_app_fit_subtitle).text =
                    activeTimeText
                findCachedView(R.id.item_app_fit_active_time)!!.visibility = View.VISIBLE
            }
            val caloriesConsumed = it.caloriesConsumed?.toInt()
            if (caloriesConsumed != null && caloriesConsumed > 0) {
                findCachedView(R.id.item_app_fit_calories_consumed)!!
                    .findViewById<TextView>(R.id.tv_info_app_fit_subtitle).text =
                    getString(R.string.txt_total_calories, caloriesConsumed)
                findCachedView(R.id.item_app_fit_calories_consumed)!!.visibility =
                    View.VISIBLE
            }
            // Distance is shown as the raw string. Heart rate is inserted into the lpm format
            // string, while calories and steps are passed as integers after toInt.
            val distanceTraveled = it.distanceTraveled
            if (!distanceTraveled.isNullOrEmpty() && distanceTraveled != "0") {
                findCachedView(R.id.item_app_fit_distance_traveled)!!.findViewById<TextView>(R.id.tv_info_app_fit_subtitle).text =
                    distanceTraveled
                findCachedView(R.id.item_app_fit_distance_traveled)!!.visibility = View.VISIBLE
            }
            val heartRate = it.heartRate
            if (!heartRate.isNullOrEmpty() && heartRate != "0") {
                findCachedView(R.id.item_app_fit_heart_rate)!!.findViewById<TextView>(R.id.tv_info_app_fit_subtitle)
                    .text = getString(R.string.txt_lpm_value, heartRate)
                findCachedView(R.id.item_app_fit_heart_rate)!!.visibility = View.VISIBLE
            }
            val steps = it.steps?.toInt()
            if (steps != null && steps > 0) {
                findCachedView(R.id.item_app_fit_steps)!!
                    .findViewById<TextView>(R.id.tv_info_app_fit_subtitle).text =
                    getString(R.string.txt_total_steps, steps)
                findCachedView(R.id.item_app_fit_steps)!!.visibility =
                    View.VISIBLE
            }
        }
        findCachedView(R.id.btn_link_to_health_app)!!.visibility = View.GONE
    }

    /**
     * Created on the first lookup. An entry can hold null when an id is not found, and such an id
     * is searched again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException,
     * so item clicks depend on that order.
     */
    lateinit var navController: NavController
    /**
     * Resolved lazily through Koin's viewModel delegate, scoped to this fragment.
     */
    private val viewModel: ProgressProfileViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged on each onCreate, so a recreated fragment logs the view event again.
        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("View_Health", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab_progress_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before any click can reach itemClickListener, which uses navController.
        navController = view.findNavController()

        // Static texts and icons are set before the observers attach, so the first emission finds
        // the views already labelled.
        findCachedView(R.id.btn_register_new_weight)!!.findViewById<TextView>(R.id.tv_text_button_icon).text =
            getString(R.string.txt_register_new_weight)

        findCachedView(R.id.btn_link_to_health_app)!!.findViewById<TextView>(R.id.tv_name_option).text =
            getString(R.string.btn_txt_link_to_health_app)

        findCachedView(R.id.btn_link_to_health_app)!!.findViewById<ImageView>(R.id.iv_icon_option)
            .setImageResource(R.drawable.ic_heart)

        // The observers are bound to viewLifecycleOwner, so they receive data only while the view
        // exists.
        viewModel.progressProfileData.observe(viewLifecycleOwner, progressOptionsObserver)
        viewModel.currentWeightData.observe(viewLifecycleOwner, weightObserver)
        viewModel.appFitData.observe(viewLifecycleOwner, appFitObserver)

        view.findViewById<CardView>(R.id.item_button_with_icon).setOnClickListener(itemClickListener)
        findCachedView(R.id.btn_weighing_history)!!.findViewById<CardView>(R.id.cardview_item_option)
            .setOnClickListener(WeighingHistoryClickListener(this))

        // ProfileLoadAction is passed as the coroutine block itself, built with the ViewModel and
        // a null second argument.
        viewModel.viewModelScope.launch(block = ProfileLoadAction(viewModel, null))
    }

    /**
     * Returns the cached view for viewId, or looks it up in the current root and stores it.
     * Returns null when the fragment has no view and the id is not cached. Callers mostly apply
     * !!, so they depend on being called between onViewCreated and onDestroyView.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            // Without a root view nothing is cached, so a later call can still succeed once the
            // view exists.
            val rootView = view ?: return null
            cachedView = rootView.findViewById(viewId)
            viewCache!![viewId] = cachedView
        }
        return cachedView
    }

    /**
     * Sets only the icon and title of each of the five health cards. Subtitles and visibility
     * belong to appFitObserver and onResume, so calling this repeatedly is harmless.
     */
    fun bindAppFitLabels() {
        findCachedView(R.id.item_app_fit_active_time)!!.findViewById<ImageView>(R.id.iv_info_app_fit_icon)
            .setImageResource(R.drawable.ic_clock)
        findCachedView(R.id.item_app_fit_active_time)!!.findViewById<TextView>(R.id.tv_info_app_fit_title).text =
            getString(R.string.txt_time_active)

        findCachedView(R.id.item_app_fit_calories_consumed)!!.findViewById<ImageView>(R.id.iv_info_app_fit_icon)
            .setImageResource(R.drawable.ic_calories)
        findCachedView(R.id.item_app_fit_calories_consumed)!!.findViewById<TextView>(R.id.tv_info_app_fit_title).text =
            getString(R.string.txt_consumed_calories)

        findCachedView(R.id.item_app_fit_distance_traveled)!!.findViewById<ImageView>(R.id.iv_info_app_fit_icon)
            .setImageResource(R.drawable.ic_distance)
        findCachedView(R.id.item_app_fit_distance_traveled)!!.findViewById<TextView>(R.id.tv_info_app_fit_title).text =
            getString(R.string.txt_distance_traveled)

        findCachedView(R.id.item_app_fit_heart_rate)!!.findViewById<ImageView>(R.id.iv_info_app_fit_icon)
            .setImageResource(R.drawable.ic_heart_fit)
        findCachedView(R.id.item_app_fit_heart_rate)!!.findViewById<TextView>(R.id.tv_info_app_fit_title).text =
            getString(R.string.txt_heart_rate)

        findCachedView(R.id.item_app_fit_steps)!!.findViewById<ImageView>(R.id.iv_info_app_fit_icon)
            .setImageResource(R.drawable.ic_steps)
        findCachedView(R.id.item_app_fit_steps)!!.findViewById<TextView>(R.id.tv_info_app_fit_title).text =
            getString(R.string.txt_you_take_today)
    }

    override fun onDestroyView() {
        // The three observers are detached before the view is torn down, matching the three
        // registrations in onViewCreated.
        viewModel.progressProfileData.removeObserver(progressOptionsObserver)
        viewModel.currentWeightData.removeObserver(weightObserver)
        viewModel.appFitData.removeObserver(appFitObserver)
        super.onDestroyView()
        // The cache is cleared after super so that the next onViewCreated resolves views from the
        // new hierarchy instead of reusing stale ones.
        viewCache?.clear()
    }

    override fun onResume() {
        super.onResume()
        // A new helper is created on each resume, so the permission check reflects any change made
        // while the fragment was paused, such as in the sync dialog.
        val googleFitHelper = GoogleFitHelper(this)
        val account = googleFitHelper.getAccount()

        if (GoogleSignIn.hasPermissions(account, GoogleFitHelper.fitnessOptions)) {
            findCachedView(R.id.btn_link_to_health_app)!!.visibility = View.GONE
            bindAppFitLabels()
            // The weight history is synced at most once per week: the stored week string must
            // equal the current week number. Otherwise all weighing preferences are cleared, not
            // just the week, and the sync is launched again.
            val weekOfYear = viewModel.weightRepository.dateUtils.getWeekOfYear()
            // The stored value is compared as a string with the week number's toString. For
            // example, a stored "12" against week 13 triggers a clear and a resync, while "13"
            // skips both.
            val lastSyncedWeek = viewModel.weightRepository.weighingPreferences.getLastSyncedWeek()
            // Stored week doesn't match the current one: clear it and sync the weight history again
            if (TextUtils.isEmpty(lastSyncedWeek) || lastSyncedWeek != weekOfYear.toString()) {
                viewModel.weightRepository.weighingPreferences.preferences.edit().clear().apply()
                if (!TextUtils.isEmpty(weekOfYear.toString())) {
                    viewModel.viewModelScope.launch(block = WeightHistorySyncAction(viewModel, null))
                }
            }
            // Both reads use the current date and a callback built on the ViewModel. They run on
            // every resume that has permissions, even when the weekly sync is skipped.
            GoogleFitHelper.readDailyData(viewModel.context, Date(), DailyDataCallback(viewModel))
            GoogleFitHelper.readDailySummary(viewModel.context, Date(), DailySummaryCallback(viewModel))
        } else {
            // Without permissions, all five health cards are hidden and the link card is wired to
            // itemClickListener and shown. This is the only place where that card gets its click
            // handler.
            findCachedView(R.id.item_app_fit_active_time)!!.visibility = View.GONE
            findCachedView(R.id.item_app_fit_distance_traveled)!!.visibility = View.GONE
            findCachedView(R.id.item_app_fit_heart_rate)!!.visibility = View.GONE
            findCachedView(R.id.item_app_fit_calories_consumed)!!.visibility = View.GONE
            findCachedView(R.id.item_app_fit_steps)!!.visibility = View.GONE
            findCachedView(R.id.btn_link_to_health_app)!!.findViewById<CardView>(R.id.cardview_item_option)
                .setOnClickListener(itemClickListener)
            findCachedView(R.id.btn_link_to_health_app)!!.visibility = View.VISIBLE
        }

        // Runs on every resume, whatever the permission outcome, after the permission-dependent
        // work above has been started.
        viewModel.viewModelScope.launch(block = ProfileRefreshAction(viewModel, null))
    }
}
