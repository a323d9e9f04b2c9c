package com.obdaro.mlndata.compliance

/** The privacy law that applies where the user is. */
enum class Compliance { CCPA, GDPR, UNKNOWN, NONE }
