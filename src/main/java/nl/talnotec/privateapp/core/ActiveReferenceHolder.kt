/*
 * Pairs a Firebase database reference with its listener so clear() can detach the listener and
 * forget both.
 */
package nl.talnotec.privateapp.core

import com.google.firebase.database.DatabaseReference

class ActiveReferenceHolder {
    var ref : DatabaseReference? = null
    var listener : CustomValueEventListener? = null

    fun clear() {
        if(ref!=null){
            ref!!.removeEventListener(listener!!)
        }
        ref = null
        listener = null
    }
}
