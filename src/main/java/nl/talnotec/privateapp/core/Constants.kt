/*
 * Holds fixed per-turbine tables matched by array index: turbineLocations, turbineNames and
 * turbineNumbers each have 34 entries, while rotorLocations and rotorScaleFactors have 28,
 * covering turbines 01 to 29. There is no entry for turbine 03, so from the third entry on, the
 * index and the turbine number no longer line up. Coordinates are stored as [x, y] pairs of values
 * between 0 and 1. rotorScaleFactors is relative to the first rotor, whose factor is 1; every
 * other factor is smaller.
 */
package nl.talnotec.privateapp.core

/**
 * Being an object, these tables are built once on first access and shared by every caller.
 */
object Constants {
    /**
     * Each inner array is [x, y]; for example, index 2 is turbine 04 at (0.471, 0.317). Declaring
     * the arrays with val only fixes the references, so their elements can still be reassigned.
     */
    val turbineLocations = arrayOf(
        arrayOf(0.384, 0.302), //turbine01
        arrayOf(0.415, 0.285), //turbine02
        arrayOf(0.471, 0.317), //turbine04
        arrayOf(0.471, 0.48), //turbine05
        arrayOf(0.519, 0.449), //turbine06
        arrayOf(0.583, 0.431), //turbine07
        arrayOf(0.301, 0.536), //turbine08
        arrayOf(0.347, 0.509), //turbine09
        arrayOf(0.39, 0.503), //turbine10
        arrayOf(0.432, 0.5), //turbine11
        arrayOf(0.536, 0.517), //turbine12
        arrayOf(0.584, 0.498), //turbine13
        arrayOf(0.641, 0.497), //turbine14
        arrayOf(0.683, 0.505), //turbine15
        arrayOf(0.475, 0.565), //turbine16
        arrayOf(0.427, 0.571), //turbine17
        arrayOf(0.378, 0.578), //turbine18
        arrayOf(0.306, 0.59), //turbine19
        arrayOf(0.337, 0.623), //turbine20
        arrayOf(0.377, 0.635), //turbine21
        arrayOf(0.434, 0.622), //turbine22
        arrayOf(0.476, 0.617), //turbine23
        arrayOf(0.467, 0.673), //turbine24
        arrayOf(0.509, 0.703), //turbine25
        arrayOf(0.554, 0.739), //turbine26
        arrayOf(0.595, 0.766), //turbine27
        arrayOf(0.641, 0.736), //turbine28
        arrayOf(0.598, 0.701), //turbine29
        arrayOf(0.555, 0.677), //turbine30
        arrayOf(0.52, 0.632), //turbine31
        arrayOf(0.539, 0.581), //turbine32
        arrayOf(0.593, 0.571), //turbine33
        arrayOf(0.645, 0.574), //turbine34
        arrayOf(0.701, 0.574), //turbine35
    )

    /**
     * Two-digit labels in the same order as turbineLocations, so turbineNames[i] labels
     * turbineLocations[i]; because 03 is skipped, turbineNames[3] is "05", not "03".
     */
    val turbineNames = arrayOf(
        "01",
        "02",
        "04",
        "05",
        "06",
        "07",
        "08",
        "09",
        "10",
        "11",
        "12",
        "13",
        "14",
        "15",
        "16",
        "17",
        "18",
        "19",
        "20",
        "21",
        "22",
        "23",
        "24",
        "25",
        "26",
        "27",
        "28",
        "29",
        "30",
        "31",
        "32",
        "33",
        "34",
        "35"
    )

    /**
     * Integer form of turbineNames at the same indices: indexOf(4) returns 2, and indexOf(3)
     * returns -1 because turbine 03 has no entry.
     */
    val turbineNumbers = arrayOf(
        1,
        2,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16,
        17,
        18,
        19,
        20,
        21,
        22,
        23,
        24,
        25,
        26,
        27,
        28,
        29,
        30,
        31,
        32,
        33,
        34,
        35
    )

    //relative x,y coordinates of the rotor centers on the image
    val rotorLocations = arrayOf(
        arrayOf(0.048, 0.413), //turbine01
        arrayOf(0.064, 0.418), //turbine02
        arrayOf(0.1, 0.475), //turbine04
        arrayOf(0.108, 0.46), //turbine05
        arrayOf(0.125, 0.432), //turbine06
        arrayOf(0.145, 0.445), //turbine07
        arrayOf(0.183, 0.439), //turbine08
        arrayOf(0.196, 0.438), //turbine09
        arrayOf(0.218, 0.398), //turbine10
        arrayOf(0.252, 0.438), //turbine11
        arrayOf(0.27, 0.429), //turbine12
        arrayOf(0.326, 0.443), //turbine13
        arrayOf(0.341, 0.444), //turbine14
        arrayOf(0.383, 0.45), //turbine15
        arrayOf(0.394, 0.448), //turbine16
        arrayOf(0.452, 0.439), //turbine17
        arrayOf(0.535, 0.43), //turbine18
        arrayOf(0.555, 0.44), //turbine19
        arrayOf(0.568, 0.442), //turbine20
        arrayOf(0.674, 0.43), //turbine21
        arrayOf(0.696, 0.447), //turbine22
        arrayOf(0.717, 0.446), //turbine23
        arrayOf(0.773, 0.443), //turbine24
        arrayOf(0.796, 0.433), //turbine25
        arrayOf(0.874, 0.427), //turbine26
        arrayOf(0.889, 0.438), //turbine27
        arrayOf(0.903, 0.446), //turbine28
        arrayOf(0.928, 0.408)  //turbine29
    )

    //relative size of each rotor
    val rotorScaleFactors = arrayOf(
        1f,
        0.62768763f, //turbine02
        0.29463172f, //turbine04
        0.41670135f,
        0.8438063f,
        0.38535166f,
        0.5014565f,
        0.42058536f,
        0.70980716f,
        0.40449437f,

        0.4868914f,
        0.46941322f,
        0.39090025f,
        0.46941322f,
        0.3893744f,
        0.45096406f,
        0.60396725f,
        0.42405328f,
        0.4161465f,
        0.737689f,

        0.46261618f,
        0.36565405f,
        0.36024413f,
        0.41905951f,
        0.5968928f,
        0.5386323f,
        0.3671799f,
        0.9270356f  //turbine29
    )
}
