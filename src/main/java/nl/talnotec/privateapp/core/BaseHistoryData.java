/*
 * Holds history data: four series that map an integer index to a float (production, projected
 * production, wind speed and projected wind speed), plus totals for CO2, households and
 * production. The static parse turns a database snapshot into a HistoryData. A string value is
 * decrypted with CryptoUtils and read as JSON by processJSON; any other value is read child by
 * child by processDataSnapshot. Both readers fill the same fields from the same key names. getData
 * and getProjectedData then pick the production or wind speed series by a type number.
 */
package nl.talnotec.privateapp.core;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.GenericTypeIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHistoryData {
    /**
     * Each map is keyed by the integer parsed from a key, or by list position; a map stays null
     * until its key is read.
     */
    public HashMap<Integer, Float> production, projectedProduction, windspeed, projectedWindspeed;
    public float co2;
    public long households, totalProduction;
    /**
     * The parsers never set this count; it changes only through its setter.
     */
    public int confirmedProductionCount = 0;
    public BaseHistoryData(){

    }
    /**
     * Returns null for an empty snapshot or for decrypted text that is not valid JSON.
     */
    public static HistoryData parse(DataSnapshot dataSnapshot){
        if(dataSnapshot.getValue() == null){
            return null;
        }
        // encrypted history is stored as a single string
        boolean hasEncryptedData = (dataSnapshot.getValue().getClass() == String.class);
        // The instance is created before branching, so a decrypt that returns null still gives a
        // HistoryData with every field left at its default, not null.
        HistoryData historyData = new HistoryData();
        if(hasEncryptedData){
            String data = null;
            try {
                data = new CryptoUtils().decrypt(dataSnapshot.getValue(String.class));
                if(data != null) {
                    JSONObject jsonObject = new JSONObject(data);
                    DLog.v("HD",jsonObject);
                    historyData.processJSON(jsonObject);
                }
            } catch (JSONException e) {
                return null;
            }
        }else {
            historyData.processDataSnapshot(dataSnapshot);
        }
        return historyData;
    }
    /**
     * Every section is optional, and a missing key leaves its field unchanged; households is read
     * as an int and then widened to long.
     */
    protected void processJSON(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("energy-produced")){
            production = parseHashmap(jsonObject.getJSONObject("energy-produced"));
        }
        if(jsonObject.has("projected-values")){
            projectedProduction = parseHashmap(jsonObject.getJSONObject("projected-values"));
        }
        if(jsonObject.has("windspeed")){
            windspeed = parseHashmap(jsonObject.getJSONObject("windspeed"));
        }
        if(jsonObject.has("windspeed-projected-values")){
            projectedWindspeed = parseHashmap(jsonObject.getJSONObject("windspeed-projected-values"));
        }
        if(jsonObject.has("calculated-values")) {
            JSONObject calculatedValues = jsonObject.getJSONObject("calculated-values");
            if(calculatedValues.has("co2")){
                co2 = (float) calculatedValues.getDouble("co2");
            }
            if (calculatedValues.has("households")) {
                households = calculatedValues.getInt("households");
            }
            if (calculatedValues.has("production")) {
                totalProduction = calculatedValues.getLong("production");
            }
            // production2 is used only when production is missing or zero; for example
            // {"production":0,"production2":1500} sets totalProduction to 1500.
            if (totalProduction == 0 && calculatedValues.has("production2")) {
                totalProduction = calculatedValues.getLong("production2");
            }
        }
    }

    public HistoryData parse(DataSnapshot energyValues, DataSnapshot windspeedValues){
        return parse(energyValues);
    }
    public HistoryData parse(DataSnapshot windspeedValues, DataSnapshot energyValues, DataSnapshot projectedValues){
        return parse(windspeedValues);
    }

    /**
     * Reads the same keys from a plain snapshot, but unlike processJSON it never reads
     * windspeed-projected-values, so on this path projectedWindspeed stays null.
     */
    public void processDataSnapshot(DataSnapshot dataSnapshot){
        Log.v("HD","Meh");

        if(dataSnapshot.child("energy-produced")!= null) {
            production = parseHashmap(dataSnapshot.child("energy-produced"));
        }
        if(dataSnapshot.child("projected-values")!= null){
            projectedProduction = parseHashmap(dataSnapshot.child("projected-values"));
        }
        if(dataSnapshot.child("windspeed")!= null) {
            windspeed = parseHashmap(dataSnapshot.child("windspeed"));
        }
        DataSnapshot calculatedValues =dataSnapshot.child("calculated-values");
        if(calculatedValues != null){
            if(calculatedValues.hasChild("co2")) {
                co2 = calculatedValues.child("co2").getValue(Float.class);
            }
            if(calculatedValues.hasChild("households")) {
                households = calculatedValues.child("households").getValue(Long.class);
            }
            if(calculatedValues.hasChild("production")) {
                totalProduction = calculatedValues.child("production").getValue(Long.class);
            }
            if (totalProduction == 0 && calculatedValues.hasChild("production2")) {
                totalProduction = calculatedValues.child("production2").getValue(Long.class);
            }
        }
    }

    /**
     * Values that are not numbers are skipped by the catch, but a key that is not an integer makes
     * Integer.parseInt throw NumberFormatException out of this method.
     */
    protected static HashMap<Integer, Float> parseHashmap(JSONObject jsonObject){
        HashMap<Integer, Float> data = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()){
            String key = keys.next();
            try {
                data.put(Integer.parseInt(key), (float) jsonObject.getDouble(key));
            } catch (JSONException ignored) {

            }
        }
        return data;
    }

    public static HashMap<Integer, Float> parseHashmap(DataSnapshot dataSnapshot){
        HashMap<Integer, Float> data = new HashMap<>();
        // A null snapshot or a null value gives an empty map, never null.
        if(dataSnapshot == null){
            return data;
        }
        if(dataSnapshot.getValue() == null){
            return data;
        }
        // The Realtime Database returns children as a map unless their keys look like list
        // indexes, so both shapes are handled.
        if(dataSnapshot.getValue().getClass() == HashMap.class) {
            final GenericTypeIndicator<HashMap<String, Float>> type = new GenericTypeIndicator<HashMap<String, Float>>() {
            };
            Iterator<Map.Entry<String, Float>> iterator = dataSnapshot.getValue(type).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Float> entry = iterator.next();
                DLog.v("HD", entry.toString());

                // A key such as "7" becomes the integer 7; a key that is not an integer throws
                // NumberFormatException.
                Integer key = Integer.parseInt(entry.getKey());
                Float value = entry.getValue();
                // unboxing fails here if the value is missing
                float gotIt =value;
                data.put(key, value);

                iterator.remove();
            }
        }else{
            // values stored as a list are indexed by position
            ArrayList<Float> arrayList = dataSnapshot.getValue(new GenericTypeIndicator<ArrayList<Float>>() {
            });

            for (int i=0;i<arrayList.size();i++) {


                data.put(i, arrayList.get(i));

            }
        }
        return data;
    }
    // type 2 selects the wind speed data, any other type the production data
    public HashMap<Integer, Float> getData(int type){
        if (type != 2) {
            return production;
        }
        return windspeed;
    }
    /**
     * Uses the same type rule as getData; projectedWindspeed is filled only on the JSON path.
     */
    public HashMap<Integer, Float> getProjectedData(int type){
        if (type != 2) {
            return projectedProduction;
        }
        return projectedWindspeed;
    }

    public int getConfirmedProductionCount() {
        return confirmedProductionCount;
    }

    public void setConfirmedProductionCount(int confirmedProductionCount) {
        this.confirmedProductionCount = confirmedProductionCount;
    }

    @Override
    public String toString(){
        String data = "";
        data += "co2: " + co2 + ", hh: " + households + ", tP: " + totalProduction + ", nP";
        if(production == null){
            data += "(0)";
        }else {
            data += "("+production.size()+") ";
            DLog.v("HD",""+production.size());
            Iterator<Map.Entry<Integer, Float>> iterator = production.entrySet().iterator();
            while (iterator.hasNext()){
                data += iterator.next().toString()+", ";
            }
        }
        return "{"+data+"}";
    }
}
