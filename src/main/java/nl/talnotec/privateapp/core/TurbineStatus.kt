package nl.talnotec.privateapp.core

object TurbineStatus {
    /**
     * Codes are Long, and CONSTRUCTION is the only negative one.
     */
    const val CONSTRUCTION: Long = -1    //construction of the turbine
    const val OK: Long = 0                //everything ok, turbine running
    const val WIND_HIGH: Long = 1
    const val WIND_LOW: Long = 2
    const val ERROR: Long = 3
    const val BIRD: Long = 4
    const val ICE: Long = 5
}
