/*
 * Holds home-screen state as StateFlows: the current AIState, which callers set directly, and
 * online lawyers grouped by country code. At construction, it fetches up to 200 online lawyers
 * once on the IO dispatcher. It then publishes a count and a list of names per country. On any
 * exception, both maps keep their previous values, which start out empty.
 */
package com.privonix.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.ui.state.AIState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Drives AI state and online lawyer data on the home screen. */
class HomeViewModel : ViewModel() {

    private val _aiState = MutableStateFlow(AIState.IDLE)
    val aiState: StateFlow<AIState> = _aiState.asStateFlow()

    /** Backend'den gelen online avukat sayısı (ülke kodu -> adet). */
    private val _onlineCountByCountry = MutableStateFlow<Map<String, Int>>(emptyMap())
    val onlineCountByCountry: StateFlow<Map<String, Int>> = _onlineCountByCountry.asStateFlow()

    /** Ülke kodu -> çevrimiçi avukat isim listesi. */
    private val _onlineLawyerNamesByCountry = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    val onlineLawyerNamesByCountry: StateFlow<Map<String, List<String>>> = _onlineLawyerNamesByCountry.asStateFlow()

    fun setAiState(state: AIState) { _aiState.value = state }

    init {
        loadOnlineLawyers()
    }

    private fun loadOnlineLawyers() {
        viewModelScope.launch {
            try {
                val res = withContext(Dispatchers.IO) {
                    RetrofitModule.userDashboardApi.getLawyersOnline(null, limit = 200)
                }
                // A response without a body counts as an empty list, so both maps are set to
                // empty.
                val list = res.body().orEmpty()
                // Null or blank country codes fall into TR, and codes are uppercased so that "de"
                // and "DE" merge. For example, codes null, "de", "DE" give TR=1 and DE=2.
                val grouped = list.groupBy { (it.country_code ?: "TR").uppercase().ifBlank { "TR" } }
                _onlineCountByCountry.value = grouped.mapValues { it.value.size }
                // Null, blank and duplicate names are dropped, so a country's name list can be
                // shorter than its count.
                _onlineLawyerNamesByCountry.value = grouped.mapValues { (_, lawyers) ->
                    lawyers.mapNotNull { it.full_name?.takeIf { n -> n.isNotBlank() } }.distinct()
                }
            } catch (_: Exception) {
                // Hata olursa güncellemeyi atla; UI mevcut değerlerle açılır.
            }
        }
    }
}
