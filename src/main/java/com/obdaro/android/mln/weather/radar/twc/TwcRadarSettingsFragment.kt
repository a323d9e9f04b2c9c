/*
 * Builds a preference screen for a bottom dialog in one of two modes, picked by a bundle argument:
 * settings (a map style radio group and an opacity percent control) or layers (a layer radio group
 * and overlay switches). onCreatePreferences builds the bare structure, and onActivityCreated then
 * ties it to an activity-scoped view model whose LiveData streams fill and sync the widgets, while
 * user edits go back through the view model's setters. Fields for the mode that was not built stay
 * null, so observers write through safe calls and the layer and overlay rebuilds return early. The
 * layer and overlay lists are torn down and rebuilt whenever the available set changes, keeping
 * the prior selection.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import com.obdaro.android.mln.R
import com.obdaro.android.mln.views.BottomDialogFragment
import com.newscycle.android.mln.views.preferences.CategoryPreference
import com.newscycle.android.mln.views.preferences.ConfigurableSwitchPreference
import com.newscycle.android.mln.views.preferences.PercentPreference
import com.newscycle.android.mln.views.preferences.PreferenceConfig
import com.newscycle.android.mln.views.preferences.RadioPreferenceGroup
import com.wsi.mapsdk.map.WSIMapType

class TwcRadarSettingsFragment : PreferenceFragmentCompat(), PercentPreference.OnPercentChangedListener {
    /**
     * Taken from the activity's store, so every fragment of that activity asking for this type
     * shares one instance.
     */
    internal val viewModel: TwcRadarSettingsViewModel by activityViewModels()

    /**
     * Only set in layers mode; stays null in settings mode.
     */
    private var layerCategory: PreferenceGroup? = null
    private var layerGroup: RadioPreferenceGroup<String>? = null
    private var overlayCategory: PreferenceGroup? = null
    private var overlayGroup: List<ConfigurableSwitchPreference>? = null

    private var mapTypeGroup: RadioPreferenceGroup<WSIMapType>? = null
    private var opacityPref: PercentPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val args = requireArguments()

        val screen = preferenceManager.createPreferenceScreen(requireContext())
        // Bundle.get returns Any?, so a missing argument is null, falls to the else branch and
        // throws IllegalStateException.
        when (args.get(ARG_PREF_TYPE)) {
            ARG_PREF_TYPE_SETTINGS -> createSettingsScreen(screen)
            ARG_PREF_TYPE_LAYERS -> createLayerScreen(screen)
            else -> error("Unknown preference type")
        }

        preferenceScreen = screen
    }

    /**
     * Runs after onCreatePreferences, so whichever widget fields the chosen mode created already
     * exist when the observers first deliver.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.mapType.distinctUntilChanged().observe(viewLifecycleOwner) { type ->
            mapTypeGroup?.value = type
        }

        viewModel.opacity.distinctUntilChanged().observe(viewLifecycleOwner) { opacityPref?.value = it }

        // Not filtered for duplicates, so every emission rebuilds the whole layer list. It is
        // registered before the layer observer, so the group exists before the selection is
        // written into it.
        viewModel.availableLayers.observe(viewLifecycleOwner) { changeAvailableLayers(it) }

        viewModel.layer.distinctUntilChanged().observe(viewLifecycleOwner) { layer ->
            layerGroup?.value = layer.name
        }

        viewModel.availableOverlays.observe(viewLifecycleOwner) { changeAvailableOverlays(it) }

        // Switch keys are the raw overlay names, so a switch is checked exactly when its name is
        // in the selected set.
        viewModel.overlays.distinctUntilChanged().observe(viewLifecycleOwner) { selected ->
            overlayGroup?.forEach {
                it.isChecked = selected.contains(it.key)
            }
        }
    }

    private fun createSettingsScreen(screen: PreferenceScreen) {
        // Enum constants with no string resource are dropped. Keys are the localized titles, so
        // two types with the same text collapse into one entry, the later one winning.
        val items = WSIMapType.values().mapNotNull { type ->
            getLocalized("wsi_MapType", type.name)?.to(type)
        }.toMap()
        mapTypeGroup = screen.category(R.string.map_settings_pref_map_style_title).radioGroup(items) {
            config { isIconSpaceReserved = false }
            onChange = viewModel::setMapType
        }

        screen.category(R.string.map_settings_pref_layer_opacity_title).apply {
            PercentPreference(context).also {
                addPreference(it)
                // Opacity edits come back through onPercentChanged below.
                it.setListener(this@TwcRadarSettingsFragment)
                opacityPref = it
            }
        }
    }

    override fun onPercentChanged(preference: PercentPreference, percent: Float) {
        viewModel.setOpacity(percent)
    }

    private fun createLayerScreen(screen: PreferenceScreen) {
        // Both categories start hidden and appear only once an available set yields at least one
        // localizable entry.
        layerCategory = screen.category(R.string.map_settings_cat_layer_title).apply {
            isVisible = false
        }

        overlayCategory = screen.category(R.string.map_settings_cat_overlay_title).apply {
            isVisible = false
        }
    }

    private fun changeAvailableLayers(layers: Set<String>) {
        val category = layerCategory ?: return

        // The selection must be read before removeAll, because the old group is discarded next.
        val prior = layerGroup?.selectedValue
        layerGroup = null
        category.removeAll()

        // Names are joined to the prefix with no separator: layer "radar" needs a string named
        // "wsi_Layerradar", and without one the layer is skipped.
        val items = layers.mapNotNull {
            getLocalized("wsi_Layer", it)?.to(it)
        }.toMap()

        val group = category.radioGroup(items) {
            config { isIconSpaceReserved = false }
            onChange = { viewModel.setLayer(it) }
        }
        if (prior != null) {
            group.value = prior
        }
        layerGroup = group

        // An empty set, or one where no name has a string resource, leaves the category hidden.
        category.isVisible = group.preferences.isNotEmpty()
    }

    private fun changeAvailableOverlays(overlays: Set<String>) {
        val category = overlayCategory ?: return

        // On the first build there is no earlier group, so nothing is pre-checked.
        val prior = overlayGroup?.filter { it.isChecked }?.map { it.key } ?: emptyList<String>()

        overlayGroup = null
        category.removeAll()

        // The callback gets the full set of checked keys, not only the one that was toggled.
        val group = category.switches("wsi_Overlay", overlays, viewModel::setOverlays)
        group.forEach {
            it.isChecked = (it.key in prior)
        }
        overlayGroup = group
        category.isVisible = group.isNotEmpty()
    }

    // utils

    // Looks up the string resource named prefix + name; null when there is none.
    private fun getLocalized(prefix: String, name: String): String? {
        // getIdentifier returns 0 when no resource with that name exists.
        val identifier = resources.getIdentifier(prefix + name, "string", requireContext().packageName)
        return if (identifier != 0) getString(identifier) else null
    }

    private fun PreferenceGroup.category(
        @StringRes titleRes: Int? = null,
        applyConfig: (PreferenceConfig.() -> Unit)? = null
    ): CategoryPreference {
        val preference = CategoryPreference(context)
        // getDimension gives a pixel value. It is set before applyConfig runs, so a caller's
        // config can override it.
        preference.config.titleSize = resources.getDimension(R.dimen.bottom_sheet_category_title_size)
        if (titleRes != null) {
            preference.title = getString(titleRes)
        }
        applyConfig?.invoke(preference.config)
        preference.isIconSpaceReserved = false
        addPreference(preference)
        return preference
    }

    private fun <T> PreferenceGroup.radioGroup(
        options: Map<String, T>,
        config: RadioPreferenceGroup<T>.() -> Unit
    ): RadioPreferenceGroup<T> {
        val group = RadioPreferenceGroup(context, options)
        // Config runs before the options are attached, so onChange and styling are in place before
        // the preferences join the hierarchy.
        config.invoke(group)
        group.preferences.forEach {
            addPreference(it)
        }
        return group
    }

    private fun PreferenceGroup.switches(
        prefix: String,
        options: Iterable<String>,
        listener: (Set<String>) -> Unit
    ): List<ConfigurableSwitchPreference> {
        val prefs = options.mapNotNull { option ->
            getLocalized(prefix, option)?.let { localized ->
                ConfigurableSwitchPreference(context).apply {
                    title = localized
                    key = option
                    isPersistent = false
                    isIconSpaceReserved = false
                }
            }
        }
        prefs.forEach { pref ->
            pref.setOnPreferenceClickListener {
                val updatedSet = prefs.asSequence()
                    .filter { it.isChecked }
                    .mapNotNull { it.key }
                    .toSet()
                listener(updatedSet)
                true
            }
            addPreference(pref)
        }
        return prefs
    }

    private val parentDialog: BottomDialogFragment?
        get() {
            // Null when the parent is absent or is not a BottomDialogFragment.
            return parentFragment as? BottomDialogFragment
        }

    companion object {
        private const val ARG_PREF_TYPE = "ARG_PREF_TYPE"
        private const val ARG_PREF_TYPE_SETTINGS = 1
        private const val ARG_PREF_TYPE_LAYERS = 2

        fun forSettings(): BottomDialogFragment.Builder {
            return BottomDialogFragment.Builder(TwcRadarSettingsFragment::class.java).apply {
                // Reuses a bundle the builder may already hold, so other content args are kept.
                contentArgs = (contentArgs ?: Bundle()).also {
                    it.putInt(ARG_PREF_TYPE, ARG_PREF_TYPE_SETTINGS)
                }
            }
        }

        fun forLayers(): BottomDialogFragment.Builder {
            return BottomDialogFragment.Builder(TwcRadarSettingsFragment::class.java).apply {
                contentArgs = (contentArgs ?: Bundle()).also {
                    it.putInt(ARG_PREF_TYPE, ARG_PREF_TYPE_LAYERS)
                }

                // Only the layers builder sets this to false; the settings builder leaves the
                // builder's default.
                overridePeekHeight = false
            }
        }
    }
}
