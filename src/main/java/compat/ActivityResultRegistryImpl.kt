package compat

import androidx.activity.result.ActivityResultRegistry

/** The activity's result registry that ActionTask kinds 3 and 4 deliver results to. */
typealias ActivityResultRegistryImpl = ActivityResultRegistry
