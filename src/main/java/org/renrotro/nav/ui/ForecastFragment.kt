/*
 * Shows the hourly forecast held by MainViewModel as a scrolling list, with a progress bar while
 * loading and an error message plus retry button on failure. onViewCreated looks up the views,
 * attaches ForecastAdapter and then collects uiState while the view is at least STARTED. Each
 * state sets which views are visible, and on Success the list is filled from viewModel.forecast's
 * current value. ForecastAdapter binds each ForecastItem to one item_forecast row, formatting
 * numbers through string resources and turning the weather code into a short text.
 */
package org.renrotro.nav.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import org.renrotro.nav.R
import org.renrotro.nav.data.model.ForecastItem

class ForecastFragment : Fragment(R.layout.fragment_forecast) {

    /**
     * activityViewModels gives the same MainViewModel instance that the host activity and the
     * other tab use, so weather loaded by the activity shows up here without another request.
     */
    private val viewModel: MainViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireViewById rather than findViewById, whose result android-all marks @Nullable.
        val list = ViewCompat.requireViewById<RecyclerView>(view, R.id.forecast_list)
        val progress = ViewCompat.requireViewById<ProgressBar>(view, R.id.progress)
        val errorText = ViewCompat.requireViewById<TextView>(view, R.id.error_text)
        val retry = ViewCompat.requireViewById<Button>(view, R.id.btn_retry)

        val adapter = ForecastAdapter()
        // Set in code: the layout's app:layoutManager attribute has no effect in this build.
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        retry.setOnClickListener { viewModel.retry() }

        // Tied to viewLifecycleOwner, so collection ends when this view is destroyed and never
        // writes to views of a replaced tab; repeatOnLifecycle cancels below STARTED and collects
        // the current state again on return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    progress.visibility = visibleIf(state == UiState.Loading)
                    list.visibility = visibleIf(state == UiState.Success)
                    errorText.visibility = visibleIf(state is UiState.Error)
                    retry.visibility = visibleIf(state is UiState.Error)
                    when (state) {
                        // The forecast is published before Success, so it is current here.
                        UiState.Success -> adapter.items = viewModel.forecast.value
                        is UiState.Error -> errorText.text = state.message
                        // On Loading the list keeps its old items but is hidden, so nothing stale
                        // shows.
                        UiState.Loading -> Unit
                    }
                }
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take up no layout space.
     */
    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}

private class ForecastAdapter : RecyclerView.Adapter<ForecastAdapter.Holder>() {

    /**
     * Each assignment replaces the whole list and notifyDataSetChanged rebinds every row; there is
     * no diffing.
     */
    var items: List<ForecastItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The five text views are found once per row view, not on every bind; requireViewById throws
     * if item_forecast lacks one.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = ViewCompat.requireViewById(view, R.id.tv_time)
        val temp: TextView = ViewCompat.requireViewById(view, R.id.tv_temp)
        val wind: TextView = ViewCompat.requireViewById(view, R.id.tv_wind)
        val precip: TextView = ViewCompat.requireViewById(view, R.id.tv_precip)
        val description: TextView = ViewCompat.requireViewById(view, R.id.tv_description)
    }

    /**
     * The parent is passed so the row's layout params resolve against it, but not attached,
     * because RecyclerView adds rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_forecast, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        holder.time.text = item.time
        holder.temp.text = context.getString(R.string.temp_fmt, item.temperatureC)
        holder.wind.text = context.getString(R.string.wind_speed_fmt, item.windspeedKt, item.winddirectionDeg)
        holder.precip.text = context.getString(R.string.precip_fmt, item.precipitationProbability)
        holder.description.text = describeWeatherCode(item.weathercode)
    }

    /** WMO weather interpretation codes, by band. */
    private fun describeWeatherCode(code: Int) = when (code) {
        // Codes falling in the gaps between bands, such as 4 or 83, give "Unknown"; for example 63
        // gives "Rain" and 86 gives "Snow showers".
        0 -> "Clear sky"
        in 1..3 -> "Partly cloudy"
        45, 48 -> "Fog"
        in 51..57 -> "Drizzle"
        in 61..67 -> "Rain"
        in 71..77 -> "Snow"
        in 80..82 -> "Rain showers"
        in 85..86 -> "Snow showers"
        in 95..99 -> "Thunderstorm"
        else -> "Unknown"
    }
}
