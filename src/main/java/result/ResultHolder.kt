package result

import androidx.activity.result.contract.ActivityResultContract

/** A result that a contract produces without starting an activity (ActionTask kind 3). */
typealias ResultHolder = ActivityResultContract.SynchronousResult<Any?>
