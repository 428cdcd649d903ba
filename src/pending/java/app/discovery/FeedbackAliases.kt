package app.discovery

/** The finding plugin's name for a feedback session. */
typealias FeedbackRecord = FeedbackSession

/** The feedback release steps' name for the session they release. */
typealias MatchedSession = FeedbackSession
