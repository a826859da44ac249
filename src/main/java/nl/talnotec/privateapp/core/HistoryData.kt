/*
 * Adds four optional production maps to the parsing done by BaseHistoryData. Each map is set only
 * when its key is present, so a missing key leaves the field as it was, which is null on a new
 * object.
 */
package nl.talnotec.privateapp.core

import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class HistoryData : BaseHistoryData() {
    var cumulativeEnergyProduced: HashMap<Int, Float>? = null
    var projectedProductionP50: HashMap<Int, Float>? = null
    var projectedProductionP75: HashMap<Int, Float>? = null
    var projectedProductionP90: HashMap<Int, Float>? = null


    /**
     * A key that is present but does not hold an object makes getJSONObject throw JSONException,
     * which stops parsing partway.
     */
    @Throws(JSONException::class)
    override fun processJSON(json: JSONObject) {
        super.processJSON(json)


        if (json.has("energy-produced-p50")) {
            projectedProductionP50 = parseHashmap(json.getJSONObject("energy-produced-p50"))
        }
        if (json.has("energy-produced-p75")) {
            projectedProductionP75 = parseHashmap(json.getJSONObject("energy-produced-p75"))
        }
        if (json.has("energy-produced-p90")) {
            projectedProductionP90 = parseHashmap(json.getJSONObject("energy-produced-p90"))
        }
        if (json.has("cumulative-energy-produced")) {
            cumulativeEnergyProduced =
                parseHashmap(json.getJSONObject("cumulative-energy-produced"))
        }
        // This runs after super.processJSON, so this key replaces any projectedProduction the base
        // parsing set.
        if (json.has("projected-values-new")) {
            projectedProduction = parseHashmap(json.getJSONObject("projected-values-new"))
        }

    }
}
