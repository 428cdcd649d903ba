package app.discovery

/** The finding plugin's name for a feedback session. */
typealias FeedbackRecord = FeedbackSession

/** The feedback release steps' name for the session they release. */
typealias MatchedSession = FeedbackSession

/** LocalMediaPlugin's names for the media coordinator's conditions and the recording task's steps. */
typealias MediaCondition = EligibilityCheck

typealias RecordingValidation = StateCheck

typealias RecordingReadiness = NotificationQuery

typealias RecordingCompletion = RecordingIndicatorContinuation

/** The navigation release step's name for a navigation request. */
typealias NavigationSession = CaptureRequest
